// Stand-in for net.minecraft.world.item.context.BlockPlaceContext (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item.context;

public class BlockPlaceContext {
}
