/*
 * Swaps vanilla small plants for island variants and grows island meadows. Family maps a ground
 * block to one of three sets of variant blocks. swapAt finds a plant's lower half and reads the
 * family from the block beneath it. It then asks keepsVanilla, a smooth noise field over 6-block
 * cells, whether this spot stays vanilla, and if not writes the variant. meadow scatters family
 * plants around a point, and Grass grows into its tall form on bonemeal.
 */
package net.lorrotix.berksheeplesson.block;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.TallGrassBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

public final class IslandPlants {

    private IslandPlants() {}

    /**
     * Each accessor reads its block from a ModBlocks supplier, so call them only once those blocks
     * are registered.
     */
    public enum Family {

        ALGAE, FROZEN, ASHEN;

        public Block grass() {
            return switch (this) {
                case ALGAE  -> ModBlocks.ALGAE_GRASS.get();
                case FROZEN -> ModBlocks.FROZEN_GRASS.get();
                case ASHEN  -> ModBlocks.ASHEN_GRASS.get();
            };
        }
        public Block tallGrass() {
            return switch (this) {
                case ALGAE  -> ModBlocks.ALGAE_TALL_GRASS.get();
                case FROZEN -> ModBlocks.FROZEN_TALL_GRASS.get();
                case ASHEN  -> ModBlocks.ASHEN_TALL_GRASS.get();
            };
        }
        public Block fern() {
            return switch (this) {
                case ALGAE  -> ModBlocks.ALGAE_FERN.get();
                case FROZEN -> ModBlocks.FROZEN_FERN.get();
                case ASHEN  -> ModBlocks.ASHEN_FERN.get();
            };
        }
        public Block largeFern() {
            return switch (this) {
                case ALGAE  -> ModBlocks.ALGAE_LARGE_FERN.get();
                case FROZEN -> ModBlocks.FROZEN_LARGE_FERN.get();
                case ASHEN  -> ModBlocks.ASHEN_LARGE_FERN.get();
            };
        }
        public Block mushroom() {
            return switch (this) {
                case ALGAE  -> ModBlocks.ALGAE_MUSHROOM.get();
                case FROZEN -> ModBlocks.FROST_CAP.get();
                case ASHEN  -> ModBlocks.ASH_MUSHROOM.get();
            };
        }
        public Block shrub() {
            return switch (this) {
                case ALGAE  -> ModBlocks.ALGAE_SHRUB.get();
                case FROZEN -> ModBlocks.FROZEN_SHRUB.get();
                case ASHEN  -> ModBlocks.ASHEN_SHRUB.get();
            };
        }

        //足元のブロックから植物の家族を判定する。該当しなければnull
        @Nullable
        public static Family ofGround(BlockState state) {
            // Only a family's grass block or its soil selects that family; a null result makes
            // swapAt leave the plant alone.
            if (state.is(ModBlocks.ALGAE_GRASS_BLOCK.get()) || state.is(ModBlocks.ALGAE_SOIL.get())) return ALGAE;
            if (state.is(ModBlocks.FROZEN_GRASS_BLOCK.get()) || state.is(ModBlocks.PERMAFROST.get())) return FROZEN;
            if (state.is(ModBlocks.ASHEN_GRASS_BLOCK.get()) || state.is(ModBlocks.ASH_SOIL.get())) return ASHEN;
            return null;
        }

        @Nullable
        public BlockState swap(BlockState vanilla) {
            // Handles exactly the seven plants isVanillaPlant accepts, and both vanilla mushrooms
            // become the one family mushroom; anything else gives null.
            Block variant;
            if (vanilla.is(Blocks.SHORT_GRASS)) variant = grass();
            else if (vanilla.is(Blocks.FERN)) variant = fern();
            else if (vanilla.is(Blocks.DEAD_BUSH)) variant = shrub();
            else if (vanilla.is(Blocks.BROWN_MUSHROOM) || vanilla.is(Blocks.RED_MUSHROOM)) variant = mushroom();
            else if (vanilla.is(Blocks.TALL_GRASS)) variant = tallGrass();
            else if (vanilla.is(Blocks.LARGE_FERN)) variant = largeFern();
            else return null;
            BlockState state = variant.defaultBlockState();
            //二段の植物は上下どちらの半分かを引き継ぐ
            if (vanilla.hasProperty(DoublePlantBlock.HALF)) {
                // This expects the variant of a two-block plant to carry HALF too, so a lower half
                // becomes a lower half and an upper half an upper half.
                state = state.setValue(DoublePlantBlock.HALF, vanilla.getValue(DoublePlantBlock.HALF));
            }
            return state;
        }
    }

    /**
     * Accepts the same seven blocks that Family.swap converts.
     */
    public static boolean isVanillaPlant(BlockState state) {
        return state.is(Blocks.SHORT_GRASS) || state.is(Blocks.FERN)
                || state.is(Blocks.DEAD_BUSH) || state.is(Blocks.BROWN_MUSHROOM)
                || state.is(Blocks.RED_MUSHROOM) || state.is(Blocks.TALL_GRASS)
                || state.is(Blocks.LARGE_FERN);
    }

    //骨粉で背の高い草に育つ草
    public static class Grass extends TallGrassBlock {

        /**
         * Read only at bonemeal time, so the tall block may be registered after this grass.
         */
        private final Supplier<Block> tall;

        public Grass(BlockBehaviour.Properties properties, Supplier<Block> tall) {
            super(properties);
            this.tall = tall;
        }

        //草を増やす
        @Override
        public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
            BlockState grown = tall.get().defaultBlockState();
            // The grass grows only if the tall plant can stand here and the block above is empty;
            // otherwise nothing changes.
            if (grown.canSurvive(level, pos) && level.isEmptyBlock(pos.above())) {
                DoublePlantBlock.placeAt(level, grown, pos, Block.UPDATE_CLIENTS);
            }
        }
    }

    //草ブロックから草・シダ・低木を生やす

    public static void meadow(ServerLevel level, RandomSource random, BlockPos pos, Family family, int tries) {
        // Plants go one block above pos, so pos is the ground block itself.
        BlockPos start = pos.above();
        nextTry:
        for (int i = 0; i < tries; i++) {
            BlockPos at = start;
            // The walk grows every 16 tries: tries 0 to 15 use start, 16 to 31 take one step, and
            // so on. Each step moves x and z by -1, 0 or 1. y changes only when the second roll is
            // 2, because Java division truncates: -1*1/2 is 0 and -1*2/2 is -1, a 2-in-9 chance of
            // moving up or down.
            for (int j = 0; j < i / 16; j++) {
                at = at.offset(
                        random.nextInt(3) - 1,
                        (random.nextInt(3) - 1) * random.nextInt(3) / 2,
                        random.nextInt(3) - 1
                );
                //歩いた先が地面でなければこの試行は何も置かない
                if (!isGround(level, at.below()) || level.getBlockState(at).isCollisionShapeFullBlock(level, at)) {
                    // Abandons the whole try, not just this step, so a walk never crosses non-dirt
                    // or solid blocks.
                    continue nextTry;
                }
            }

            BlockState there = level.getBlockState(at);
            if (there.isAir()) {
                // Rolls 0 to 79 give grass (80%), 80 to 95 fern (16%) and 96 to 99 shrub (4%).
                int roll = random.nextInt(100);
                Block plant = roll < 80 ? family.grass()
                           : roll < 96 ? family.fern()
                           : family.shrub();
                BlockState state = plant.defaultBlockState();
                if (state.canSurvive(level, at)) level.setBlock(at, state, Block.UPDATE_ALL);
            } else if ((there.is(family.grass()) || there.is(family.fern()))
                    && random.nextInt(10) == 0
                    && there.getBlock() instanceof BonemealableBlock grow) {
                grow.performBonemeal(level, random, at, there);
            }
        }
    }

    //草を置くか置かないかの場所の判定をする
    private static boolean isGround(BlockGetter level, BlockPos pos) {
        // Ground means the dirt tag; the start position is not checked this way, only blocks
        // reached by walking.
        BlockState state = level.getBlockState(pos);
        return state.is(BlockTags.DIRT);
    }

    //バニラの植物を足元の家族の植物に置き換える。置き換えたらtrue
    public static boolean swapAt(LevelAccessor level, BlockPos pos, BlockState plant) {
        // For an upper half the base is one lower, so the ground is read under the lower half.
        BlockPos base = plant.hasProperty(DoublePlantBlock.HALF)
                && plant.getValue(DoublePlantBlock.HALF) == DoubleBlockHalf.UPPER
                ? pos.below() : pos;
        Family family = Family.ofGround(level.getBlockState(base.below()));
        if (family == null) return false;
        // Judged at base, so both halves of a tall plant get the same answer.
        if (keepsVanilla(base)) return false;
        //墓場バイオームの枯れ木は骨の低木にする
        if (plant.is(Blocks.DEAD_BUSH) && level.getBiome(base).is(GRAVEYARD)) {
            // Comes after the family check, so this happens only on family ground; a dead bush is
            // one block, so pos is the base.
            level.setBlock(pos, ModBlocks.BONE_SHRUB.get().defaultBlockState(), Block.UPDATE_CLIENTS);
            return true;
        }
        // A null here means the plant has no family counterpart, and the world is left unchanged.
        BlockState now = family.swap(plant);
        if (now == null) return false;
        level.setBlock(pos, now, Block.UPDATE_CLIENTS);
        return true;
    }

    /**
     * Checked against the biome at base in swapAt.
     */
    private static final ResourceKey<Biome> GRAVEYARD = ResourceKey.create(
            Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("berksheepmod", "new_dimension_dragon_graveyard"));

    /**
     * Noise values below this keep the vanilla plant; smoothing means the kept area is not exactly
     * this fraction.
     */
    private static final double VANILLA_SHARE = 0.35;
    /**
     * Width, in blocks, of one noise cell.
     */
    private static final int PATCH = 6;

    //そのままの植物と置き換える是非を決める、true…そのまま
    static boolean keepsVanilla(BlockPos pos) {
        // floorMod and floorDiv keep negatives consistent: x = -1 lies in cell -1 at fraction 5/6,
        // not in cell 0.
        double fx = Math.floorMod(pos.getX(), PATCH) / (double) PATCH;
        double fz = Math.floorMod(pos.getZ(), PATCH) / (double) PATCH;
        int cx = Math.floorDiv(pos.getX(), PATCH);
        int cz = Math.floorDiv(pos.getZ(), PATCH);
        // Smoothstep 3f^2 - 2f^3 flattens the ends: f = 0.5 stays 0.5, and f = 1/6 becomes about
        // 0.074.
        fx = fx * fx * (3 - 2 * fx);
        fz = fz * fz * (3 - 2 * fz);
        // Blends the four corner values of the cell, first along x, then along z.
        double top = lattice(cx, cz) + (lattice(cx + 1, cz) - lattice(cx, cz)) * fx;
        double bottom = lattice(cx, cz + 1) + (lattice(cx + 1, cz + 1) - lattice(cx, cz + 1)) * fx;
        return top + (bottom - top) * fz < VANILLA_SHARE;
    }
    private static double lattice(int x, int z) {
        // Mixes the cell coordinates into one 64-bit hash with fixed constants, so a given cell
        // gives the same value in every run and world.
        long h = x * 0x9E3779B97F4A7C15L ^ z * 0xC2B2AE3D27D4EB4FL ^ 0x19661123L;
        h = (h ^ (h >>> 31)) * 0xBF58476D1CE4E5B9L;
        h ^= h >>> 29;
        // The shift keeps the top 53 bits, and the division turns them into the fraction compared
        // with VANILLA_SHARE.
        return (h >>> 11) / 9007199254740992.0;
    }
}
