// Stand-in for Minecraft's ItemTransforms (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer.block.model;

public class ItemTransforms {
    public static final ItemTransforms NO_TRANSFORMS = new ItemTransforms();
}
