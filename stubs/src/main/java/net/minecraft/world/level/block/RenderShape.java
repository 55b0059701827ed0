// Stand-in for Minecraft's RenderShape (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL
}
