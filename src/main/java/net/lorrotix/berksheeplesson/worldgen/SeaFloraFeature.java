/*
 * Decorates the chunk that contains the origin with one of nine flora patterns, picked by the
 * configured Kind. It only touches columns whose biome, sampled one block below sea level, is in
 * the configured tag. place walks all 256 columns and hands each one to a helper for that kind.
 * Every helper rolls the config chance, finds its anchor from a heightmap and reports whether it
 * set any block; place ORs those results into its return value. All blocks are written with only
 * the client-update flag.
 */
package net.lorrotix.berksheeplesson.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;

import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.lorrotix.berksheeplesson.block.TrackBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.GrowingPlantHeadBlock;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.TallSeagrassBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public class SeaFloraFeature extends Feature<SeaFloraFeature.Config> {

    public enum Kind implements StringRepresentable {
        EMBER_CORAL, ASH_MOSS, FROST_LICHEN, SEA_FERN, MOSS_BEARDS, ALGAE_CURTAINS, ALGAE_VINES, FEN_BEARDS, ALGAE_CORAL;

        public static final Codec<Kind> CODEC = StringRepresentable.fromEnum(Kind::values);

        @Override
        public String getSerializedName() {
            // Data files name kinds in lowercase, so SEA_FERN is written as "sea_fern".
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * The codec only accepts a chance between 0 and 1. That chance is rolled once per column for
     * the coral and fern kinds, but once per qualifying air cell for the lichen, strand and vine
     * kinds, so the same value gives much denser results there.
     */
    public record Config(Kind kind, float chance, TagKey<Biome> biomes) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Kind.CODEC.fieldOf("kind").forGetter(Config::kind),
                Codec.floatRange(0.0F, 1.0F).fieldOf("chance").forGetter(Config::chance),
                TagKey.codec(Registries.BIOME).fieldOf("biomes").forGetter(Config::biomes)
        ).apply(instance, Config::new));
    }

    public SeaFloraFeature(Codec<Config> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> context) {
        WorldGenLevel level = context.level();
        Config config = context.config();
        RandomSource random = context.random();
        // Only the chunk of the origin is used, so the whole 16x16 area is covered wherever the
        // origin sits inside it.
        ChunkPos chunk = new ChunkPos(context.origin());
        int water = context.chunkGenerator().getSeaLevel();
        boolean placed = false;
        BlockPos.MutableBlockPos column = new BlockPos.MutableBlockPos();

        for (int x = chunk.getMinBlockX(); x <= chunk.getMaxBlockX(); x++) {
            for (int z = chunk.getMinBlockZ(); z <= chunk.getMaxBlockZ(); z++) {
                // The biome is checked once per column, at water minus one. The mutable position
                // is reused so each check allocates nothing.
                if (!level.getBiome(column.set(x, water - 1, z)).is(config.biomes())) {
                    continue;
                }
                // The switch covers every Kind. The |= keeps placed true once any column has
                // succeeded.
                placed |= switch (config.kind()) {
                    case EMBER_CORAL -> emberCoral(level, random, config, x, z);
                    case ASH_MOSS -> ashMoss(level, random, config, x, z, water);
                    case FROST_LICHEN -> frostLichen(level, random, config, x, z, water, chunk);
                    case SEA_FERN -> seaFern(level, random, config, x, z);
                    case MOSS_BEARDS -> hanging(level, random, config, x, z, water, ModBlocks.MOSS_BEARD.get(), ModBlocks.MOSS_BEARD_PLANT.get());
                    case ALGAE_CURTAINS -> hanging(level, random, config, x, z, water, ModBlocks.ALGAE_CURTAIN.get(), ModBlocks.ALGAE_CURTAIN_PLANT.get());
                    case ALGAE_VINES -> algaeVines(level, random, config, x, z, water, chunk);
                    case FEN_BEARDS -> fromLeaves(level, random, config, x, z, water);
                    case ALGAE_CORAL -> algaeCoral(level, random, config, x, z);
                };
            }
        }
        return placed;
    }

    private static BlockPos floor(WorldGenLevel level, int x, int z) {
        // The OCEAN_FLOOR heightmap ignores water, so this is the first cell above the sea bed. If
        // that cell is not water, for example in a dry column, null tells the caller to skip the
        // column.
        BlockPos pos = new BlockPos(x, level.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z), z);
        return level.getBlockState(pos).is(Blocks.WATER) ? pos : null;
    }

    private static boolean emberCoral(WorldGenLevel level, RandomSource random, Config config, int x, int z) {
        if (random.nextFloat() >= config.chance()) {
            return false;
        }
        BlockPos pos = floor(level, x, z);
        if (pos == null) {
            return false;
        }
        BlockState state = ModBlocks.EMBER_CORAL.get().defaultBlockState();
        // The coral needs both its own survival check and a magma block somewhere in the 3x3x3
        // cube around the spot.
        if (!state.canSurvive(level, pos) || !nearMagma(level, pos)) {
            return false;
        }
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        return true;
    }

    private static boolean algaeCoral(WorldGenLevel level, RandomSource random, Config config, int x, int z) {
        if (random.nextFloat() >= config.chance()) {
            return false;
        }
        BlockPos pos = floor(level, x, z);
        if (pos == null) {
            return false;
        }
        BlockState below = level.getBlockState(pos.below());
        // Algae coral only grows on one of these two mod blocks, which sit directly under the
        // water cell.
        if (!below.is(ModBlocks.ALGAE_CORAL_BLOCK.get()) && !below.is(ModBlocks.ALGAE_MOSS_BLOCK.get())) {
            return false;
        }
        BlockState state = ModBlocks.ALGAE_CORAL.get().defaultBlockState();
        if (!state.canSurvive(level, pos)) {
            return false;
        }
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        return true;
    }

    private static boolean nearMagma(WorldGenLevel level, BlockPos pos) {
        // The 27 positions include pos itself.
        for (BlockPos near : BlockPos.betweenClosed(pos.offset(-1, -1, -1), pos.offset(1, 1, 1))) {
            if (level.getBlockState(near).is(Blocks.MAGMA_BLOCK)) {
                return true;
            }
        }
        return false;
    }

    private static boolean ashMoss(WorldGenLevel level, RandomSource random, Config config, int x, int z, int water) {
        int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // The heightmap returns the first free y, so the top solid block is one below it.
        BlockPos ground = new BlockPos(x, surface - 1, z);
        // The ground must be above sea level. With water 63, surface 63 means the top block is at
        // 62, so the column is rejected. Surface 64 puts the ground at 63, which is accepted.
        if (surface <= water) {
            return false;
        }
        BlockState floor = level.getBlockState(ground);
        if (!floor.is(ModBlocks.DEAD_ALGAE_MOSS_BLOCK.get()) && !floor.is(ModBlocks.SEA_STACK_BASALT.get())) {
            return false;
        }
        // The chance is rolled only after the block checks pass, so columns that don't qualify use
        // no random numbers.
        if (!level.getBlockState(ground.above()).isAir() || random.nextFloat() >= config.chance()) {
            return false;
        }
        level.setBlock(ground.above(), ModBlocks.ASH_MOSS_CARPET.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        return true;
    }

    private static boolean isFrozenRock(BlockState state) {
        return state.is(ModBlocks.FROZEN_STONE.get()) || state.is(ModBlocks.FROZEN_DEEPSLATE.get());
    }

    private static boolean frostLichen(WorldGenLevel level, RandomSource random, Config config, int x, int z, int water, ChunkPos chunk) {
        int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        boolean any = false;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Scans the air cells from sea level up to just under the surface. Each one is checked
        // against all six neighbours for frozen rock.
        for (int y = water; y < surface; y++) {
            if (!level.getBlockState(pos.set(x, y, z)).isAir()) {
                continue;
            }
            BlockState state = null;
            for (Direction side : Direction.values()) {
                if (!isFrozenRock(level.getBlockState(pos.relative(side)))) {
                    continue;
                }
                if (state == null) {
                    // One roll per air cell, made at the first frozen neighbour. A failed roll
                    // ends the side loop with state still null, so nothing is placed in that cell.
                    if (random.nextFloat() >= config.chance()) {
                        break;
                    }
                    state = ModBlocks.FROST_LICHEN.get().defaultBlockState();
                }
                // After a passed roll, a face is added for every frozen neighbour. Air with frozen
                // stone below it and to the east gets both the DOWN and EAST faces.
                state = state.setValue(MultifaceBlock.getFaceProperty(side), true);
            }
            if (state != null) {
                level.setBlock(pos, state, Block.UPDATE_CLIENTS);
                any = true;
            }
        }
        return any;
    }

    private static boolean seaFern(WorldGenLevel level, RandomSource random, Config config, int x, int z) {
        if (random.nextFloat() >= config.chance()) {
            return false;
        }
        BlockPos floor = floor(level, x, z);
        // Both halves of the fern need water, so the cell above the floor must be water too.
        if (floor == null || !level.getBlockState(floor.above()).is(Blocks.WATER)) {
            return false;
        }
        BlockState lower = ModBlocks.SEA_FERN.get().defaultBlockState();
        if (!lower.canSurvive(level, floor)) {
            return false;
        }
        level.setBlock(floor, lower, Block.UPDATE_CLIENTS);
        // The upper half is the same block with HALF set to UPPER, placed after the lower half.
        level.setBlock(floor.above(), lower.setValue(TallSeagrassBlock.HALF, DoubleBlockHalf.UPPER), Block.UPDATE_CLIENTS);
        return true;
    }

    private static boolean holds(WorldGenLevel level, BlockPos pos, Direction face) {
        BlockState state = level.getBlockState(pos);
        // The supporting block must be sturdy on the given face, and leaves and TrackBlock never
        // count as support.
        return !state.is(BlockTags.LEAVES)
                && !(state.getBlock() instanceof TrackBlock)
                && state.isFaceSturdy(level, pos, face);
    }

    private static boolean hanging(WorldGenLevel level, RandomSource random, Config config, int x, int z, int water, Block head, Block growing) {
        int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        boolean any = false;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Scans downward from the top block. It stops above water plus one, so strands never reach
        // the two cells just above sea level.
        for (int y = surface - 1; y > water + 1; y--) {
            // An attempt needs an air cell with a block above it that holds on its downward face,
            // plus a passed roll.
            if (!level.getBlockState(pos.set(x, y, z)).isAir() || !holds(level, pos.above(), Direction.DOWN) || random.nextFloat() >= config.chance()) {
                continue;
            }
            // The target length is between 2 and 7 cells. The run of air counted below is cut
            // short by a solid block or by the sea-level limit.
            int target = 2 + random.nextInt(6);
            int length = 0;
            for (int i = 0; i < target && pos.getY() > water + 1 && level.getBlockState(pos).isAir(); i++) {
                length++;
                pos.move(Direction.DOWN);
            }
            if (length == 0) {
                continue;
            }
            // Goes back to the top of the run and places downward. The upper cells get the body
            // block and the lowest cell gets the head with AGE between 20 and 24. Example: with a
            // target of 5 and air from 70 down to 66, bodies go at 70 to 67 and the head at 66.
            pos.move(Direction.UP, length);
            for (int i = 0; i < length; i++) {
                boolean end = i == length - 1;
                level.setBlock(pos, end
                                ? head.defaultBlockState().setValue(GrowingPlantHeadBlock.AGE, 20 + random.nextInt(5))
                                : growing.defaultBlockState(),
                        Block.UPDATE_CLIENTS);
                pos.move(Direction.DOWN);
            }
            any = true;
            // Sets y to one below the head. After the loop's decrement, the scan carries on
            // beneath the new strand rather than inside it.
            y = pos.getY();
        }
        return any;
    }

    private static boolean fromLeaves(WorldGenLevel level, RandomSource random, Config config, int x, int z, int water) {
        // MOTION_BLOCKING counts leaves, so the scan starts under the canopy. Only air cells
        // directly under leaves start a strand.
        int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
        boolean any = false;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = top - 1; y > water; y--) {
            BlockState here = level.getBlockState(pos.set(x, y, z));
            if (!here.isAir() || !level.getBlockState(pos.above()).is(BlockTags.LEAVES) || random.nextFloat() >= config.chance()) {
                continue;
            }
            int target = 2 + random.nextInt(6);
            int depth = 0;
            // Works like hanging, but the lower limit is just above sea level and the strand is
            // always made of moss beard blocks.
            while (depth < target && pos.getY() > water && level.getBlockState(pos).isAir()) {
                depth++;
                pos.move(Direction.DOWN);
            }
            pos.move(Direction.UP, depth);
            for (int i = 0; i < depth; i++) {
                boolean head = i == depth - 1;
                level.setBlock(pos, head
                                ? ModBlocks.MOSS_BEARD.get().defaultBlockState().setValue(GrowingPlantHeadBlock.AGE, 20 + random.nextInt(5))
                                : ModBlocks.MOSS_BEARD_PLANT.get().defaultBlockState(),
                        Block.UPDATE_CLIENTS);
                pos.move(Direction.DOWN);
            }
            any = depth > 0;
            y = pos.getY();
        }
        return any;
    }

    private static boolean algaeVines(WorldGenLevel level, RandomSource random, Config config, int x, int z, int water, ChunkPos chunk) {
        int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        boolean any = false;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Vines placed below the current cell are no longer air, so later passes of this loop skip
        // them.
        for (int y = surface - 1; y > water + 1; y--) {
            if (!level.getBlockState(pos.set(x, y, z)).isAir()) {
                continue;
            }
            // At most one vine per height, on the first wall that passes the roll
            for (Direction side : Direction.Plane.HORIZONTAL) {
                BlockPos wall = pos.relative(side);
                // The wall must be sturdy on the face that points back at the air cell. A passed
                // roll for one side ends the side loop through the break below.
                if (!holds(level, wall, side.getOpposite()) || random.nextFloat() >= config.chance()) {
                    continue;
                }
                BlockState vine = ModBlocks.ALGAE_COATED_VINE.get().defaultBlockState()
                        .setValue(VineBlock.getPropertyForFace(side), true);
                // Each vine hangs 1 to 5 cells down. It stops early at a non-air cell or at sea
                // level.
                int reach = 1 + random.nextInt(5);
                BlockPos.MutableBlockPos hanging = pos.mutable();
                for (int i = 0; i < reach && hanging.getY() > water && level.getBlockState(hanging).isAir(); i++) {
                    level.setBlock(hanging, vine, Block.UPDATE_CLIENTS);
                    hanging.move(Direction.DOWN);
                }
                any = true;
                break;
            }
        }
        return any;
    }
}
