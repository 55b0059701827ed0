package net.lorrotix.berksheeplesson.worldgen;

import com.mojang.serialization.Codec;

import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * A ring of air-track blocks (see {@link TrackPatchFeature}) hanging in open
 * air, with mist gate blocks filling its hollow centre. Each spot picks an
 * x- or z-facing plane for its ring.
 */
public class MistRingFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Distance in blocks from the ring's centre to the middle of its tube.
     */
    private static final double RADIUS = 6.5;
    /** Base radius of the ring's tube. */
    private static final double TUBE = 1.6;
    /** Amplitude of the tube's radial "puff", layered at two frequencies around
     * the ring. */
    private static final double PUFF = 0.6;
    /** Bounding reach (ring radius + tube + its puff) for the structure overlap
     * check and the air clearance check below. */
    private static final int REACH = (int) Math.ceil(RADIUS + TUBE + PUFF) + 1;

    public MistRingFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        BlockPos pos = context.origin();
        // Snaps the origin to the middle of its chunk column and keeps y, so every origin in one
        // chunk gives the same centre. For example, x = -3 becomes (-3 & ~15) + 8 = -16 + 8 = -8.
        BlockPos center = new BlockPos((pos.getX() & ~15) + 8, pos.getY(), (pos.getZ() & ~15) + 8);
        Direction.Axis axis = context.random().nextBoolean() ? Direction.Axis.X : Direction.Axis.Z;
        return hang(context.level(), center, axis);
    }

    /** Builds the ring around {@code center} if it fits inside the build height,
     * doesn't overlap a structure and its whole region is air. */
    public static boolean hang(WorldGenLevel level, BlockPos center, Direction.Axis axis) {
        // REACH is ceil(6.5 + 1.6 + 0.6) + 1 = 10, so the centre needs more than 10 blocks of room
        // both above and below.
        if (center.getY() + REACH >= level.getMaxBuildHeight() || center.getY() - REACH <= level.getMinBuildHeight()) {
            return false;
        }
        // Tests the whole cube of side 2 * REACH + 1 = 21 blocks around the centre, not just the
        // tube.
        if (StructureAvoid.overlaps(level,
                BoundingBox.fromCorners(center.offset(-REACH, -REACH, -REACH),
                        center.offset(REACH, REACH, REACH)),
                2)) {
            return false;
        }
        // ceil(1.6) + 1 = 3, so the layer is 7 blocks thick. The widest tube is 1.6 + 0.6 = 2.2,
        // which fits inside it.
        int halfThickness = (int) Math.ceil(TUBE) + 1;
        // Scans the same a, b, t box that build writes into. A single non-air block cancels the
        // whole ring, so it never cuts into terrain.
        for (int a = -REACH; a <= REACH; a++) {
            for (int b = -REACH; b <= REACH; b++) {
                for (int t = -halfThickness; t <= halfThickness; t++) {
                    if (!level.getBlockState(offset(center, axis, a, b, t)).isAir()) {
                        return false;
                    }
                }
            }
        }
        build(level, center, axis);
        return true;
    }

    /**
     * Places the ring without the bounds and structure checks, and only ever writes into air. It
     * draws from the level's random, not the placement context's.
     */
    public static void build(WorldGenLevel level, BlockPos center, Direction.Axis axis) {
        RandomSource random = level.getRandom();
        // Two random phases turn the 3-lobe and 7-lobe bulges, so the puffs differ from ring to
        // ring.
        double phase1 = random.nextDouble() * Math.PI * 2.0;
        double phase2 = random.nextDouble() * Math.PI * 2.0;
        BlockState gate = ModBlocks.MIST_GATE.get().defaultBlockState();
        int halfThickness = (int) Math.ceil(TUBE) + 1;
        for (int a = -REACH; a <= REACH; a++) {
            for (int b = -REACH; b <= REACH; b++) {
                double ringDist = Math.sqrt((double) a * a + (double) b * b);
                double wrap = Math.atan2(b, a);
                // The weights add up to 1.0, so bulge stays in [-1, 1] and the tube radius stays
                // between 1.0 and 2.2.
                double bulge = 0.6 * Math.sin(3.0 * wrap + phase1) + 0.4 * Math.sin(7.0 * wrap + phase2);
                double tubeRadius = TUBE + PUFF * bulge;
                for (int t = -halfThickness; t <= halfThickness; t++) {
                    BlockPos pos = offset(center, axis, a, b, t);
                    // Distance from the tube's circular core line, measured in the plane of ring
                    // radius and thickness.
                    double tubeDist = Math.sqrt((ringDist - RADIUS) * (ringDist - RADIUS) + (double) t * t);
                    // Tube cells take priority. Gates only fill cells inside RADIUS within one
                    // block of the plane, so the filling is 3 blocks thick.
                    if (tubeDist <= tubeRadius) {
                        if (level.getBlockState(pos).isAir()) {
                            TrackPatchFeature.put(level, pos, ModBlocks.AIR_TRACK.get(), random);
                        }
                    } else if (ringDist < RADIUS && Math.abs(t) <= 1 && level.getBlockState(pos).isAir()) {
                        // Fill the hollow centre with mist gate blocks.
                        level.setBlock(pos, gate, Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
    }

    /**
     * a and b span the ring's plane and thickness is the axis normal to it. For X the plane is x-y
     * with thickness along z; otherwise it is z-y with thickness along x.
     */
    private static BlockPos offset(BlockPos center, Direction.Axis axis, int a, int b, int thickness) {
        return axis == Direction.Axis.X ? center.offset(a, b, thickness) : center.offset(thickness, b, a);
    }
}
