package net.lorrotix.berksheeplesson.worldgen;

import com.mojang.serialization.Codec;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.AlgaeWhirlpoolBlock;
import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.Fluids;

/**
 * A whirlpool on open water: a funnel of whirl blocks narrowing down to an eye, with a
 * ring of sea track on the water around it, about 11 blocks across.
 */
public class AlgaeRingFeature extends Feature<NoneFeatureConfiguration> {
    private static final double RADIUS = 5.0;
    private static final double INNER = 4.3;
    private static final double[] FUNNEL = { 4.3, 3.2, 2.2, 1.2 };
    private static final int DEPTH = 7;
    /**
     * The seat and the 7 blocks under it must all be open water.
     */
    private static final int MIN_DEPTH = 8;

    public AlgaeRingFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        // Snaps to the chunk's centre column. X = -5 gives -16 + 8 = -8.
        int x = (origin.getX() & ~15) + 8;
        int z = (origin.getZ() & ~15) + 8;
        BlockPos center = new BlockPos(x, level.getHeight(
                Heightmap.Types.WORLD_SURFACE_WG, x, z), z);
        // A placement counts as done only when a whirlpool was built.
        return build(level, center, context.random(), false) != null;
    }

    /**
     * Draws one whirlpool: the funnel of whirl below the water's surface, its eye at the
     * bottom, and a ring of track on the water round it. {@code icy} also lets the funnel
     * be drawn into sea ice and rings it with frozen sea track.
     *
     * @return the eye's position, or null when there is no open water deep enough here or
     *         the spot above it is covered
     */
    @Nullable
    public static BlockPos build(WorldGenLevel level, BlockPos under, RandomSource random,
            boolean icy) {
        BlockPos center = under;
        BlockState at = level.getBlockState(center.below());
        // Sea track sitting on the water is taken as the surface, so the whirlpool centres on it.
        if (isMat(at)) {
            center = center.below();
        }
        BlockPos seat = center.below();
        boolean seated = openWater(level, seat)
                || (icy && isSeaIce(level.getBlockState(seat)));
        if (!seated) {
            return null;
        }
        // Checks seat.below(1) to seat.below(7). One dry block rejects the spot before anything is
        // set.
        for (int d = 1; d < MIN_DEPTH; d++) {
            if (!openWater(level, seat.below(d))) {
                return null;
            }
        }
        BlockState head = level.getBlockState(center);
        boolean roofed = !head.isAir() && !isMat(head);
        if (roofed) {
            return null;
        }
        BlockState whirl = ModBlocks.ALGAE_WHIRLPOOL.get().defaultBlockState()
                .setValue(AlgaeWhirlpoolBlock.EYE, false);
        // The funnel, one narrowing disc per layer from the seat down; mat over the top layer is cleared.
        for (int layer = 0; layer < FUNNEL.length; layer++) {
            double inner = FUNNEL[layer];
            int reach = (int) Math.ceil(inner);
            for (int dx = -reach; dx <= reach; dx++) {
                for (int dz = -reach; dz <= reach; dz++) {
                    // Each disc is strictly inside its radius. For 4.3, (4,1) at 17 and (3,3) at
                    // 18 are in, and (4,2) at 20 is out.
                    if (dx * dx + dz * dz >= inner * inner) {
                        continue;
                    }
                    BlockPos pos = seat.offset(dx, -layer, dz);
                    // Mat is cleared only above a top-layer block that was actually turned to
                    // whirl.
                    if (swirl(level, pos, whirl, icy) && layer == 0
                            && isMat(level.getBlockState(pos.above()))) {
                        level.setBlock(pos.above(), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
        // The eye: carried down below the funnel while whirl can be placed, up to DEPTH.
        BlockPos body = seat.below(FUNNEL.length - 1);
        // The eye starts at the last funnel layer, seat.below(3), and moves down to seat.below(6)
        // at most. It is set there even if no deeper block took whirl.
        for (int d = FUNNEL.length; d < DEPTH; d++) {
            if (!swirl(level, seat.below(d), whirl, icy)) {
                break;
            }
            body = seat.below(d);
        }
        level.setBlock(body, whirl.setValue(AlgaeWhirlpoolBlock.EYE, true), Block.UPDATE_CLIENTS);
        // A ring of track on the water round the funnel: frozen sea track when icy,
        // sea track otherwise.
        int reach = (int) Math.ceil(INNER + 1);
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                if (d < INNER || d > RADIUS + 0.5) {
                    continue;
                }
                if (icy) {
                    BlockPos ice = center.offset(dx, 0, dz);
                    if (level.getBlockState(ice).isAir() && openWater(level, ice.below())) {
                        TrackPatchFeature.put(level, ice, ModBlocks.FROZEN_SEA_TRACK.get(),
                                random);
                    }
                } else {
                    BlockPos floor = center.offset(dx, 0, dz);
                    if (level.getBlockState(floor).isAir() && openWater(level, floor.below())) {
                        TrackPatchFeature.put(level, floor, ModBlocks.SEA_TRACK.get(),
                                random);
                    }
                }
            }
        }
        return body;
    }

    private static boolean openWater(WorldGenLevel level, BlockPos pos) {
        // Only source water counts, so flowing water never seats or carries a whirlpool.
        return level.getFluidState(pos).is(Fluids.WATER)
                && level.getFluidState(pos).isSource();
    }

    private static boolean isMat(BlockState state) {
        return state.is(ModBlocks.SEA_TRACK.get()) || state.is(ModBlocks.FROZEN_SEA_TRACK.get())
                || state.is(ModBlocks.ASH_SEA_TRACK.get());
    }

    private static boolean isSeaIce(BlockState state) {
        return state.is(Blocks.ICE) || state.is(Blocks.PACKED_ICE) || state.is(Blocks.BLUE_ICE);
    }

    /** Sets the whirl where there is open water (or, when icy, sea ice); returns whether it did. */
    private static boolean swirl(WorldGenLevel level, BlockPos at, BlockState whirl, boolean icy) {
        BlockState here = level.getBlockState(at);
        // Whirl already in place also counts, so overlapping discs or a second run can rewrite it.
        boolean water = openWater(level, at)
                && (here.canBeReplaced() || here.is(whirl.getBlock()));
        boolean capped = icy && isSeaIce(here);
        if (!water && !capped) {
            return false;
        }
        // UPDATE_CLIENTS sends the change to clients without neighbour updates.
        level.setBlock(at, whirl, Block.UPDATE_CLIENTS);
        return true;
    }
}
