// Stand-in for net.minecraft.client.renderer.entity.layers.EnergySwirlLayer (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer.entity.layers;

public class EnergySwirlLayer<T, U> {
}
