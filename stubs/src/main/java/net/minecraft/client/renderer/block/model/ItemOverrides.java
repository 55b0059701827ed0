// Stand-in for Minecraft's ItemOverrides (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer.block.model;

public class ItemOverrides {
    public static final ItemOverrides EMPTY = new ItemOverrides();
}
