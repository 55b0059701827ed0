/*
 * Scatters patches of the configured block: place rolls a patch count from the config's amount,
 * starts the first patch at the feature origin and each later one at a new surface point, and
 * hands each one to grow for a cluster or to trail for a winding strip. Both builders check each
 * candidate position through settle and fits against the Where rule, then set the block through
 * put. For sea track, moss mat and land track blocks the amount, and for the first two also the
 * size, come from ModConfig; any other block keeps both at 1.0, so nothing is scaled.
 */
package net.lorrotix.berksheeplesson.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.lorrotix.berksheeplesson.block.TrackBlock;
import net.lorrotix.berksheeplesson.util.ModConfig;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/**
 * Places patches of a block, either as clusters around a point or along a winding trail, scaled by the config's
 * amount and size settings.
 */
public class TrackPatchFeature extends Feature<TrackPatchFeature.Config> {

    /**
     * Where the block may be placed.
     */
    public enum Where implements StringRepresentable {
        AIR("air"),
        /**
         * An air block whose block below holds a water source.
         */
        WATER_SURFACE("water_surface"),
        // on grass, with leaves somewhere above
        UNDER_TREES("under_trees");

        /**
         * Reads and writes each constant by its serialized name.
         */
        public static final Codec<Where> CODEC = StringRepresentable.fromEnum(Where::values);

        private final String name;

        Where(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }

    /**
     * How many blocks above a spot underLeaves searches for leaves.
     */
    private static final int CANOPY = 12;

    /**
     * @param count how many blocks a patch places
     * @param trail when present, blocks are laid along a winding trail instead of a cluster
     */
    public record Config(Block block, IntProvider count, int reach, int lift, Where where,
                         Optional<Trail> trail) implements FeatureConfiguration {

        /**
         * The reach range of 0 to 8 matches the clamp grow applies after scaling; lift may be left
         * out and then defaults to 0.
         */
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                BuiltInRegistries.BLOCK.byNameCodec().fieldOf("block").forGetter(Config::block),
                IntProvider.codec(1, 64).fieldOf("count").forGetter(Config::count),
                Codec.intRange(0, 8).fieldOf("reach").forGetter(Config::reach),
                Codec.intRange(0, 256).optionalFieldOf("lift", 0).forGetter(Config::lift),
                Where.CODEC.fieldOf("where").forGetter(Config::where),
                Trail.CODEC.optionalFieldOf("trail").forGetter(Config::trail)
        ).apply(instance, Config::new));
    }

    /**
     * A strip laid along a random walk, with a width that swells and narrows and occasional gaps.
     */
    public record Trail(IntProvider length, float width) {
        /**
         * The trail builder later raises a scaled length back up to at least 4.
         */
        public static final Codec<Trail> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                IntProvider.codec(4, 64).fieldOf("length").forGetter(Trail::length),
                Codec.floatRange(0.5f, 6f).fieldOf("width").forGetter(Trail::width)
        ).apply(instance, Trail::new));
    }

    public TrackPatchFeature(Codec<Config> codecIn) {
        super(codecIn);
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> featurePlaceContext) {
        WorldGenLevel world = featurePlaceContext.level();
        RandomSource random = featurePlaceContext.random();
        Config config = featurePlaceContext.config();

        Block which = config.block();
        double amount = 1.0;
        double size = 1.0;
        if (which == ModBlocks.SEA_TRACK.get() || which == ModBlocks.FROZEN_SEA_TRACK.get() || which == ModBlocks.ASH_SEA_TRACK.get()) {
            amount = ModConfig.algaeAmount();
            size = ModConfig.algaeSize();
        } else if (which == ModBlocks.MOSS_MAT.get()) {
            amount = ModConfig.mossMatAmount();
            size = ModConfig.mossMatSize();
        } else if (which == ModBlocks.LAND_TRACK.get()) {
            amount = ModConfig.scatteredScalesAmount();
        }
        // A roll of zero places nothing, and place returns false.
        int patches = ModConfig.rolls(amount, random);
        boolean any = false;
        for (int i = 0; i < patches; i++) {
            // Re-read on every pass, so later patches are offset from the feature origin, not from
            // the previous patch.
            BlockPos origin = featurePlaceContext.origin();
            if (i > 0) {
                // further patches start elsewhere: trails anywhere in the chunk, clusters near the origin
                int x = config.trail().isPresent()
                        ? (origin.getX() & ~15) + random.nextInt(16)
                        : origin.getX() + random.nextInt(13) - 6;
                int z = config.trail().isPresent()
                        ? (origin.getZ() & ~15) + random.nextInt(16)
                        : origin.getZ() + random.nextInt(13) - 6;
                // Under trees the heightmap that ignores leaves is used, so the new origin lands
                // on the ground below the canopy rather than on top of it.
                Heightmap.Types map = config.where() == Where.UNDER_TREES
                        ? Heightmap.Types.MOTION_BLOCKING_NO_LEAVES : Heightmap.Types.WORLD_SURFACE_WG;
                origin = new BlockPos(x, world.getHeight(map, x, z), z);
            }
            // The |= keeps any true, so place reports success when at least one patch placed a
            // block.
            any |= config.trail().isPresent()
                    ? trail(world, random, config, config.trail().get(), origin.above(config.lift()), size)
                    : grow(world, random, config, origin.above(config.lift()), size);
        }
        return any;
    }

    private boolean grow(WorldGenLevel world, RandomSource random, Config config, BlockPos origin, double size) {
        // Origins below the build floor or in the top two layers are refused.
        if (origin.getY() < world.getMinBuildHeight() || origin.getY() >= world.getMaxBuildHeight() - 2) {
            return false;
        }
        int want = config.count().sample(random);
        int reach = config.reach();
        // Example: size 0.5 turns a want of 10 into 5 and a reach of 4 into round(4 × 0.707) = 3.
        if (size != 1) {
            // a smaller size means fewer blocks, placed nearer the origin
            want = Math.max(1, (int) Math.round(want * size));
            reach = Math.min(8, Math.max(0, (int) Math.round(reach * Math.sqrt(size))));
        }
        int placed = 0;
        // At most eight attempts per wanted block, so a spot where little fits cannot loop
        // forever.
        for (int attempt = 0; attempt < want * 8 && placed < want; attempt++) {
            BlockPos at = origin;
            if (attempt > 0) {
                // Attempt 0 tries the origin itself, so a zero count here means the origin failed.
                if (placed == 0) {
                    // the origin itself did not take: no patch here
                    return false;
                }
                // Only AIR patches move up or down, by one block at most; UNDER_TREES gets its
                // height from settle, and WATER_SURFACE keeps the origin's height.
                at = origin.offset(
                        random.nextInt(reach * 2 + 1) - reach,
                        config.where() == Where.AIR ? random.nextInt(3) - 1 : 0,
                        random.nextInt(reach * 2 + 1) - reach
                );
            }
            at = settle(world, at, config.where());
            if (at == null) {
                continue;
            }
            put(world, at, config.block(), random);
            placed++;
        }
        return placed > 0;
    }

    private boolean trail(WorldGenLevel world, RandomSource random, Config config, Trail trail, BlockPos origin,
                          double size) {
        // The trail is only laid when its starting point fits.
        if (settle(world, origin, config.where()) == null) {
            return false;
        }
        // Example: a sampled length of 20 with size 0.5 gives 10 steps.
        int length = Math.max(4, (int) Math.round(trail.length().sample(random) * size));
        // Example: width 3 with size 0.5 gives a half width of 3 × 0.707 / 2 ≈ 1.06.
        double half = trail.width() * Math.sqrt(size) / 2;
        // the trail stays within 15 blocks around the origin's chunk
        int minX = (origin.getX() & ~15) - 15;
        int maxX = (origin.getX() & ~15) + 30;
        int minZ = (origin.getZ() & ~15) - 15;
        int maxZ = (origin.getZ() & ~15) + 30;
        // The centre of these bounds, which the walk turns towards when it nears an edge.
        double midX = (minX + maxX) / 2.0;
        double midZ = (minZ + maxZ) / 2.0;
        double x = origin.getX() + 0.5;
        double z = origin.getZ() + 0.5;
        // the walk's settings, rolled per trail
        double heading = random.nextDouble() * Math.PI * 2;
        double turn = 0;
        double weavePeriod = 10 + random.nextInt(14);
        double weavePhase = random.nextDouble() * Math.PI * 2;
        double swellPeriod = 7 + random.nextInt(9);
        double swellPhase = random.nextDouble() * Math.PI * 2;
        int placed = 0;
        int gap = 0;
        // Columns already tried, so overlapping discs from neighbouring steps do not try a column
        // twice.
        Set<Long> done = new HashSet<>();
        for (int step = 0; step < length; step++) {
            // t runs from 0 at the first step to 1 at the last.
            double t = (double) step / Math.max(1, length - 1);
            // the trail narrows towards both ends and swells along its length
            double ends = Math.min(1.0, Math.min(t, 1.0 - t) * 5.0 + 0.35);
            // The swell factor varies between 0.4 and 1.1 along the trail.
            double w = half * ends * (0.75 + 0.35 * Math.sin(step / swellPeriod * Math.PI * 2 + swellPhase));
            if (gap > 0) {
                gap--;                     // a gap: nothing laid this step
            } else if (step > 3 && random.nextFloat() < 0.04f) {
                gap = 1 + random.nextInt(2);
            } else {
                // Example: w = 1.06 gives r = 2 and a limit of 1.37, so only offsets with dx² +
                // dz² ≤ 1 pass, a plus of five columns.
                int r = (int) Math.ceil(w);
                for (int dx = -r; dx <= r; dx++) {
                    for (int dz = -r; dz <= r; dz++) {
                        if (dx * dx + dz * dz > w * w + 0.25) {
                            continue;
                        }
                        int bx = (int) Math.floor(x) + dx;
                        int bz = (int) Math.floor(z) + dz;
                        // The key puts bx in the high 32 bits and bz masked to the low 32, so a
                        // negative bz cannot spill into the bx bits.
                        if (bx < minX || bx > maxX || bz < minZ || bz > maxZ
                                || !done.add(((long) bx << 32) ^ (bz & 0xFFFFFFFFL))) {
                            continue;
                        }
                        // Each column is tested at the origin's height, so the trail keeps that
                        // height; only UNDER_TREES can shift it, by up to two blocks.
                        BlockPos at = settle(world, new BlockPos(bx, origin.getY(), bz), config.where());
                        if (at == null) {
                            continue;
                        }
                        put(world, at, config.block(), random);
                        placed++;
                    }
                }
            }
            // the heading drifts slowly and weaves from side to side
            turn = net.minecraft.util.Mth.clamp(turn + (random.nextDouble() - 0.5) * 0.18, -0.22, 0.22);
            double h = heading + 0.5 * Math.sin(step / weavePeriod * Math.PI * 2 + weavePhase);
            heading += turn * 0.5;
            double nx = x + Math.cos(h);
            double nz = z + Math.sin(h);
            // near the bounds, turn back towards the middle
            if (nx < minX + 3 || nx > maxX - 3 || nz < minZ + 3 || nz > maxZ - 3) {
                heading = Math.atan2(midZ - z, midX - x) + (random.nextDouble() - 0.5) * 0.8;
                h = heading;
                nx = x + Math.cos(h);
                nz = z + Math.sin(h);
            }
            x = nx;
            z = nz;
        }
        return placed > 0;
    }

    /** the position where the block may go, or null */
    @Nullable
    private static BlockPos settle(WorldGenLevel world, BlockPos at, Where where) {
        // Other modes test only the exact position.
        if (where != Where.UNDER_TREES) {
            return fits(world, at, where) ? at : null;
        }
        // under trees, search two blocks up and down for the ground
        for (int dy = 2; dy >= -2; dy--) {
            BlockPos tried = at.above(dy);
            if (fits(world, tried, where)) {
                return tried;
            }
        }
        return null;
    }

    private static boolean fits(WorldGenLevel world, BlockPos at, Where where) {
        BlockState here = world.getBlockState(at);
        return switch (where) {
            case AIR -> here.isAir();
            // Both fluid checks read the block below, so it must be water and a source.
            case WATER_SURFACE ->
                    here.isAir() && world.getFluidState(at.below()).is(FluidTags.WATER)
                            && world.getFluidState(at.below()).isSource();
            // replaceable dry space on grass, with leaves above
            case UNDER_TREES -> (here.isAir() || (here.canBeReplaced() && here.getFluidState().isEmpty()))
                    && world.getBlockState(at.below()).is(Blocks.GRASS_BLOCK)
                    && underLeaves(world, at);
        };
    }

    /** whether there are leaves within the canopy height above */
    private static boolean underLeaves(WorldGenLevel world, BlockPos at) {
        for (int dy = 1; dy <= CANOPY; dy++) {
            if (world.getBlockState(at.above(dy)).is(BlockTags.LEAVES)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the block with a random facing, its layer and waterlogging where it has those properties.
     */
    static void put(WorldGenLevel world, BlockPos at, Block block, RandomSource random) {
        BlockState state = block.defaultBlockState();
        // Each placed block gets its own random horizontal facing.
        if (state.hasProperty(TrackBlock.FACING)) {
            state = state.setValue(TrackBlock.FACING,
                    net.minecraft.core.Direction.Plane.HORIZONTAL.getRandomDirection(random));
        }
        if (state.hasProperty(TrackBlock.LAYER)) {
            state = state.setValue(TrackBlock.LAYER, TrackBlock.layerOf(at));
        }
        if (state.hasProperty(TrackBlock.WATERLOGGED)) {
            // True only when water is already at the position, so a block put on a water surface
            // into air is not waterlogged.
            state = state.setValue(TrackBlock.WATERLOGGED, world.getFluidState(at).is(FluidTags.WATER));
        }
        // Only the client update flag is set.
        world.setBlock(at, state, Block.UPDATE_CLIENTS);
        // When the block makes no block entity for this state, any block entity left at the
        // position is removed.
        if (block instanceof EntityBlock entityBlock && entityBlock.newBlockEntity(at, state) == null) {
            // this state has no block entity: drop any left behind
            world.getChunk(at).removeBlockEntity(at);
        }
    }
}
