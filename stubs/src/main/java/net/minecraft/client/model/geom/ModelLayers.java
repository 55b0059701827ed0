// Stand-in for net.minecraft.client.model.geom.ModelLayers (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.model.geom;

public class ModelLayers {
}
