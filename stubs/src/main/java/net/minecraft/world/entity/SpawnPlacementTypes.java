// Stand-in for Minecraft's SpawnPlacementTypes (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity;

import net.minecraft.tags.FluidTags;

/**
 * IN_WATER and ON_GROUND skip the world-border check that Minecraft's versions make before
 * anything else.
 */
public interface SpawnPlacementTypes {
    SpawnPlacementType NO_RESTRICTIONS = (level, pos, type) -> true;
    SpawnPlacementType IN_WATER = (level, pos, type) -> type != null && level.getFluidState(pos).is(FluidTags.WATER)
            && !level.getBlockState(pos.above()).isRedstoneConductor(level, pos.above());
    SpawnPlacementType IN_LAVA = (level, pos, type) -> type != null && level.getFluidState(pos).is(FluidTags.LAVA);
    SpawnPlacementType ON_GROUND = (level, pos, type) -> type != null
            && level.getBlockState(pos.below()).isValidSpawn(level, pos.below(), type)
            && level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
            && level.getBlockState(pos.above()).getCollisionShape(level, pos.above()).isEmpty();
}
