// Stand-in for net.minecraft.client.model.geom.builders.PartDefinition (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.model.geom.builders;

public class PartDefinition {
}
