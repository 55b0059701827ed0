// Stand-in for net.minecraft.world.entity.ai.util.DefaultRandomPos (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.ai.util;

public class DefaultRandomPos {
}
