/*
 * Integration tests that run the mod's world generation features, dimension reset, portal travel,
 * client fog and natural spawning against a running server, then read the resulting blocks,
 * entities and game rules back. The helpers build the scenery: fresh() gives each scene its own
 * unused chunk corner, sea() lays water over stone in the mod's dimension, place() runs a feature
 * with a fixed seed, and the two count() overloads tally matching blocks. The tests share one
 * loader and server, so blocks and entities they leave behind stay in the world. Several tests
 * restart the server, and the spawn tests remove their player and discard their mobs before
 * returning.
 */
package net.lorrotix.berksheeplesson.worldgen;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.UUID;
import net.lorrotix.berksheeplesson.ModFixture;
import net.lorrotix.berksheeplesson.Item.ModItems;
import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.lorrotix.berksheeplesson.util.ModConfig;
import net.lorrotix.berksheeplesson.weather.ThunderdrumCannonBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.lorrotix.berksheeplesson.util.ModTags;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

class WorldgenJobsTest {
    /**
     * Static and shared by the whole class, so every test here works on the same server and sees
     * what earlier tests built unless it builds in its own chunk.
     */
    static final StandInLoader L = ModFixture.loader();
    /**
     * Incremented by fresh() and never reset, so successive corners never repeat within a run.
     */
    static int next = 0;

    /**
     * The overworld. The sea() comment calls it flat with its sea at the bottom, so scenes that
     * need a sea are built in dimension() instead.
     */
    static ServerLevel level() { return L.server().overworld(); }

    /** The corner of a fresh chunk. */
    static BlockPos fresh() { next++; return new BlockPos(6400 + next * 64, 0, -6400); }

    /**
     * Passes no configured-feature holder and seed 7, so a feature's random choices repeat from
     * run to run. The boolean is what the feature's place reports, which the tests read as whether
     * it built anything.
     */
    static boolean place(ServerLevel level, Feature<NoneFeatureConfiguration> feature, BlockPos origin) {
        return feature.place(new FeaturePlaceContext<>(Optional.empty(), level, level.getChunkSource().getGenerator(),
                RandomSource.create(7), origin, NoneFeatureConfiguration.INSTANCE));
    }

    /**
     * The y0 and y1 heights are offsets from corner's own y, not absolute heights. Example: with
     * corner at y 0 and y0 = y1 = sea - 8, a single 16x16 layer of 256 positions is scanned.
     */
    static int count(ServerLevel level, BlockPos corner, int y0, int y1, net.minecraft.world.level.block.Block block) {
        int n = 0;
        // betweenClosed includes both ends, so offsets 0 to 15 cover the chunk's 16 columns.
        for (BlockPos p : BlockPos.betweenClosed(corner.offset(0, y0, 0), corner.offset(15, y1, 15))) {
            if (level.getBlockState(p).is(block)) n++;
        }
        return n;
    }

    /** A 16x16 sea over stone in the mod's dimension (the overworld is flat, its sea at the bottom), its floor
     * {@code depth} blocks below sea level, open air above it. */
    static void sea(BlockPos corner, int depth) {
        // The sea level is read from the mod's dimension, and the blocks are also set there, not
        // in level().
        int sea = dimension().getSeaLevel();
        // With a sea level of 63 and depth 8, the range runs from y 54 to 127. Only y 54 is stone,
        // 55 to 62 are water (8 layers), and 63 upward is air.
        for (BlockPos p : BlockPos.betweenClosed(corner.offset(0, sea - depth - 1, 0), corner.offset(15, sea + 64, 15))) {
            // Flag 2 sends the change to clients without neighbour updates, so the water is placed
            // as still blocks and nothing reacts to the new stone.
            dimension().setBlock(p, p.getY() < sea - depth ? Blocks.STONE.defaultBlockState() : p.getY() < sea ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState(), 2);
        }
    }

    /** Mobs of the category outside the box go: the sea the player's own chunks hold fills the category's cap. */
    static void clearOutside(net.minecraft.world.entity.MobCategory category, net.minecraft.world.phys.AABB keep) {
        // Every entity in the mod's dimension is checked by its type's category. Those inside keep
        // stay for the test to find, and the rest are discarded.
        for (var e : dimension().getAllEntities()) if (e.getType().getCategory() == category && !keep.contains(e.position())) e.discard();
    }

    @Test
    void whirlpoolVentPlacedOnDeepSeaFloorOnly() {
        BlockPos deep = fresh();
        sea(deep, 8);
        // Floor depth 8 is deep enough for the vent, and the count below must find exactly one
        // vent on the single layer at sea - 8.
        assertTrue(place(dimension(), ModFeatures.WHIRLPOOL_VENT.get(), deep));
        int sea = dimension().getSeaLevel();
        assertEquals(1, count(dimension(), deep, sea - 8, sea - 8, ModBlocks.WILD_WHIRLPOOL_GENERATOR.get()), "one vent on the floor");
        // At depth 3 the same feature must refuse, so nothing is built on a shallow floor.
        BlockPos shallow = fresh();
        sea(shallow, 3);
        assertFalse(place(dimension(), ModFeatures.WHIRLPOOL_VENT.get(), shallow));
        // The scan runs from two layers below the shallow floor (sea - 3) up to the surface, so a
        // vent anywhere in that column range would be counted.
        assertEquals(0, count(dimension(), shallow, sea - 5, sea, ModBlocks.WILD_WHIRLPOOL_GENERATOR.get()));
    }

    @Test
    void stormCannonSetIntoRockFaceFacingOpenAir() {
        BlockPos corner = fresh();
        // Four blocks above the overworld's sea level, the height at which the wall's lower layer
        // and the cannon are checked.
        int y = level().getSeaLevel() + 4;
        // a rock wall two blocks thick running past the chunk along z, open air only to its east
        for (int z = -8; z < 24; z++) {
            // A one-block stone line three blocks west of the wall, at height y only.
            level().setBlock(corner.offset(-3, y, z), Blocks.STONE.defaultBlockState(), 2);
            for (int dy = 0; dy <= 1; dy++) {
                // The wall takes x offsets 0 and 1 at heights y and y + 1. z runs from -8 to 23,
                // past both edges of the chunk's 0 to 15.
                level().setBlock(corner.offset(0, y + dy, z), Blocks.STONE.defaultBlockState(), 2);
                level().setBlock(corner.offset(1, y + dy, z), Blocks.STONE.defaultBlockState(), 2);
            }
        }
        assertTrue(place(level(), ModFeatures.STORM_CANNON.get(), corner));
        // Exactly one cannon must appear, and it must be on the wall's lower layer.
        assertEquals(1, count(level(), corner, y, y, ModBlocks.WILD_THUNDERDRUM_CANNON.get()));
        // The scan is limited to the wall's two columns at height y. The cannon must sit at x
        // offset 1, the east face with rock at offset 0 behind it, facing EAST into the open air.
        for (BlockPos p : BlockPos.betweenClosed(corner.offset(0, y, 0), corner.offset(1, y, 15))) {
            if (level().getBlockState(p).is(ModBlocks.WILD_THUNDERDRUM_CANNON.get())) {
                assertEquals(1, p.getX() - corner.getX(), "the face block, rock behind it");
                assertEquals(Direction.EAST, level().getBlockState(p).getValue(ThunderdrumCannonBlock.FACING));
            }
        }
        // A new corner has no wall, so the feature must report that it placed nothing.
        assertFalse(place(level(), ModFeatures.STORM_CANNON.get(), fresh()), "no rock face, no cannon");
    }

    @Test
    void resetWandArmsAndCancelsAndTheWipeRunsOnNextStart() throws Exception {
        ServerPlayer p = new ServerPlayer(L.server(), level(), new GameProfile(UUID.randomUUID(), "keeper"), ClientInformation.createDefault());
        p.setPos(new Vec3(0, 80, 0));
        L.server().getPlayerList().placeNewPlayer(p);
        ItemStack wand = new ItemStack(ModItems.DIMENSION_RESET_WAND.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, wand);
        // The marker is a file in the world's root folder. Its presence is what the wand arms and
        // what the next start acts on.
        Path marker = L.server().getWorldPath(LevelResource.ROOT).resolve("berksheepmod-reset-dimension");
        // The wand is used three times, and each use adds one requirement: first as placed, then
        // in creative mode, then in creative mode as an operator. Only the third use may create
        // the marker.
        p.gameMode.useItem(p, level(), p.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertFalse(Files.exists(marker), "survival players cannot arm it");
        // The refusal is read from the player's most recent received message, which must contain
        // creative_only.
        assertTrue(p.receivedMessages().get(p.receivedMessages().size() - 1).toString().contains("creative_only"));
        L.runCommand("gamemode creative keeper");
        p.gameMode.useItem(p, level(), p.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertFalse(Files.exists(marker), "a creative player who is no operator cannot arm it");
        L.runCommand("op keeper");
        p.gameMode.useItem(p, level(), p.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertTrue(Files.exists(marker));
        // A second use by the same operator removes the marker again.
        p.gameMode.useItem(p, level(), p.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertFalse(Files.exists(marker), "a second use cancels");
        // A third use arms the wand again, so the restart below finds the marker.
        p.gameMode.useItem(p, level(), p.getMainHandItem(), InteractionHand.MAIN_HAND);
        // Both gold blocks share one far column, one in each level, so a wipe of the dimension
        // cannot touch the overworld's copy.
        BlockPos there = new BlockPos(40000, 200, 40000), here = new BlockPos(40000, 100, 40000);
        dimension().setBlock(there, Blocks.GOLD_BLOCK.defaultBlockState(), 2);
        level().setBlock(here, Blocks.GOLD_BLOCK.defaultBlockState(), 2);
        var kept = EntityType.SHEEP.create(level());
        kept.moveTo(Vec3.atBottomCenterOf(here.above()));
        level().addFreshEntity(kept);
        var gone = EntityType.SHEEP.create(dimension());
        gone.moveTo(Vec3.atBottomCenterOf(there.above()));
        dimension().addFreshEntity(gone);
        // The wipe is expected during this restart. Afterwards the marker, the dimension's block
        // and its sheep must be gone, while the overworld's block and sheep remain.
        restart();
        assertFalse(Files.exists(marker), "the wipe runs once and removes the marker");
        assertFalse(dimension().getBlockState(there).is(Blocks.GOLD_BLOCK), "the dimension was not made anew");
        assertNull(dimension().getEntity(gone.getUUID()), "the dimension's sheep outlived the reset");
        assertTrue(level().getBlockState(here).is(Blocks.GOLD_BLOCK), "the overworld was not kept");
        assertNotNull(level().getEntity(kept.getUUID()), "the overworld's sheep was not kept");
    }

    /** Stops the server (it saves its world) and starts it again on the same game folder. */
    static void restart() {
        // Stop comes first, so the world is saved. Whatever the tests read after start (marker,
        // config-driven game rule, blocks, entities) then comes from the saved folder.
        L.stopServer();
        L.startServer();
    }

    @Test
    void mistCloudRuleFollowsConfigOnlyWhenConfigChanged() {
        // The config is saved before the restart so the next start reads false.
        ModConfig.GENERATE_MIST_CLOUDS.set(false);
        ModConfig.GENERATE_MIST_CLOUDS.save();
        restart();
        assertFalse(L.server().getWorldData().getGameRules().getBoolean(MistClouds.RULE));
        assertFalse(MistClouds.generate(level()));
        // The in-game rule is set to true while the config stays false. After the restart the true
        // value must survive, because the config did not change.
        L.server().getWorldData().getGameRules().getRule(MistClouds.RULE).set(true, null);
        restart();
        assertTrue(L.server().getWorldData().getGameRules().getBoolean(MistClouds.RULE), "an in-game change holds while the config is unchanged");
        // Now the config changes to true while the rule is set to false. The restart must bring
        // the rule into line with the changed config.
        ModConfig.GENERATE_MIST_CLOUDS.set(true);
        ModConfig.GENERATE_MIST_CLOUDS.save();
        L.server().getWorldData().getGameRules().getRule(MistClouds.RULE).set(false, null);
        restart();
        assertTrue(L.server().getWorldData().getGameRules().getBoolean(MistClouds.RULE));
    }

    @Test
    void kelpReachingTheSurfaceIsSealed() {
        BlockPos corner = fresh();
        sea(corner, 12);
        // A lily pad is given as the sealing block, so a kelp column that reaches the top ends in
        // a pad.
        var config = new SeaPlantFeatures.KelpConfig(Blocks.KELP, Blocks.KELP_PLANT, Optional.of(Blocks.LILY_PAD.defaultBlockState()), 1.0F);
        // Seed 3 with a 12-deep sea from sea(). The assertions below expect at least one column to
        // reach the surface.
        assertTrue(ModFeatures.SEA_KELP.get().place(new FeaturePlaceContext<>(Optional.empty(), dimension(), dimension().getChunkSource().getGenerator(),
                RandomSource.create(3), corner, config)));
        int sea = dimension().getChunkSource().getGenerator().getSeaLevel();
        // The corner from fresh() is at y 0, so corner.above(sea - 1) is the top layer that sea()
        // filled with water, where the pad must stand.
        assertTrue(dimension().getBlockState(corner.above(sea - 1)).is(Blocks.LILY_PAD), "a full-reach column is sealed at the surface");
        // Directly under the pad, the kelp's AGE must be 25, the kelp block's highest age.
        assertEquals(25, dimension().getBlockState(corner.above(sea - 2)).getValue(net.minecraft.world.level.block.KelpBlock.AGE));
    }

    @Test
    void superStormCloudNearBuildLimitIsLoweredNotFlattened() {
        // The corner sits 20 below the build limit, too close for the 12 given to ConstantInt.of,
        // so the feature must move the cloud down.
        BlockPos corner = fresh().above(level().getMaxBuildHeight() - 20);
        var config = new MistCloudFeature.Config(ModBlocks.STORM_CLOUD.get(), net.minecraft.util.valueproviders.ConstantInt.of(12), 0, 0, 1.0F, 36, 3.0F);
        assertTrue(ModFeatures.MIST_CLOUD.get().place(new FeaturePlaceContext<>(Optional.empty(), level(), level().getChunkSource().getGenerator(),
                RandomSource.create(5), corner, config)));
        // top is the highest buildable y. highest starts at the minimum build height as a
        // none-found mark and is raised to the highest cloud block seen.
        int top = level().getMaxBuildHeight() - 1, highest = level().getMinBuildHeight();
        // The scan covers 32 blocks west and north to 48 east and south of the corner, across the
        // top 121 layers.
        for (BlockPos p : BlockPos.betweenClosed(corner.getX() - 32, top - 120, corner.getZ() - 32, corner.getX() + 48, top, corner.getZ() + 48)) {
            if (level().getBlockState(p).is(ModBlocks.STORM_CLOUD.get())) highest = Math.max(highest, p.getY());
        }
        assertTrue(highest > level().getMinBuildHeight(), "the cloud was built");
        // The cloud's highest block must be at least five below top, so the cloud was lowered as a
        // whole rather than cut off at the limit.
        assertTrue(highest < top - 4, "the whole cloud is lowered below the limit, not cut flat at it: top " + highest);
    }

    @Test
    void seaWallBuiltChunkByChunkMatchesTheWholeBox() {
        int sea = dimension().getSeaLevel();
        BlockPos c = fresh();
        int x = c.getX(), z = c.getZ();
        // a tall wall far from chunk x+64 and a low one crossing it, points a step (4) apart
        java.util.function.BiFunction<Integer, Integer, java.util.List<double[]>> points = (from, to) -> {
            java.util.List<double[]> out = new java.util.ArrayList<>();
            // Points are spaced 4 apart along x at z + 8. The third value of each point is sea -
            // 10.
            for (int px = from; px <= to; px += 4) out.add(new double[] {x + px, z + 8, sea - 10});
            return out;
        };
        // The tall line runs from x - 60 to x - 10, which ends 74 blocks west of the checked chunk
        // at x + 64 to x + 79.
        var tall = new SeaWallPiece.Line(points.apply(-60, -10), 4, 90, 0, true);
        // The low line runs from x + 40 to x + 104 and passes through the checked chunk.
        var low = new SeaWallPiece.Line(points.apply(40, 104), 5, 30, 0, true);
        SeaWallPiece piece = new SeaWallPiece(java.util.List.of(tall, low), sea, "algae", 42L);
        var box = piece.getBoundingBox();
        // This box is the checked chunk's column over the piece's full height, the same region
        // that read() collects.
        var chunk = new net.minecraft.world.level.levelgen.structure.BoundingBox(x + 64, box.minY(), z, x + 79, box.maxY(), z + 15);
        // read() records block states in betweenClosed's fixed order, so two readings of the same
        // region can be compared as lists.
        java.util.function.Supplier<java.util.List<String>> read = () -> {
            java.util.List<String> out = new java.util.ArrayList<>();
            for (BlockPos p : BlockPos.betweenClosed(x + 64, box.minY(), z, x + 79, box.maxY(), z + 15)) out.add(dimension().getBlockState(p).toString());
            return out;
        };
        // built in the mod's dimension (the overworld's sea lies at its bottom), in open air
        for (BlockPos p : BlockPos.betweenClosed(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ())) dimension().setBlock(p, Blocks.AIR.defaultBlockState(), 2);
        // First pass clipped to the one chunk box, as chunk-by-chunk generation clips a piece. No
        // structure manager is passed.
        piece.postProcess(dimension(), null, dimension().getChunkSource().getGenerator(), RandomSource.create(1), chunk, new net.minecraft.world.level.ChunkPos(chunk.getCenter()), chunk.getCenter());
        var alone = read.get();
        // Only the checked chunk is cleared before the second pass. Blocks the first pass could
        // have put elsewhere are outside the comparison.
        for (BlockPos p : BlockPos.betweenClosed(x + 64, box.minY(), z, x + 79, box.maxY(), z + 15)) dimension().setBlock(p, Blocks.AIR.defaultBlockState(), 2);
        // Second pass uses the piece's whole bounding box with the same seed 1. The chunk's blocks
        // must come out identical to the clipped pass.
        piece.postProcess(dimension(), null, dimension().getChunkSource().getGenerator(), RandomSource.create(1), box, new net.minecraft.world.level.ChunkPos(chunk.getCenter()), chunk.getCenter());
        // This check keeps the equality below from passing trivially on two all-air readings.
        assertTrue(alone.stream().anyMatch(s -> !s.contains("air")), "the low wall crosses the chunk");
        assertEquals(alone, read.get());
    }

    /**
     * The mod's dimension, fetched from the server each call, so it is the live level after a
     * restart.
     */
    static ServerLevel dimension() { return L.server().getLevel(ModDimensions.LEVEL); }

    /** The nearest column of the mod's dimension whose biome is the named one. */
    static BlockPos find(String biome) {
        ServerLevel dim = dimension();
        // Arguments are x 0, y 62, z 0, a 4096-block radius and a 32-block sampling step, and true
        // asks for the closest match. The biome is named by its path under the berksheepmod
        // namespace.
        var found = dim.getChunkSource().getGenerator().getBiomeSource().findBiomeHorizontal(0, 62, 0, 4096, 32,
                b -> b.is(ResourceKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("berksheepmod", biome))),
                dim.random, true, dim.getChunkSource().randomState().sampler());
        // The search returns null when no matching column lies in range, so a missing biome fails
        // here with its name.
        assertNotNull(found, biome + " lies within 4096 blocks");
        // getFirst is the found column's position. Its y is the fixed sampling height rather than
        // the ground.
        return found.getFirst();
    }

    /**
     * Unlike the corner-based count, y0 and y1 here are absolute heights, and the area is the
     * chunk's full 16x16 span.
     */
    static int count(ServerLevel level, ChunkPos chunk, int y0, int y1, java.util.function.Predicate<net.minecraft.world.level.block.state.BlockState> test) {
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(chunk.getMinBlockX(), y0, chunk.getMinBlockZ(), chunk.getMaxBlockX(), y1, chunk.getMaxBlockZ())) {
            if (test.test(level.getBlockState(p))) n++;
        }
        return n;
    }

    @Test
    void algaePortalLitInTheOverworldTakesAPlayerToTheDimensionAndBack() {
        BlockPos base = fresh().above(70);
        var frame = ModBlocks.ALGAE_MOSS_BLOCK.get().defaultBlockState();
        // The frame's bottom and top rows run x 0 to 3 at heights 0 and 4, and its sides stand at
        // x 0 and 3 for heights 1 to 3. That leaves an opening 2 wide and 3 high at x 1 to 2.
        for (int i = 0; i <= 3; i++) {
            level().setBlockAndUpdate(base.offset(i, 0, 0), frame);
            level().setBlockAndUpdate(base.offset(i, 4, 0), frame);
        }
        for (int up = 1; up <= 3; up++) {
            level().setBlockAndUpdate(base.offset(0, up, 0), frame);
            level().setBlockAndUpdate(base.offset(3, up, 0), frame);
        }
        // Lighting from a position inside the opening must open exactly one portal.
        assertEquals(1, DimensionTravel.openPortalsNear(level(), base.offset(1, 1, 0)));
        L.tick(2);
        ServerPlayer p = new ServerPlayer(L.server(), level(), new GameProfile(UUID.randomUUID(), "traveller"), ClientInformation.createDefault());
        // The player starts inside the lit opening, at its lower west block.
        p.setPos(Vec3.atBottomCenterOf(base.offset(1, 1, 0)));
        L.server().getPlayerList().placeNewPlayer(p);
        // After 39 ticks the player must still be in the overworld, and two more ticks (41 in all)
        // must have moved them. Together these checks bracket a 40-tick wait.
        L.tick(39);
        assertSame(level(), p.level(), "a player waits 40 ticks in the portal");
        L.tick(2);
        assertSame(dimension(), p.level(), "the portal leads to the mod's dimension");
        assertTrue(p.level().getBlockState(p.blockPosition()).is(ModBlocks.ALGAE_PORTAL.get()), "the player arrives in a portal built there");
        // The arrival biome must not be in the berksheepmod namespace, so the destination lies in
        // one of the dimension's non-mod biomes.
        assertFalse(p.level().getBiome(p.blockPosition()).unwrapKey().orElseThrow().location().getNamespace().equals("berksheepmod"),
                "on the nearest island of an overworld land biome");
        // With the cooldown cleared, the arrival portal can send the player straight back.
        p.setPortalCooldown(0);
        // Ticks up to 60 times and stops as soon as the player is back in the overworld.
        for (int i = 0; i < 60 && p.level() != level(); i++) L.tick(1);
        assertSame(level(), p.level(), "the returned portal leads back to the overworld");
        assertTrue(level().getBlockState(p.blockPosition()).is(ModBlocks.ALGAE_PORTAL.get()));
    }

    @Test
    void theClientsFogThickensInAFoggyBiomeOfTheDimensionItsPlayerWentTo() {
        BlockPos foggy = find("new_dimension_gray_sea_stacks");
        // The player belongs to the running client, so the test can read that client's rendered
        // fog.
        ServerPlayer dev = L.client().serverPlayer();
        var mc = L.client().minecraft();
        dev.teleportTo(dimension(), foggy.getX() + 0.5, dimension().getSeaLevel() + 2, foggy.getZ() + 0.5, 0, 0);
        // Sixty ticks let the client follow the player into the new level and draw frames there.
        L.tick(60);
        assertEquals(dimension().dimension(), mc.level.dimension(), "the client's level is not of the player's dimension");
        float fogEnd = com.mojang.blaze3d.systems.RenderSystem.getShaderFogEnd();
        // The fog end must be positive and shorter than the render distance. That means fog was
        // drawn nearer than the view limit.
        assertTrue(fogEnd > 0 && fogEnd < mc.gameRenderer.getRenderDistance(), "the frame drew no fog (" + fogEnd + ") in " + mc.level.getBiome(dev.blockPosition()));
        // Moving the player back leaves later tests with the client's player in the overworld.
        dev.teleportTo(level(), 0.5, -60, 0.5, 0, 0); // back on the overworld's grass
        L.tick(1);
    }

    @Test
    void aGeneratedChunkOfTheDimensionHoldsWhatItsBiomesFeaturesPlace() {
        ChunkPos chunk = new ChunkPos(find("new_dimension_sea_stacks"));
        ServerLevel dim = dimension();
        // Asking the level for the chunk loads it fully, generating it if needed, so its features
        // are placed before the counts.
        dim.getChunk(chunk.x, chunk.z);
        // The chunk's middle column at sea - 1 must carry the ALGAE_RINGS biome tag, so the checks
        // below test that biome's features.
        assertTrue(dim.getBiome(chunk.getMiddleBlockPosition(dim.getSeaLevel() - 1)).is(ModTags.Biomes.ALGAE_RINGS));
        int sea = dim.getSeaLevel();
        assertTrue(count(dim, chunk, dim.getMinBuildHeight(), sea, s -> s.is(ModBlocks.ALGAE_KELP.get()) || s.is(ModBlocks.ALGAE_KELP_PLANT.get())) > 0, "its kelp");
        assertTrue(count(dim, chunk, dim.getMinBuildHeight(), sea, s -> s.is(ModBlocks.ALGAE_SEAGRASS.get()) || s.is(ModBlocks.ALGAE_TALL_SEAGRASS.get())) > 0, "its seagrass");
        // The mist cloud is looked for from 20 above sea level to the top of the world.
        assertTrue(count(dim, chunk, sea + 20, dim.getMaxBuildHeight() - 1, s -> s.is(ModBlocks.CHARGED_MIST.get())) > 0, "its mist cloud");
        // Ice kelp must be absent, because it belongs to a different biome's features.
        assertEquals(0, count(dim, chunk, dim.getMinBuildHeight(), sea, s -> s.is(ModBlocks.ICE_KELP.get())), "no feature of another biome");
    }

    @Test
    void aSeaStructureIsStartedByItsSetWhereItsBiomesAre() {
        ServerLevel dim = dimension();
        var structures = dim.registryAccess().registryOrThrow(Registries.STRUCTURE);
        var arch = structures.getHolderOrThrow(ResourceKey.create(Registries.STRUCTURE, ResourceLocation.fromNamespaceAndPath("berksheepmod", "large_arch")));
        var set = dim.registryAccess().registryOrThrow(Registries.STRUCTURE_SET)
                .get(ResourceLocation.fromNamespaceAndPath("berksheepmod", "large_archs"));
        // Chunks from -48 to 47 on both axes, a 96 by 96 chunk area around the origin.
        for (int x = -48; x < 48; x++) {
            for (int z = -48; z < 48; z++) {
                // Skips chunks the set's placement does not pick, so chunks are generated only
                // where a start is possible.
                if (!set.placement().isStructureChunk(dim.structureState(), x, z)) continue;
                var start = dim.getChunk(x, z).getStartForStructure(arch.value());
                // A picked chunk can still hold no start, for example when its biome is not
                // allowed, so the search goes on.
                if (start == null) continue;
                ChunkPos chunk = new ChunkPos(x, z);
                // The first start found must lie in one of the arch's allowed biomes, checked at
                // the chunk's middle column.
                assertTrue(arch.value().biomes().contains(dim.getBiome(chunk.getMiddleBlockPosition(dim.getSeaLevel() - 1))));
                assertTrue(count(dim, chunk, dim.getSeaLevel() + 1, dim.getMaxBuildHeight() - 1,
                        s -> s.is(Blocks.DEEPSLATE) || s.is(Blocks.TUFF) || s.is(ModBlocks.ALGAE_MOSS_BLOCK.get())) > 0, "the arch's rock stands above the sea");
                // One verified start is enough. The method returns before the fail below.
                return;
            }
        }
        fail("no large arch started near the centre");
    }

    @Test
    void graveyardSkeletonsPassPlacementOnlyInTheGraveyard() {
        ServerLevel dim = dimension();
        BlockPos graveyard = find("new_dimension_dragon_graveyard");
        BlockPos ground = dim.getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, graveyard);
        // The placement check is posted on the event bus and its result is read back. A skeleton
        // on the graveyard's surface must get SUCCEED.
        var check = NeoForge.EVENT_BUS.post(new MobSpawnEvent.SpawnPlacementCheck(EntityType.SKELETON, dim, MobSpawnType.NATURAL, ground));
        assertEquals(MobSpawnEvent.SpawnPlacementCheck.Result.SUCCEED, check.getResult());
        BlockPos sea = find("new_dimension_sea_stacks");
        var elsewhere = NeoForge.EVENT_BUS.post(new MobSpawnEvent.SpawnPlacementCheck(EntityType.SKELETON, dim, MobSpawnType.NATURAL,
                dim.getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, sea)));
        // At the sea stacks the result must stay DEFAULT, which leaves the usual placement rules
        // in charge there.
        assertEquals(MobSpawnEvent.SpawnPlacementCheck.Result.DEFAULT, elsewhere.getResult());
    }

    @Test
    void aSkeletonSpawnedNaturallyInTheGraveyardStandsOnTheGroundAndWearsAWornHelmet() {
        ServerLevel dim = dimension();
        BlockPos found = find("new_dimension_dragon_graveyard");
        // Masking with ~15 rounds x and z down to the chunk's corner, including negatives. For
        // example, 37 gives 32 and -5 gives -16.
        BlockPos corner = new BlockPos(found.getX() & ~15, dim.getMinBuildHeight() + 1, found.getZ() & ~15);
        // a stone floor at the bottom of the world and a stone roof ten above, air between and over it: the spawner's random height finds both
        for (BlockPos p : BlockPos.betweenClosed(corner, corner.offset(15, dim.getMaxBuildHeight() - corner.getY() - 1, 15)))
            dim.setBlock(p, p.getY() == corner.getY() || p.getY() == corner.getY() + 10 ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState(), 2);
        // The player stands 40 blocks up in the cleared column, on the one stone block set beneath
        // them.
        BlockPos stand = corner.offset(8, 40, 8);
        dim.setBlock(stand.below(), Blocks.STONE.defaultBlockState(), 2);
        ServerPlayer p = new ServerPlayer(L.server(), dim, new GameProfile(UUID.randomUUID(), "gravedigger"), ClientInformation.createDefault());
        p.setPos(Vec3.atBottomCenterOf(stand));
        L.server().getPlayerList().placeNewPlayer(p);
        // The stage covers the whole chunk column from the floor to the build limit, so skeletons
        // on the floor or the roof are counted.
        var stage = new net.minecraft.world.phys.AABB(corner).expandTowards(16, dim.getMaxBuildHeight() - corner.getY(), 16);
        // Waits up to 200 ticks and stops at the first skeleton.
        for (int i = 0; i < 200 && dim.getEntitiesOfClass(net.minecraft.world.entity.monster.Skeleton.class, stage).isEmpty(); i++) L.tick(1);
        var skeletons = dim.getEntitiesOfClass(net.minecraft.world.entity.monster.Skeleton.class, stage);
        // The player is removed before the assertions, so a failure does not leave them in the
        // world for later tests.
        L.server().getPlayerList().remove(p);
        assertFalse(skeletons.isEmpty(), "no skeleton spawned in the graveyard");
        for (var skeleton : skeletons) {
            assertFalse(dim.getBlockState(skeleton.blockPosition().below()).isAir(), skeleton.position() + ": spawned in mid-air");
            ItemStack helm = skeleton.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.HEAD);
            assertTrue(helm.is(net.minecraft.world.item.Items.IRON_HELMET) || helm.is(net.minecraft.world.item.Items.CHAINMAIL_HELMET), skeleton + " wears " + helm);
            // The damage must equal three quarters of the maximum, with integer division. For a
            // maximum of 165, 495 / 4 truncates to 123.
            assertTrue(helm.getMaxDamage() > 0 && helm.getDamageValue() == helm.getMaxDamage() * 3 / 4, "not three quarters worn: " + helm.getDamageValue() + " of " + helm.getMaxDamage());
        }
        // Discards every mob left on the stage, not only the skeletons.
        for (var monster : dim.getEntitiesOfClass(net.minecraft.world.entity.Mob.class, stage)) monster.discard();
    }

    @Test
    void fishSpawnOfThemselvesInTheirSeaNearAPlayerOnlyUnderTheMobSpawningRule() {
        ServerLevel dim = dimension();
        BlockPos found = find("new_dimension_sea_stacks");
        BlockPos corner = new BlockPos(found.getX() & ~15, 0, found.getZ() & ~15);
        sea(corner, 12);
        // The player stands 48 blocks south of the chunk's corner on a stone block, outside the
        // 16-wide sea chunk.
        BlockPos stand = corner.offset(8, dim.getSeaLevel() + 4, 48);
        dim.setBlock(stand.below(), Blocks.STONE.defaultBlockState(), 2);
        ServerPlayer p = new ServerPlayer(L.server(), dim, new GameProfile(UUID.randomUUID(), "angler"), ClientInformation.createDefault());
        p.setPos(Vec3.atBottomCenterOf(stand));
        L.server().getPlayerList().placeNewPlayer(p);
        // Around the corner's single block, the box reaches 32 blocks out sideways and 64 up and
        // down.
        var fishes = new net.minecraft.world.phys.AABB(corner).inflate(32, 64, 32);
        var rule = dim.getGameRules().getRule(net.minecraft.world.level.GameRules.RULE_DOMOBSPAWNING);
        rule.set(false, null);
        // A hundred ticks with the rule off must produce no fish in the box.
        L.tick(100);
        assertTrue(dim.getEntitiesOfClass(net.lorrotix.berksheeplesson.entity.SeaFish.class, fishes).isEmpty(), "fish spawned with mob spawning off");
        rule.set(true, null);
        for (int i = 0; i < 400 && dim.getEntitiesOfClass(net.lorrotix.berksheeplesson.entity.SeaFish.class, fishes).isEmpty(); i++) {
            L.tick(1);
            // Each tick, water-ambient mobs outside the box are removed so the category's cap
            // stays open for the box.
            clearOutside(net.minecraft.world.entity.MobCategory.WATER_AMBIENT, fishes);
        }
        var spawned = dim.getEntitiesOfClass(net.lorrotix.berksheeplesson.entity.SeaFish.class, fishes);
        assertFalse(spawned.isEmpty(), "no fish spawned in their sea");
        for (var fish : spawned) {
            // Each fish must be in water and more than 24 blocks from the player.
            assertTrue(fish.isInWater() && fish.distanceTo(p) > 24, fish + " spawned out of water or too near the player");
            fish.discard();
        }
        L.server().getPlayerList().remove(p);
    }

    @Test
    void berkianSheepSpawnOfThemselvesOnAMeadowIslandsGroundNearAPlayer() {
        ServerLevel dim = dimension();
        BlockPos found = find("new_dimension_meadow");
        // The corner is one chunk west and north of the found chunk, at the minimum build height,
        // so the 48x48 square covers the found chunk and its eight neighbours.
        BlockPos corner = new BlockPos((found.getX() & ~15) - 16, dim.getMinBuildHeight(), (found.getZ() & ~15) - 16);
        // the island's own grass over the 3x3 chunks round it, at the bottom of the world with open air above, where
        // the spawner's random height finds it one time in three (cleared from the top, so no plant pops off)
        for (BlockPos column : BlockPos.betweenClosed(corner, corner.offset(47, 0, 47))) {
            // Clears each column from its surface height down to one above the corner's layer.
            for (int y = dim.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, column.getX(), column.getZ()); y > corner.getY(); y--)
                dim.setBlock(new BlockPos(column.getX(), y, column.getZ()), Blocks.AIR.defaultBlockState(), 2);
            // The grass goes on the lowest layer, which is the corner's own y.
            dim.setBlock(column, ModBlocks.ALGAE_GRASS_BLOCK.get().defaultBlockState(), 2);
        }
        // The player stands 40 blocks above the centre of the 3x3 area, on a single glass block.
        BlockPos stand = corner.offset(24, 40, 24);
        dim.setBlock(stand.below(), Blocks.GLASS.defaultBlockState(), 2);
        ServerPlayer p = new ServerPlayer(L.server(), dim, new GameProfile(UUID.randomUUID(), "shepherd"), ClientInformation.createDefault());
        p.setPos(Vec3.atBottomCenterOf(stand));
        L.server().getPlayerList().placeNewPlayer(p);
        // The stage is the 48x48 grass square and three blocks above it, where sheep standing on
        // the grass are found.
        var stage = new net.minecraft.world.phys.AABB(corner).expandTowards(48, 3, 48);
        // Creatures are tried every 400 ticks and a try lands a sheep on the stage about two times in five, so forty
        // tries miss all together about once in a billion runs. Chickens share the ground and the cap: they go.
        for (int i = 0; i < 40 * 400 && dim.getEntitiesOfClass(net.lorrotix.berksheeplesson.entity.BerkianSheep.class, stage).isEmpty(); i++) {
            L.tick(1);
            clearOutside(net.minecraft.world.entity.MobCategory.CREATURE, stage);
            dim.getEntitiesOfClass(net.lorrotix.berksheeplesson.entity.BerkianChicken.class, stage).forEach(net.minecraft.world.entity.Entity::discard);
        }
        var sheep = dim.getEntitiesOfClass(net.lorrotix.berksheeplesson.entity.BerkianSheep.class, stage);
        L.server().getPlayerList().remove(p);
        assertFalse(sheep.isEmpty(), "no Berkian sheep spawned on the meadow island's ground");
        sheep.forEach(net.minecraft.world.entity.Entity::discard);
    }

    @Test
    void boarsAreAddedToTheForestsTheirSpawnFileNamesByTag() {
        // Reads the vanilla forest biome from the server's registry, after the mod's biome changes
        // are applied.
        var forest = L.server().registryAccess().registryOrThrow(Registries.BIOME).getHolderOrThrow(net.minecraft.world.level.biome.Biomes.FOREST).value();
        assertTrue(forest.getMobSettings().getMobs(net.minecraft.world.entity.MobCategory.CREATURE).stream().anyMatch(s -> s.type == net.lorrotix.berksheeplesson.entity.ModEntities.BOAR.get()),
                "no boars in the forest: " + forest.getMobSettings().getMobs(net.minecraft.world.entity.MobCategory.CREATURE));
    }

    @Test
    void glowSquidSpawnInAGlowSquidSea() {
        ServerLevel dim = dimension();
        BlockPos found = find("new_dimension_deep_sea_stacks");
        BlockPos corner = new BlockPos(found.getX() & ~15, 0, found.getZ() & ~15);
        // The sea() comment puts this sea in the mod's dimension.
        sea(corner, 12); // too shallow for the game's own rule (33 below sea level): only the mod's rule lets them in
        BlockPos stand = corner.offset(8, dim.getSeaLevel() + 4, 48);
        dim.setBlock(stand.below(), Blocks.STONE.defaultBlockState(), 2);
        ServerPlayer p = new ServerPlayer(L.server(), dim, new GameProfile(UUID.randomUUID(), "squidder"), ClientInformation.createDefault());
        p.setPos(Vec3.atBottomCenterOf(stand));
        L.server().getPlayerList().placeNewPlayer(p);
        // The box spans from the sea floor's water layer at sea - 12 up 12 blocks to the surface,
        // over the chunk's 16x16 span.
        var box = new net.minecraft.world.phys.AABB(corner.above(dim.getSeaLevel() - 12)).expandTowards(16, 12, 16);
        for (int i = 0; i < 400 && dim.getEntitiesOfClass(net.minecraft.world.entity.GlowSquid.class, box).isEmpty(); i++) {
            L.tick(1);
            // UNDERGROUND_WATER_CREATURE is the category that glow squid use in the game, so
            // clearing it outside the box keeps the cap free.
            clearOutside(net.minecraft.world.entity.MobCategory.UNDERGROUND_WATER_CREATURE, box);
        }
        var squids = dim.getEntitiesOfClass(net.minecraft.world.entity.GlowSquid.class, box);
        // The player is removed before the assertion, so a failure still leaves the dimension
        // without them.
        L.server().getPlayerList().remove(p);
        assertFalse(squids.isEmpty(), "no glow squid spawned in its sea");
        squids.forEach(net.minecraft.world.entity.Entity::discard);
    }
}
