// Stand-in for net.minecraft.world.level.block.entity.BlockEntityType (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.block.entity;

public class BlockEntityType<T> {
    public static class Builder {
    }
}
