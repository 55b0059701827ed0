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
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import org.junit.jupiter.api.Test;

class WorldgenJobsTest {
    static final StandInLoader L = ModFixture.loader();
    static int next = 0;

    static ServerLevel level() { return L.server().overworld(); }

    /** The corner of a fresh chunk. */
    static BlockPos fresh() { next++; return new BlockPos(6400 + next * 64, 0, -6400); }

    static boolean place(Feature<NoneFeatureConfiguration> feature, BlockPos origin) {
        return feature.place(new FeaturePlaceContext<>(Optional.empty(), level(), level().getChunkSource().getGenerator(),
                RandomSource.create(7), origin, NoneFeatureConfiguration.INSTANCE));
    }

    static int count(BlockPos corner, int y0, int y1, net.minecraft.world.level.block.Block block) {
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(corner.offset(0, y0, 0), corner.offset(15, y1, 15))) {
            if (level().getBlockState(p).is(block)) n++;
        }
        return n;
    }

    /** A 16x16 sea over stone, its floor {@code depth} blocks below sea level. */
    static void sea(BlockPos corner, int depth) {
        int sea = level().getSeaLevel();
        for (BlockPos p : BlockPos.betweenClosed(corner.offset(0, sea - depth - 1, 0), corner.offset(15, sea - 1, 15))) {
            level().setBlock(p, p.getY() < sea - depth ? Blocks.STONE.defaultBlockState() : Blocks.WATER.defaultBlockState(), 2);
        }
    }

    @Test
    void whirlpoolVentPlacedOnDeepSeaFloorOnly() {
        BlockPos deep = fresh();
        sea(deep, 8);
        assertTrue(place(ModFeatures.WHIRLPOOL_VENT.get(), deep));
        int sea = level().getSeaLevel();
        assertEquals(1, count(deep, sea - 8, sea - 8, ModBlocks.WILD_WHIRLPOOL_GENERATOR.get()), "one vent on the floor");
        BlockPos shallow = fresh();
        sea(shallow, 3);
        assertFalse(place(ModFeatures.WHIRLPOOL_VENT.get(), shallow));
        assertEquals(0, count(shallow, sea - 5, sea, ModBlocks.WILD_WHIRLPOOL_GENERATOR.get()));
    }

    @Test
    void stormCannonSetIntoRockFaceFacingOpenAir() {
        BlockPos corner = fresh();
        int y = level().getSeaLevel() + 4;
        // a rock wall two blocks thick running past the chunk along z, open air only to its east
        for (int z = -8; z < 24; z++) {
            level().setBlock(corner.offset(-3, y, z), Blocks.STONE.defaultBlockState(), 2);
            for (int dy = 0; dy <= 1; dy++) {
                level().setBlock(corner.offset(0, y + dy, z), Blocks.STONE.defaultBlockState(), 2);
                level().setBlock(corner.offset(1, y + dy, z), Blocks.STONE.defaultBlockState(), 2);
            }
        }
        assertTrue(place(ModFeatures.STORM_CANNON.get(), corner));
        assertEquals(1, count(corner, y, y, ModBlocks.WILD_THUNDERDRUM_CANNON.get()));
        for (BlockPos p : BlockPos.betweenClosed(corner.offset(0, y, 0), corner.offset(1, y, 15))) {
            if (level().getBlockState(p).is(ModBlocks.WILD_THUNDERDRUM_CANNON.get())) {
                assertEquals(1, p.getX() - corner.getX(), "the face block, rock behind it");
                assertEquals(Direction.EAST, level().getBlockState(p).getValue(ThunderdrumCannonBlock.FACING));
            }
        }
        assertFalse(place(ModFeatures.STORM_CANNON.get(), fresh()), "no rock face, no cannon");
    }

    @Test
    void resetWandArmsAndCancelsAndTheWipeRunsOnNextStart() throws Exception {
        ServerPlayer p = new ServerPlayer(L.server(), level(), new GameProfile(UUID.randomUUID(), "keeper"), ClientInformation.createDefault());
        p.setPos(new Vec3(0, 80, 0));
        L.server().getPlayerList().placeNewPlayer(p);
        ItemStack wand = new ItemStack(ModItems.DIMENSION_RESET_WAND.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, wand);
        Path marker = L.server().getWorldPath(LevelResource.ROOT).resolve("berksheepmod-reset-dimension");
        p.getAbilities().instabuild = false;
        wand.getItem().use(level(), p, InteractionHand.MAIN_HAND);
        assertFalse(Files.exists(marker), "survival players cannot arm it");
        assertTrue(p.receivedMessages().get(p.receivedMessages().size() - 1).toString().contains("creative_only"));
        p.getAbilities().instabuild = true;
        wand.getItem().use(level(), p, InteractionHand.MAIN_HAND);
        assertTrue(Files.exists(marker));
        wand.getItem().use(level(), p, InteractionHand.MAIN_HAND);
        assertFalse(Files.exists(marker), "a second use cancels");
        wand.getItem().use(level(), p, InteractionHand.MAIN_HAND);
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(L.server()));
        assertFalse(Files.exists(marker), "the wipe runs once and removes the marker");
    }

    @Test
    void mistCloudRuleFollowsConfigOnlyWhenConfigChanged() {
        var rules = L.server().getWorldData().getGameRules();
        ModConfig.GENERATE_MIST_CLOUDS.set(false);
        MistClouds.apply(L.server());
        assertFalse(rules.getBoolean(MistClouds.RULE));
        assertFalse(MistClouds.generate(level()));
        rules.getRule(MistClouds.RULE).set(true, null);
        MistClouds.apply(L.server());
        assertTrue(rules.getBoolean(MistClouds.RULE), "an in-game change holds while the config is unchanged");
        ModConfig.GENERATE_MIST_CLOUDS.set(true);
        rules.getRule(MistClouds.RULE).set(false, null);
        MistClouds.apply(L.server());
        assertTrue(rules.getBoolean(MistClouds.RULE));
    }
}
