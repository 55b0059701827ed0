package net.lorrotix.berksheeplesson.worldgen;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.lorrotix.berksheeplesson.weather.ThunderdrumCannonBlock;
import net.lorrotix.berksheeplesson.weather.WhirlpoolGeneratorBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Wild placements for two weather blocks: {@link WhirlpoolGeneratorBlock whirlpool vents} on the seafloor
 * and {@link ThunderdrumCannonBlock cannons} in rock faces. Hand-rolled rather than driven by a
 * random-patch config because each spot has to be searched for: the cannon needs a rock face, the vent an
 * open column of water.
 */
public final class WildWeatherBlockFeature {

    private WildWeatherBlockFeature() {}

    /**
     * A {@linkplain ModBlocks#WILD_WHIRLPOOL_GENERATOR whirlpool vent} on the seafloor, at least five blocks
     * below sea level, under an open column of water. Spins clockwise or counter-clockwise at random.
     */
    public static final class Vent extends Feature<NoneFeatureConfiguration> {

        public Vent(Codec<NoneFeatureConfiguration> codec) {
            super(codec);
        }

        @Override
        public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
            WorldGenLevel level = context.level();
            RandomSource random = context.random();
            BlockPos origin = context.origin();
            int sea = level.getSeaLevel();
            // Six tries at most, each at a fresh random column 0 to 15 blocks east and south of
            // the origin.
            for (int tries = 0; tries < 6; tries++) {
                int x = origin.getX() + random.nextInt(16);
                int z = origin.getZ() + random.nextInt(16);
                // This heightmap gives the first position above the seabed, so the vent replaces
                // the lowest water block rather than the floor itself.
                int floor = level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z);
                // the floor must lie well below sea level so there is a water column to swirl in
                if (sea - floor < 5) continue;
                BlockPos at = new BlockPos(x, floor, z);
                if (!openWaterAbove(level, at, sea)) continue;
                BlockState vent = ModBlocks.WILD_WHIRLPOOL_GENERATOR.get().defaultBlockState()
                        .setValue(WhirlpoolGeneratorBlock.CLOCKWISE, random.nextBoolean());
                // UPDATE_CLIENTS sends the change to clients without a neighbour update.
                level.setBlock(at, vent, Block.UPDATE_CLIENTS);
                // Stops at the first fitting column, so one call places at most one vent.
                return true;
            }
            return false;
        }

        /** Every block from the floor up to just below sea level is water, and the block at sea level is air. */
        private static boolean openWaterAbove(WorldGenLevel level, BlockPos at, int sea) {
            BlockPos.MutableBlockPos m = at.mutable();
            // The check starts at the vent's own position, so that block must be water too.
            for (int y = at.getY(); y < sea; y++) {
                if (!level.getFluidState(m.setY(y)).is(FluidTags.WATER)) return false;
            }
            // Anything but air at sea level, such as a block capping the column, rejects it.
            return level.getBlockState(m.setY(sea)).isAir();
        }
    }

    /**
     * A {@linkplain ModBlocks#WILD_THUNDERDRUM_CANNON thunderdrum cannon} set into a rock face above sea
     * level: a solid block with six blocks of open air ahead of it, rock behind and rock overhead. One
     * fitting spot and facing is picked at random; with none in the chunk, nothing is placed.
     */
    public static final class Cannon extends Feature<NoneFeatureConfiguration> {

        public Cannon(Codec<NoneFeatureConfiguration> codec) {
            super(codec);
        }

        @Override
        public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
            WorldGenLevel level = context.level();
            RandomSource random = context.random();
            int sea = level.getSeaLevel();
            // Masking off the low four bits rounds down to the chunk's corner: x = 37 gives 32,
            // and x = -5 gives -16.
            int x0 = context.origin().getX() & ~15, z0 = context.origin().getZ() & ~15;
            // The two lists run in parallel: faces[i] pairs with aims[i]. One spot can appear up
            // to four times, once per open facing, which makes spots with more open sides more
            // likely to be picked.
            List<BlockPos> faces = new ArrayList<>();
            List<Direction> aims = new ArrayList<>();
            BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
            for (int x = x0; x < x0 + 16; x++) {
                for (int z = z0; z < z0 + 16; z++) {
                    // scan a band from just above sea level up to twelve blocks over it
                    for (int y = sea + 1; y <= sea + 12; y++) {
                        m.set(x, y, z);
                        BlockState here = level.getBlockState(m);
                        // Blocks with a block entity are skipped, so the cannon never overwrites
                        // one.
                        if (!here.isSolidRender(level, m) || here.hasBlockEntity()) continue;
                        for (Direction aim : Direction.Plane.HORIZONTAL) {
                            if (!clearAhead(level, m, aim)) continue;
                            // a second rock behind the face keeps it buried rather than floating
                            if (!solid(level, m.relative(aim.getOpposite()))) continue;
                            // and a rock overhead keeps the barrel under the stone, not perched on top
                            if (!solid(level, m.above())) continue;
                            // A copy is needed because m keeps moving; storing m itself would
                            // leave every entry at the scan's last position.
                            faces.add(m.immutable());
                            aims.add(aim);
                        }
                    }
                }
            }
            if (faces.isEmpty()) return false;
            // The pick is uniform over (spot, facing) pairs, not over spots.
            int pick = random.nextInt(faces.size());
            BlockState cannon = ModBlocks.WILD_THUNDERDRUM_CANNON.get().defaultBlockState()
                    .setValue(ThunderdrumCannonBlock.FACING, aims.get(pick));
            level.setBlock(faces.get(pick), cannon, Block.UPDATE_CLIENTS);
            return true;
        }

        /** Six open blocks run out from the face: the barrel needs free air ahead to point into. */
        private static boolean clearAhead(WorldGenLevel level, BlockPos from, Direction aim) {
            BlockPos.MutableBlockPos m = from.mutable();
            // Counting starts at 1, so the face block itself is not tested for air.
            for (int i = 1; i <= 6; i++) {
                m.move(aim);
                if (!level.getBlockState(m).isAir()) return false;
            }
            return true;
        }

        /**
         * Here, solid means a full block that renders solid; block entities are not checked.
         */
        private static boolean solid(WorldGenLevel level, BlockPos p) {
            return level.getBlockState(p).isSolidRender(level, p);
        }
    }
}
