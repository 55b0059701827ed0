// Stand-in for net.minecraft.world.entity.ai.attributes.Attribute (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
}
