/*
 * Reacts to bone meal on the mod's moss and grass blocks and on vanilla moss. onBonemeal sorts the
 * clicked block with familyOf. A family block with air above marks the event successful and, on
 * the server only, runs grow, which first spreads through a 7x7x5 box and then dresses family
 * blocks in a 7x7x3 box through plant, biomeFlower, ownFlower and place. Vanilla moss instead
 * sometimes gets extra biome flowers. The algae conversion table is a static cache that algaeKinds
 * builds on first use and every later call shares.
 */
package net.lorrotix.berksheeplesson.block;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.configurations.RandomPatchConfiguration;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.BonemealEvent;

/** Bone meal on the mod's moss and grass: spreads it over nearby dirt and plants on top of it. */
@EventBusSubscriber(modid = "berksheepmod")
public final class GroundGrowth {
    private GroundGrowth() {}

    /**
     * The family decides what plant() grows and whether the spread pass also turns rock and buried
     * dirt into algae forms, which only ALGAE does.
     */
    private enum Family { ALGAE, ASHEN, FROZEN }

    /**
     * Horizontal radius of both grow passes, so each covers 7x7 columns. The vanilla moss flower
     * offsets derive from it too and land within 2 blocks.
     */
    private static final int REACH = 3;

    /**
     * Null until algaeKinds() first runs; read only through that method.
     */
    private static Map<Block, Supplier<Block>> algaeKinds;

    /**
     * Moss and grass of one family map to the same value, so grow's dressing pass treats them
     * alike. A null result sends onBonemeal on to the vanilla moss check.
     */
    @Nullable
    private static Family familyOf(BlockState state) {
        if (state.is(ModBlocks.ALGAE_MOSS_BLOCK.get()) || state.is(ModBlocks.TEAL_ALGAE_MOSS_BLOCK.get())
                || state.is(ModBlocks.SAGE_ALGAE_MOSS_BLOCK.get()) || state.is(ModBlocks.ICY_ALGAE_MOSS_BLOCK.get())) return Family.ALGAE;
        if (state.is(ModBlocks.DEAD_ALGAE_MOSS_BLOCK.get())) return Family.ASHEN;
        if (state.is(ModBlocks.PERMAFROST.get())) return Family.FROZEN;
        if (state.is(ModBlocks.ALGAE_GRASS_BLOCK.get())) return Family.ALGAE;
        if (state.is(ModBlocks.ASHEN_GRASS_BLOCK.get())) return Family.ASHEN;
        if (state.is(ModBlocks.FROZEN_GRASS_BLOCK.get())) return Family.FROZEN;
        return null;
    }

    @SubscribeEvent
    public static void onBonemeal(BonemealEvent event) {
        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        BlockState state = event.getState();
        // Only grows with open air above.
        boolean open = level.getBlockState(pos.above()).isAir();
        Family family = familyOf(state);

        // A family block with anything but air above does nothing and leaves the event
        // unsuccessful. Success is set before the side check, so both sides agree, while only the
        // server edits the world.
        if (family != null) {
            if (!open) return;
            event.setSuccessful(true);
            if (level instanceof ServerLevel server) grow(server, server.random, pos, state, family);
            return;
        }

        // Vanilla moss: sometimes also puts up one or two of the biome's flowers nearby.
        if (state.is(Blocks.MOSS_BLOCK) && open && level instanceof ServerLevel server
                && server.random.nextInt(3) == 0) {
            // The bound draws a new number on every pass: the first pass always runs, and a second
            // runs when that draw gives 1, so one or two flowers with even odds. Each offset is
            // nextInt(5) - 2, from -2 to 2 on X and Z, and one block up.
            for (int i = 0; i < 1 + server.random.nextInt(2); i++) {
                BlockPos at = pos.offset(
                        server.random.nextInt(REACH * 2 - 1) - REACH + 1, 1,
                        server.random.nextInt(REACH * 2 - 1) - REACH + 1);
                biomeFlower(server, server.random, at);
            }
        }
    }

    /** Spread the ground block over nearby dirt, then plant on the patches of its family. */
    private static void grow(ServerLevel level, RandomSource random, BlockPos centre, BlockState ground, Family family) {
        // One mutable position is moved through every cell of both passes.
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();

        // Spread, less likely the farther from the centre: exposed dirt becomes the ground block,
        // and algae moss also turns rock into its algae form.
        for (int dx = -REACH; dx <= REACH; dx++) {
            for (int dz = -REACH; dz <= REACH; dz++) {
                for (int dy = -2; dy <= 2; dy++) {
                    double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    // A cell is kept when nextFloat() is at most 0.8 - 0.13 * distance: 0.8 at the
                    // centre, 0.67 one block out, and about 0.19 at a far corner (distance
                    // sqrt(22) ≈ 4.69).
                    if (random.nextFloat() > 0.8F - distance * 0.13F) continue;
                    at.set(centre.getX() + dx, centre.getY() + dy, centre.getZ() + dz);
                    BlockState here = level.getBlockState(at);
                    boolean exposed = level.getBlockState(at.above()).isAir();
                    if (exposed && isDirt(here)) {
                        // Exposed dirt takes the default state of the clicked block itself, so
                        // bone meal on ICY_ALGAE_MOSS_BLOCK spreads that same block.
                        level.setBlock(at, ground.getBlock().defaultBlockState(), Block.UPDATE_ALL);
                    } else if (family == Family.ALGAE) {
                        // For algae, buried dirt and any rock in the table convert even without
                        // air above; exposed dirt has already taken the branch above.
                        Supplier<Block> kind = algaeKinds().get(here.getBlock());
                        if (kind != null) level.setBlock(at, kind.get().defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
        }

        // Dress the new moss.
        for (int dx = -REACH; dx <= REACH; dx++) {
            for (int dz = -REACH; dz <= REACH; dz++) {
                for (int dy = -1; dy <= 1; dy++) {
                    at.set(centre.getX() + dx, centre.getY() + dy, centre.getZ() + dz);
                    // This pass runs after the spread, so freshly converted blocks are dressed in
                    // the same use. Matching by family means any moss or grass of that family can
                    // get a plant, each with a 45% chance and only under air.
                    if (familyOf(level.getBlockState(at)) != family) continue;
                    if (random.nextFloat() > 0.45F) continue;
                    BlockPos above = at.above();
                    if (level.getBlockState(above).isAir()) plant(level, random, above, family);
                }
            }
        }
    }

    /**
     * Grass, podzol and mycelium count as dirt for spreading, though only plain, coarse and rooted
     * dirt have algae forms in the table.
     */
    private static boolean isDirt(BlockState state) {
        return state.is(Blocks.DIRT) || state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.COARSE_DIRT)
                || state.is(Blocks.ROOTED_DIRT) || state.is(Blocks.PODZOL) || state.is(Blocks.MYCELIUM);
    }

    private static void plant(ServerLevel level, RandomSource random, BlockPos at, Family family) {
        // One roll picks everything. Below 0.12 it gives a flower; above that come the family's
        // thresholds. For ALGAE, 0.12 to 0.4 gives carpet, 0.4 to 0.9 short grass and the rest
        // tall grass; FROZEN snow gets one or two layers.
        float roll = random.nextFloat();

        // Sometimes a flower: one of the biome's, else the family's own.
        if (roll < 0.12F) {
            // The family's own flower is placed only when biomeFlower reports nothing placed.
            if (!biomeFlower(level, random, at)) {
                place(level, at, ownFlower(family));
            }
            return;
        }

        BlockState state = switch (family) {
            case ALGAE -> roll < 0.4F ? ModBlocks.ALGAE_MOSS_CARPET.get().defaultBlockState()
                    : roll < 0.9F ? Blocks.SHORT_GRASS.defaultBlockState() : Blocks.TALL_GRASS.defaultBlockState();
            case ASHEN -> roll < 0.5F ? ModBlocks.ASH_MOSS_CARPET.get().defaultBlockState()
                    : roll < 0.9F ? Blocks.SHORT_GRASS.defaultBlockState() : Blocks.DEAD_BUSH.defaultBlockState();
            case FROZEN -> roll < 0.55F
                    ? Blocks.SNOW.defaultBlockState().setValue(SnowLayerBlock.LAYERS, 1 + random.nextInt(2))
                    : roll < 0.9F ? Blocks.SHORT_GRASS.defaultBlockState() : Blocks.FERN.defaultBlockState();
        };
        place(level, at, state);
    }

    private static BlockState ownFlower(Family family) {
        return switch (family) {
            case ALGAE -> ModBlocks.TIDEBLOOM.get().defaultBlockState();
            case ASHEN -> ModBlocks.EMBERTHORN.get().defaultBlockState();
            case FROZEN -> ModBlocks.FROSTPETAL.get().defaultBlockState();
        };
    }

    private static void place(ServerLevel level, BlockPos at, BlockState state) {
        // A state that can't survive at this spot is dropped with no placement, so a dressed cell
        // may stay empty.
        if (!state.canSurvive(level, at)) return;
        if (state.getBlock() instanceof DoublePlantBlock) {
            // Two blocks tall: only placed if the block above is empty too.
            if (level.isEmptyBlock(at.above())) DoublePlantBlock.placeAt(level, state, at, Block.UPDATE_ALL);
        } else {
            // UPDATE_ALL both notifies neighbours and sends the change to clients.
            level.setBlock(at, state, Block.UPDATE_ALL);
        }
    }

    /** Place one of the biome's own flower patches here; false if there was none to place. */
    private static boolean biomeFlower(ServerLevel level, RandomSource random, BlockPos at) {
        // Uses the biome at the planting spot and picks one of its flower features with equal
        // odds. A random-patch config has its inner placed feature run through the chunk
        // generator; any other config counts as nothing placed.
        Holder<Biome> biome = level.getBiome(at);
        List<ConfiguredFeature<?, ?>> flowers = biome.value().getGenerationSettings().getFlowerFeatures();
        if (flowers.isEmpty()) return false;
        ConfiguredFeature<?, ?> flower = flowers.get(random.nextInt(flowers.size()));
        if (flower.config() instanceof RandomPatchConfiguration patch) {
            return patch.feature().value().place(level, level.getChunkSource().getGenerator(), random, at);
        }
        return false;
    }

    /** The blocks algae moss turns into their algae forms, built once on first use. */
    private static Map<Block, Supplier<Block>> algaeKinds() {
        // Built on the first call rather than when the class loads, so ModBlocks entries and
        // registry names are read only once bone meal is used.
        if (algaeKinds != null) return algaeKinds;
        Map<Block, Supplier<Block>> kinds = new HashMap<>();
        kinds.put(Blocks.STONE, ModBlocks.ALGAE_STONE);
        kinds.put(Blocks.DEEPSLATE, ModBlocks.ALGAE_DEEPSLATE);
        kinds.put(Blocks.COBBLED_DEEPSLATE, ModBlocks.ALGAE_DEEPSLATE);
        kinds.put(Blocks.COBBLESTONE, ModBlocks.ALGAE_MOSSY_COBBLESTONE);
        kinds.put(Blocks.MOSSY_COBBLESTONE, ModBlocks.ALGAE_MOSSY_COBBLESTONE);
        kinds.put(Blocks.GRAVEL, ModBlocks.ALGAE_GRAVEL);
        kinds.put(Blocks.SAND, ModBlocks.ALGAE_SAND);
        kinds.put(Blocks.DIRT, ModBlocks.ALGAE_SOIL);
        kinds.put(Blocks.COARSE_DIRT, ModBlocks.ALGAE_SOIL);
        kinds.put(Blocks.ROOTED_DIRT, ModBlocks.ALGAE_SOIL);
        // These rocks are looked up by registry name; the mod's mossy form, where registered,
        // turns into the same algae block.
        for (String rock : new String[]{"andesite", "diorite", "calcite", "tuff"}) {
            // A bare path parses into the minecraft namespace, so "tuff" names the vanilla tuff
            // block.
            Block vanilla = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(rock));
            Block algae = BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("berksheepmod", "algae_" + rock));
            Block mossy = BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("berksheepmod", "mossy_" + rock));
            if (vanilla != null && algae != null) {
                kinds.put(vanilla, () -> algae);
                // A mossy lookup that yields air is left out of the table.
                if (mossy != null && mossy != Blocks.AIR) kinds.put(mossy, () -> algae);
            }
        }
        kinds.put(ModBlocks.MOSSY_STONE.get(), ModBlocks.ALGAE_STONE);
        // The field is set only after the map is filled.
        algaeKinds = kinds;
        return kinds;
    }

}
