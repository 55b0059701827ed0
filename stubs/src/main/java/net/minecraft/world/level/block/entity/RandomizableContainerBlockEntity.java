// Stand-in for net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.block.entity;

public class RandomizableContainerBlockEntity {
}
