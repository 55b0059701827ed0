// Stand-in for net.minecraft.client.renderer.DimensionSpecialEffects (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer;

public class DimensionSpecialEffects {
    public static class OverworldEffects {
    }
}
