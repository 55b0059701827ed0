package net.lorrotix.berksheeplesson.race;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Finds a safe place inside a zone to put an entity.
 */
public final class SafeSpots {

    private SafeSpots() {}

    /**
     * Tries every position inside the zone, once each.
     *
     * @param middleFirst Try positions nearest the zone's middle first; otherwise in random order.
     * @return The feet position, or null if nowhere in the zone fits.
     */
    @Nullable
    public static Vec3 find(ServerLevel level, Entity body, RaceZones.Region zone, boolean middleFirst) {
        double width = body.getBbWidth();
        double height = body.getBbHeight();
        // Take the largest of the current size, the pose's dimensions and the bounding box.
        EntityDimensions dims = body.getDimensions(body.getPose());
        AABB dragged = body.getBoundingBox();
        // The largest size is taken so the spot fits the body whichever of these is biggest right
        // now.
        width = Math.max(width, Math.max(dims.width(), Math.max(dragged.getXsize(), dragged.getZsize())));
        height = Math.max(height, Math.max(dims.height(), dragged.getYsize()));

        List<BlockPos> candidates = new ArrayList<>();
        for (BoundingBox box : zone.searchBoxes()) {
            // betweenClosed reuses one mutable position, so each kept position is frozen with
            // immutable() before it is stored.
            for (BlockPos pos : BlockPos.betweenClosed(
                box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ()
            )) {
                // Skip positions that are carved out of the zone.
                if (zone.isInside(pos)) candidates.add(pos.immutable());
            }
        }

        if (middleFirst) {
            BoundingBox hull = zone.hull();
            // Centre of the hull's floor.
            Vec3 middle = new Vec3((hull.minX() + hull.maxX() + 1) / 2.0, hull.minY(), (hull.minZ() + hull.maxZ() + 1) / 2.0);
            // List.sort is stable, so positions at equal distance keep their scan order.
            candidates.sort(Comparator.comparingDouble(pos -> Vec3.atBottomCenterOf(pos).distanceToSqr(middle)));
        } else {
            // The shuffle is seeded from the level's random, so it draws on the level's random
            // stream.
            Collections.shuffle(candidates, new Random(level.getRandom().nextLong()));
        }

        for (BlockPos pos : candidates) {
            Vec3 stand = standOn(level, pos);
            if (stand == null) continue;

            // The box is centred on the block's middle and rises from the feet.
            AABB bed = new AABB(
                stand.x - width / 2, stand.y, stand.z - width / 2,
                stand.x + width / 2, stand.y + height, stand.z + width / 2
            );
            if (!level.noCollision(body, bed) || harmful(level, bed)) continue;

            return stand;
        }
        return null;
    }

    /** Stand on the block below, feet at the top of its collision shape. */
    @Nullable
    private static Vec3 standOn(ServerLevel level, BlockPos pos) {
        BlockPos floor = pos.below();
        BlockState state = level.getBlockState(floor);
        VoxelShape shape = state.getCollisionShape(level, floor);
        // An empty collision shape, such as air or a fluid, gives nothing to stand on.
        if (shape.isEmpty()) return null;

        // Floors that hurt whoever stands on them don't count.
        if (state.is(Blocks.MAGMA_BLOCK)
            || state.is(Blocks.CACTUS)
            || (state.getBlock() instanceof CampfireBlock && state.getValue(CampfireBlock.LIT))) {
            return null;
        }

        double top = floor.getY() + shape.max(Direction.Axis.Y);
        // A floor reaching more than halfway into the position itself is not stood on from here.
        if (top > pos.getY() + 0.5) return null;

        return new Vec3(pos.getX() + 0.5, top, pos.getZ() + 0.5);
    }

    private static boolean harmful(ServerLevel level, AABB bed) {
        // An area that is not loaded yields no states, so it is not counted as harmful.
        return level.getBlockStatesIfLoaded(bed).anyMatch(state ->
            state.getFluidState().is(FluidTags.LAVA)
                || state.is(BlockTags.FIRE)
                || (state.getBlock() instanceof CampfireBlock && state.getValue(CampfireBlock.LIT))
                || state.is(Blocks.CACTUS)
                || state.is(Blocks.SWEET_BERRY_BUSH)
                || state.is(Blocks.WITHER_ROSE)
                || state.is(Blocks.POWDER_SNOW)
                || state.is(Blocks.MAGMA_BLOCK)
        );
    }

    /** Put the body on the spot, stilled and with no fall distance. */
    public static void place(Entity body, Vec3 at) {
        // Motion and fall distance are cleared before the teleport so the body does not carry a
        // fall into landing.
        body.setDeltaMovement(Vec3.ZERO);
        body.fallDistance = 0;
        body.teleportTo(at.x, at.y, at.z);
    }
}
