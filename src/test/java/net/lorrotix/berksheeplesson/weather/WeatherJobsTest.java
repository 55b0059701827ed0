/*
 * Tests for the weather, eruption, whirlpool, and cannon features, driven through the berk console
 * and slash commands, ModConfig switches, direct calls on Storms, and ticks of one shared loader.
 * Before each test, overworld storms are turned on and cleared, and after each test they are
 * cleared and turned off again. Tests take fresh ground from fresh() or openSea(), which share the
 * counter next so each call lands 60 blocks further west. The integer a command returns is used as
 * its result, often a count or an id. The last console or chat message is read back to check
 * wording.
 */
package net.lorrotix.berksheeplesson.weather;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.UUID;
import io.netty.buffer.Unpooled;
import net.lorrotix.berksheeplesson.ModFixture;
import net.lorrotix.berksheeplesson.net.SimpleChannel;
import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.lorrotix.berksheeplesson.util.ModConfig;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLoader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WeatherJobsTest {
    static final StandInLoader L = ModFixture.loader();
    /**
     * Shared by fresh(), openSea(), and the player names. It only grows, so each test that calls
     * fresh() or openSea() gets ground no earlier call in this run has touched.
     */
    static int next = 0;

    /**
     * A redstone block powers its neighbours at full strength, which is why tests expect POWER 15
     * next to it.
     */
    static final Block POWERED = net.minecraft.world.level.block.Blocks.REDSTONE_BLOCK;

    static ServerLevel level() { return L.server().overworld(); }

    /**
     * The first call gives x -2060, the second x -2120, and so on, always at y 80 and z 4000.
     */
    static BlockPos fresh() { next++; return new BlockPos(-2000 - next * 60, 80, 4000); }

    static ServerPlayer player(BlockPos at) {
        // The name uses the current counter value, so players made after different fresh() calls
        // get different names.
        ServerPlayer p = new ServerPlayer(L.server(), level(), new GameProfile(UUID.randomUUID(), "sailor" + next), ClientInformation.createDefault());
        p.setPos(Vec3.atBottomCenterOf(at));
        L.server().getPlayerList().placeNewPlayer(p);
        return p;
    }

    static String console() {
        var m = L.server().consoleMessages();
        // An empty string stands for "no console message yet", so the startsWith and contains
        // checks simply fail instead of throwing.
        return m.isEmpty() ? "" : m.get(m.size() - 1).getString();
    }

    static ItemInteractionResult use(BlockPos pos, ServerPlayer p) {
        // Uses whatever the player really holds in the main hand, so a test sets the held item
        // before calling this. The hit is at the block's centre on its top face.
        return level().getBlockState(pos).useItemOn(p.getItemInHand(InteractionHand.MAIN_HAND), level(), p, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    @BeforeEach
    void weatherOn() {
        // Storms are turned on before the clear command, so the clear runs with weather available.
        ModConfig.OVERWORLD_STORMS.set(true);
        L.runCommand("berk weather clear");
    }

    @AfterEach
    void weatherOff() { // the other areas' tests run in the overworld as it ships: no weather
        L.runCommand("berk weather clear");
        ModConfig.OVERWORLD_STORMS.set(false);
    }

    @Test
    void reportNeedsWeatherInTheDimension() {
        ModConfig.OVERWORLD_STORMS.set(false);
        // With overworld storms off, both the report and the whirlpool summon return 0, and the
        // console says there is no weather.
        assertEquals(0, L.runCommand("berk weather"));
        assertTrue(console().contains("no weather"), console());
        assertEquals(0, L.runCommand("berk weather whirlpool here"));
        ModConfig.OVERWORLD_STORMS.set(true);
        // The report returns the wind speed in knots, and the message must show that same number
        // followed by "kn".
        int knots = L.runCommand("berk weather");
        assertTrue(console().startsWith("Wind "), console());
        assertTrue(console().contains(knots + " kn"), console());
    }

    @Test
    void aPlayersSlashCommandRunsWhereHeStandsWithHisPermission() {
        ModConfig.OVERWORLD_STORMS.set(false);
        // The client's player is moved into the mod's dimension, where the report does not depend
        // on the overworld switch turned off just above.
        ServerPlayer dev = L.client().serverPlayer();
        ServerLevel berk = L.server().getLevel(net.lorrotix.berksheeplesson.worldgen.ModDimensions.LEVEL);
        Vec3 back = dev.position();
        dev.teleportTo(berk, 0.5, 120, 0.5, 0, 0);
        try {
            // A leading slash runs the command as the player, so it needs the player's permission
            // and at first returns 0.
            assertEquals(0, L.runCommand("/berk weather"), "Dev is no operator");
            assertEquals(1, L.runCommand("op Dev"), "the console makes Dev an operator");
            int knots = L.runCommand("/berk weather");
            // The reply goes to the player's own messages, not the console, so the player's last
            // received message is read.
            String said = dev.receivedMessages().get(dev.receivedMessages().size() - 1).getString();
            assertTrue(said.startsWith("Wind ") && said.contains(knots + " kn"), "read in the mod's dimension: " + said);
            L.runCommand("/berk weather whirlpools");
            said = dev.receivedMessages().get(dev.receivedMessages().size() - 1).getString();
            assertFalse(said.startsWith("No whirlpools here"), said);
            assertEquals(0, L.runCommand("berk weather"), "the console stands in the overworld");
        } finally {
            // The finally block removes operator rights and returns the player to where they
            // stood, so later tests see the same player state even after a failed assertion.
            L.runCommand("deop Dev");
            dev.teleportTo(level(), back.x, back.y, back.z, 0, 0);
        }
    }

    @Test
    void stormCommandsAddListAndClear() {
        ServerLevel level = level();
        // Radius 40 and 50 knots. The command returns the new storm's id, which must be positive
        // and match the only cell in the level.
        int id = L.runCommand("berk weather storm 40 50");
        assertTrue(id > 0);
        assertTrue(console().contains("radius 40, 50 kn"), console());
        List<StormCell> cells = Storms.cells(level);
        assertEquals(1, cells.size());
        assertEquals(id, cells.get(0).id());
        assertEquals(40f, cells.get(0).radius(), 0.01);
        assertEquals(50f, cells.get(0).knots(), 0.01);
        // The list command returns how many storms it listed, and the first line names the storm
        // by id.
        assertEquals(1, L.runCommand("berk weather storms"));
        assertTrue(console().startsWith("Storm " + id + " at"), console());
        // A radius of 8 is refused with result 0.
        assertEquals(0, L.runCommand("berk weather storm 8"), "radius below 16 is refused");
        // After clear, the level holds no cells and the list command returns 0.
        assertEquals(1, L.runCommand("berk weather clear"));
        assertTrue(Storms.cells(level).isEmpty());
        assertEquals(0, L.runCommand("berk weather storms"));
    }

    @Test
    void stormUpwindGathersAStormUpwindOfTheSender() {
        assertEquals(1, L.runCommand("berk weather storm upwind"));
        BlockPos spawn = level().getSharedSpawnPos();
        StormCell cell = Storms.cells(level()).get(0);
        // dx and dz are the cell's offset from world spawn, and off is that offset's horizontal
        // length, which must lie between 160 and 320 blocks.
        double dx = cell.x() - spawn.getX(), dz = cell.z() - spawn.getZ(), off = Math.sqrt(dx * dx + dz * dz);
        assertTrue(off >= 160 && off <= 320, "gathered " + off + " blocks off");
        Vec3 wind = Wind.settled(level(), spawn.getX(), spawn.getZ());
        // A negative dot product of the offset with the wind means the cell lies against the wind,
        // upwind of spawn. The check is skipped when the wind is too weak to give a direction,
        // with squared length at most 1e-4.
        if (wind.lengthSqr() > 1e-4) assertTrue(dx * wind.x + dz * wind.z < 0, "gathered downwind");
    }

    @Test
    void stormsAndSummonedPoolsAreSavedAndReadBackAfterARestart() {
        // One storm cell and one summoned pool are made directly, and both lists are copied so
        // they can be compared after the restart.
        StormCell cell = Storms.of(level()).add(level(), 100, -200, 40, 30, 6000, level().random);
        Storms.of(level()).summon(level(), 10.5, 20.5, 9, 2400, -1);
        var cells = List.copyOf(Storms.cells(level()));
        var pools = List.copyOf(Storms.summoned(level()));
        // Stopping and starting the server makes the cells and pools go through saving and
        // loading.
        L.stopServer();
        L.startServer();
        // Overworld storms are turned on again before the lists are read back.
        ModConfig.OVERWORLD_STORMS.set(true);
        assertEquals(cells, Storms.cells(level()));
        assertEquals(pools, Storms.summoned(level()));
        // A storm added after the restart must get an id above every earlier one, so the id
        // counter is saved too.
        assertTrue(Storms.of(level()).add(level(), 0, 0, 20, 20, 100, level().random).id() > cell.id(), "a storm id was handed out twice");
        // Calms the summoned pool so it does not carry into later tests.
        Storms.of(level()).calmSummoned(level());
    }

    @Test
    void whirlpoolsCommandListsNoSpotsOnLandAndNoneWithoutWeather() {
        // With weather on, the whirlpools command finds no spot and returns 0. With weather off,
        // it gives a different refusal.
        assertEquals(0, L.runCommand("berk weather whirlpools"));
        assertTrue(console().startsWith("No whirlpool spots"), console());
        ModConfig.OVERWORLD_STORMS.set(false);
        assertEquals(0, L.runCommand("berk weather whirlpools"));
        assertTrue(console().startsWith("No whirlpools here"), console());
    }

    @Test
    void stormCellsExpireOnTheLevelTick() {
        ServerLevel level = level();
        // The last number is a lifetime of 3 ticks, so after 5 ticks the level tick has removed
        // the cell.
        Storms.of(level).add(level, 0, 0, 30, 40, 3, level.random);
        assertEquals(1, Storms.cells(level).size());
        L.tick(5);
        assertTrue(Storms.cells(level).isEmpty());
    }

    @Test
    void aStrongStormThrowsLightningAndAWeakOneNone() {
        BlockPos strong = fresh(), weak = fresh().offset(0, 0, 600); // beyond the strong storm's drift and strikes
        player(strong);
        player(weak);
        ModConfig.STORMS_PER_HOUR.set(0.0); // no storm of the sky's own gathers among the test's players
        // Same radius, 30, for both cells, but 60 against 10 for the strong and weak one, each
        // lasting 2000 ticks.
        StormCell strongCell = Storms.of(level()).add(level(), strong.getX(), strong.getZ(), 30, 60, 2000, level().random);
        StormCell weakCell = Storms.of(level()).add(level(), weak.getX(), weak.getZ(), 30, 10, 2000, level().random);
        boolean struck = false;
        try {
            for (int t = 0; t < 1600; t++) { // through the weak storm's peak, which a weak one at half strength would strike in
                L.tick(1);
                long now = level().getGameTime(); // strikes fall within 0.7 radius of where the drifting storm is now
                // Each tick, a box 30 blocks wide on each side horizontally and 400 up and down,
                // centred on the strong cell's drifting centre, is searched for lightning. One
                // strike at any tick is enough.
                struck |= !level().getEntitiesOfClass(net.minecraft.world.entity.LightningBolt.class, new AABB(strongCell.centreX(now), 0, strongCell.centreZ(now), strongCell.centreX(now), 0, strongCell.centreZ(now)).inflate(30, 400, 30)).isEmpty();
                // The same box around the weak cell must stay free of lightning on every tick.
                assertTrue(level().getEntitiesOfClass(net.minecraft.world.entity.LightningBolt.class, new AABB(weakCell.centreX(now), 0, weakCell.centreZ(now), weakCell.centreX(now), 0, weakCell.centreZ(now)).inflate(30, 400, 30)).isEmpty(), "a storm under half strength struck");
            }
        } finally {
            // The finally block puts the storms-per-hour rate back to 4.0 even if an assertion
            // fails.
            ModConfig.STORMS_PER_HOUR.set(4.0);
        }
        assertTrue(struck, "no lightning from a full-strength storm");
    }

    @Test
    void summonedWhirlpoolTurnsThenCalmsAndGoes() {
        ServerLevel level = level();
        // Any pool left from earlier tests is stopped, and 300 ticks let it fade before the new
        // one is summoned.
        L.runCommand("berk weather whirlpool stop");
        L.tick(300);
        // The command returns the radius, 8. Two minutes is 2 × 1200 = 2400 ticks from start to
        // end, and anticlockwise is stored as spin -1.
        assertEquals(8, L.runCommand("berk weather whirlpool here 8 2 anticlockwise"));
        assertTrue(console().contains("radius 8, for 2 minute(s), turning anticlockwise"), console());
        List<Whirlpools.Summoned> pools = Storms.summoned(level);
        assertEquals(1, pools.size());
        assertEquals(-1, pools.get(0).spin());
        assertEquals(2400, pools.get(0).end() - pools.get(0).start());
        // The stop command returns 1 for the one pool it calmed, and it pulls the pool's end
        // forward to at most 200 ticks ahead.
        assertEquals(1, L.runCommand("berk weather whirlpool stop"));
        long end = Storms.summoned(level).get(0).end();
        assertTrue(end <= level.getGameTime() + 200, "a calmed pool fades within 200 ticks");
        // Ticks 42 past the new end, after which the pool must be gone from the list.
        L.tick((int) (end - level.getGameTime()) + 42);
        assertTrue(Storms.summoned(level).isEmpty());
    }

    @Test
    void grandEruptionRumblesThenThrowsRounds() {
        // Clears any running eruption so the counts returned by later stop commands cover only
        // this test.
        L.runCommand("berk eruption stop");
        assertEquals(1, L.runCommand("berk eruption here fire"));
        assertTrue(console().startsWith("A fire eruption is rumbling"), console());
        L.runCommand("berk eruption here fire");
        // The second fire eruption was declined, so stop finds and ends only one.
        assertEquals(1, L.runCommand("berk eruption stop"), "a second grand eruption within 8 blocks is declined");
        L.runCommand("berk eruption here fire");
        // Searches a box reaching 400 blocks in every direction from the origin for entities whose
        // type name contains the mod's namespace.
        AABB around = new AABB(BlockPos.ZERO).inflate(400, 400, 400);
        // After 200 ticks no such entity may exist yet, but by 220 ticks the eruption must have
        // thrown some.
        L.tick(200);
        assertTrue(level().getEntities((Entity) null, around, e -> e.getType().toString().contains("berksheepmod")).isEmpty());
        L.tick(20);
        assertFalse(level().getEntities((Entity) null, around, e -> e.getType().toString().contains("berksheepmod")).isEmpty(),
                "an erupting grand eruption throws flame balls and boulders");
        assertEquals(1, L.runCommand("berk eruption stop"));
    }

    @Test
    void steamEruptionsAreOrdinaryAndMayStartSideBySide() {
        L.runCommand("berk eruption stop");
        assertEquals(1, L.runCommand("berk eruption here steam"));
        assertTrue(console().startsWith("A steam eruption is rumbling"), console());
        // Steam eruptions are not one to a spot: both starts return 1, and stop then ends 2.
        assertEquals(1, L.runCommand("berk eruption here steam"), "only grand eruptions are one to a spot");
        assertEquals(2, L.runCommand("berk eruption stop"));
    }

    @Test
    void aSteamEruptionLoadsNoChunkLookingForBlowholes() {
        L.runCommand("berk eruption stop");
        BlockPos column = fresh().offset(0, 0, -1000); // ground no other test loads
        BlockPos vent = level().getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);
        // The eruption is started directly at the surface of the column rather than through a
        // command.
        net.lorrotix.berksheeplesson.eruption.Eruptions.start(level(), vent, net.lorrotix.berksheeplesson.eruption.Eruptions.Kind.STEAM);
        L.tick(201); // the rumble, then the column goes up and gathers the blowholes of the loaded chunks of its 7 by 7
        assertEquals(1, L.runCommand("berk eruption stop"));
        // getChunkNow returns null for a chunk that is not loaded. The chunk 3 east and 3 south of
        // the vent's chunk is a corner of the 7 by 7 area and must still be unloaded.
        assertNull(level().getChunkSource().getChunkNow((vent.getX() >> 4) + 3, (vent.getZ() >> 4) + 3), "the eruption loaded a chunk to look in");
    }

    @Test
    void eruptionVentCommandFindsLoadedVent() {
        L.runCommand("berk eruption stop");
        BlockPos vent = new BlockPos(40, 70, 40);
        level().setBlockAndUpdate(vent, ModBlocks.CALDERA_VENT.get().defaultBlockState());
        // The vent command finds the placed vent, names its position, and leaves one eruption
        // running, which stop then ends.
        assertEquals(1, L.runCommand("berk eruption vent"));
        assertTrue(console().contains(vent.toShortString()), console());
        assertEquals(1, L.runCommand("berk eruption stop"));
        level().removeBlock(vent, false);
        // With the vent block removed, the command finds nothing and returns 0.
        assertEquals(0, L.runCommand("berk eruption vent"));
    }

    @Test
    void weatherVaneReadsWindToActionbar() {
        BlockPos pos = fresh();
        level().setBlockAndUpdate(pos, ModBlocks.WEATHER_VANE.get().defaultBlockState());
        ServerPlayer p = player(pos.offset(0, 0, -1));
        // Using the vane returns CONSUME and sends the player a message built from the vane's
        // translation key.
        assertEquals(ItemInteractionResult.CONSUME, use(pos, p));
        String msg = p.receivedMessages().get(p.receivedMessages().size() - 1).toString();
        assertTrue(msg.contains("message.berksheepmod.weather.vane"), msg);
    }

    @Test
    void weatherVaneGivesComparatorsTheWindInFiveKnotSteps() {
        BlockPos pos = fresh();
        level().setBlockAndUpdate(pos, ModBlocks.WEATHER_VANE.get().defaultBlockState());
        Storms.of(level()).add(level(), pos.getX(), pos.getZ(), 120, 25, 2000, level().random);
        L.tick(41);
        // The comparator level is the wind in knots divided by 5 and rounded, capped at 15. For
        // example, 37 knots gives round(7.4) = 7. The check that follows makes sure the cap is not
        // what decides the value.
        int expected = Math.min(15, (int) Math.round(Wind.knots(Wind.at(level(), pos.getX() + 0.5, pos.getY() + 1.5, pos.getZ() + 0.5)) / 5.0));
        assertTrue(expected < 15, "knots out of the vane's scale: " + expected);
        BlockState vane = level().getBlockState(pos);
        assertEquals(expected, vane.getAnalogOutputSignal(level(), pos));
    }

    @Test
    void loginSendsTheStormsOfTheLevel() {
        BlockPos at = fresh();
        Storms.of(level()).add(level(), at.getX(), at.getZ(), 60, 40, 2000, level().random);
        // The outbox size is noted before the player joins, so only packets sent at or after login
        // are searched.
        int sent = NetworkRegistry.outbox().size();
        ServerPlayer p = player(at);
        // Keeps packets sent to this player on the "weather" channel with message id 0, and
        // decodes the first one as a StormSync.
        var sync = NetworkRegistry.outbox().stream().skip(sent).filter(x -> x.target() == p && x.payload() instanceof SimpleChannel.Raw raw
                && raw.type().id().getPath().equals("weather") && raw.id() == 0).map(x -> (SimpleChannel.Raw) x.payload())
                .map(raw -> new WeatherNetwork.StormSync(new FriendlyByteBuf(Unpooled.wrappedBuffer(raw.data())))).findFirst().orElseThrow();
        assertTrue(sync.active());
        // The sync must say weather is active and list the same storm ids, in the same order, as
        // the server.
        assertEquals(Storms.cells(level()).stream().map(StormCell::id).toList(), sync.cells().stream().map(StormCell::id).toList());
    }

    @Test
    void theClientsCameraShakesWhenTheShakePayloadArrivesAndSettles() {
        // A shake of strength 1 for 10 ticks is sent to the client's player, and after one tick
        // the camera's pitch must differ from the player's.
        WeatherNetwork.sendShake(L.client().serverPlayer(), 1f, 10);
        L.tick(1);
        var mc = L.client().minecraft();
        assertNotEquals(mc.player.getXRot(), mc.gameRenderer.getMainCamera().getXRot(), "the frame's camera did not shake");
        // After the 10 shake ticks have passed, the camera's pitch must match the player's again.
        L.tick(10);
        assertEquals(mc.player.getXRot(), mc.gameRenderer.getMainCamera().getXRot(), "the shake did not end");
    }

    @Test
    void calderaVentErupstWhenItsCountdownRunsOutWithAPlayerNear() {
        L.runCommand("berk eruption stop");
        // Minimum and maximum are both set to 1 minute, so the vent's countdown is fixed rather
        // than picked from a range.
        ModConfig.ERUPTION_MIN_MINUTES.set(1);
        ModConfig.ERUPTION_MAX_MINUTES.set(1);
        try {
            BlockPos vent = fresh().offset(0, -10, 0);
            level().setBlockAndUpdate(vent, ModBlocks.CALDERA_VENT.get().defaultBlockState());
            // A player stands two blocks above the vent.
            player(vent.above(2));
            L.tick(1220);
            // A stop result of 0 means no eruption is running yet after the first 1220 ticks. A
            // result of 1 after the next 1220 ticks means one has started.
            assertEquals(0, L.runCommand("berk eruption stop"), "erupted before a minute had passed");
            L.tick(1220);
            assertEquals(1, L.runCommand("berk eruption stop"), "no eruption when the countdown ran out");
        } finally {
            // The finally block restores the 10 and 20 minute bounds even if an assertion fails.
            ModConfig.ERUPTION_MIN_MINUTES.set(10);
            ModConfig.ERUPTION_MAX_MINUTES.set(20);
        }
    }

    @Test
    void whirlpoolGeneratorControls() {
        BlockPos pos = fresh();
        level().setBlockAndUpdate(pos, ModBlocks.WHIRLPOOL_GENERATOR.get().defaultBlockState());
        ServerPlayer p = player(pos.offset(0, 0, -1));
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // With an empty hand, a use flips CLOCKWISE, and a use while sneaking flips GENTLE
        // instead. Each is compared with its value read just before.
        boolean cw = level().getBlockState(pos).getValue(WhirlpoolGeneratorBlock.CLOCKWISE);
        use(pos, p);
        assertEquals(!cw, level().getBlockState(pos).getValue(WhirlpoolGeneratorBlock.CLOCKWISE));
        boolean gentle = level().getBlockState(pos).getValue(WhirlpoolGeneratorBlock.GENTLE);
        p.setShiftKeyDown(true);
        use(pos, p);
        assertEquals(!gentle, level().getBlockState(pos).getValue(WhirlpoolGeneratorBlock.GENTLE));
        p.setShiftKeyDown(false);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.OAK_PLANKS));
        BlockState before = level().getBlockState(pos);
        use(pos, p);
        // Holding planks, a use must leave the whole block state unchanged.
        assertEquals(before, level().getBlockState(pos), "a held item passes");
        level().setBlockAndUpdate(pos.offset(1, 0, 0), POWERED.defaultBlockState());
        // A redstone block beside the generator raises its POWER property to 15 straight away,
        // without a tick.
        assertEquals(15, level().getBlockState(pos).getValue(WhirlpoolGeneratorBlock.POWER));
    }

    @Test
    void poweredCannonTurnsActive() {
        BlockPos pos = fresh();
        level().setBlockAndUpdate(pos, ModBlocks.THUNDERDRUM_CANNON.get().defaultBlockState());
        // Unpowered, the cannon is still inactive after 25 ticks. Powered from below, POWER reads
        // 15 at once, but ACTIVE only shows after another 25 ticks.
        L.tick(25);
        assertFalse(level().getBlockState(pos).getValue(ThunderdrumCannonBlock.ACTIVE));
        level().setBlockAndUpdate(pos.below(), POWERED.defaultBlockState());
        assertEquals(15, level().getBlockState(pos).getValue(ThunderdrumCannonBlock.POWER));
        L.tick(25);
        assertTrue(level().getBlockState(pos).getValue(ThunderdrumCannonBlock.ACTIVE));
        // A single active cannon reports 60 knots of its own.
        assertTrue(level().getBlockEntity(pos) instanceof ThunderdrumCannonBlockEntity be && be.ownKnots() == 60);
    }

    @Test
    void aPoweredCannonBlowsWhatLiesInItsLineUntilAWallStandsInFront() {
        ModConfig.OVERWORLD_STORMS.set(false); // no wind: only the cannon moves things
        BlockPos pos = fresh();
        // Stone is laid one block below the cannon's row from one block west of it to six blocks
        // east, so items dropped there rest on ground.
        for (int dx = -1; dx <= 6; dx++) level().setBlockAndUpdate(pos.offset(dx, -1, 0), Blocks.STONE.defaultBlockState());
        level().setBlockAndUpdate(pos, ModBlocks.THUNDERDRUM_CANNON.get().defaultBlockState().setValue(ThunderdrumCannonBlock.FACING, Direction.EAST));
        level().setBlockAndUpdate(pos.above(), POWERED.defaultBlockState());
        // 60 ticks let the cannon become active before any item is dropped.
        L.tick(60);
        // One item lies 3 blocks east, in front of the mouth, and one lies 1 block west, behind
        // it.
        net.minecraft.world.entity.item.ItemEntity ahead = drop(pos.east(3)), behind = drop(pos.relative(Direction.WEST));
        L.tick(2);
        // After 2 ticks, the item in front moves east faster than 0.05 blocks per tick, and the
        // one behind has no x movement.
        assertTrue(ahead.getDeltaMovement().x > 0.05, "not blown along the cannon's face: " + ahead.getDeltaMovement());
        assertEquals(0, behind.getDeltaMovement().x, 1e-6, "blown from behind the mouth");
        ahead.discard();
        // A stone block right in front of the mouth, then 21 ticks for the cannon to take it into
        // account, after which a new item 3 blocks east must stay still.
        level().setBlockAndUpdate(pos.east(), Blocks.STONE.defaultBlockState());
        L.tick(21);
        net.minecraft.world.entity.item.ItemEntity sheltered = drop(pos.east(3));
        L.tick(2);
        assertEquals(0, sheltered.getDeltaMovement().x, 1e-6, "a wall in front stops the blast");
        sheltered.discard();
        behind.discard();
    }

    @Test
    void wildCannonsInARowBlowTogetherFromTheFrontOne() {
        // The front cannon is the eastern one. Both face east, so the back cannon points at the
        // front one.
        BlockPos front = fresh(), back = front.relative(Direction.WEST);
        BlockState wild = ModBlocks.WILD_THUNDERDRUM_CANNON.get().defaultBlockState().setValue(ThunderdrumCannonBlock.FACING, Direction.EAST);
        level().setBlockAndUpdate(front, wild);
        level().setBlockAndUpdate(back, wild);
        L.tick(60);
        var a = (ThunderdrumCannonBlockEntity) level().getBlockEntity(front);
        var b = (ThunderdrumCannonBlockEntity) level().getBlockEntity(back);
        assertTrue(level().getBlockState(front).getValue(ThunderdrumCannonBlock.ACTIVE), "a wild cannon runs unpowered");
        // The front cannon's total knots equal the two cannons' own knots added, and its reach
        // exceeds its own.
        assertEquals(a.ownKnots() + b.ownKnots(), a.knots(), 1e-9, "the row's knots add up at its front");
        assertTrue(a.reach() > a.ownReach());
        // The back cannon returns no blast for its point, while the front cannon returns one for
        // its point.
        assertNull(b.blastAt(1.5, 0, 0), "a led cannon blows through the one in front, not by itself");
        assertNotNull(a.blastAt(2, 0, 0));
    }

    static net.minecraft.world.entity.item.ItemEntity drop(BlockPos at) {
        // The item is placed at the centre of the block's x and z at its bottom y, with zero
        // motion, so any movement after a tick comes from the world.
        var item = new net.minecraft.world.entity.item.ItemEntity(level(), at.getX() + 0.5, at.getY(), at.getZ() + 0.5, new ItemStack(Items.OAK_PLANKS));
        item.setDeltaMovement(Vec3.ZERO);
        level().addFreshEntity(item);
        return item;
    }

    /**
     * The mod's own dimension, used for tests that need open sea.
     */
    static ServerLevel sea() { return L.server().getLevel(net.lorrotix.berksheeplesson.worldgen.ModDimensions.LEVEL); }

    /** A spot 8 blocks under open water in the mod's dimension. */
    static BlockPos openSea() {
        ServerLevel sea = sea();
        // next++ uses the counter and then raises it, so each call gets a column 60 blocks further
        // west than the last.
        BlockPos pos = new BlockPos(-9000 - next++ * 60, sea.getSeaLevel() - 8, 9000);
        // Over a 7 by 7 area, every block from one below pos up to the higher of the terrain top
        // and sea level is rewritten: water below sea level, air at and above it.
        for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) {
            int top = sea.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, pos.getX() + dx, pos.getZ() + dz);
            for (int y = pos.getY() - 1; y <= Math.max(top, sea.getSeaLevel()); y++)
                sea.setBlockAndUpdate(new BlockPos(pos.getX() + dx, y, pos.getZ() + dz), y < sea.getSeaLevel() ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState());
        }
        return pos;
    }

    @Test
    void aPoweredGeneratorUnderOpenWaterTurnsAWhirlpoolAndNotUnderARoof() {
        ServerLevel sea = sea();
        BlockPos pos = openSea();
        // The generator sits at pos with a redstone block under it. pos is 8 below sea level,
        // inside the water column that openSea cleared.
        sea.setBlockAndUpdate(pos, ModBlocks.WHIRLPOOL_GENERATOR.get().defaultBlockState());
        sea.setBlockAndUpdate(pos.below(), POWERED.defaultBlockState());
        L.tick(60);
        assertTrue(sea.getBlockState(pos).getValue(WhirlpoolGeneratorBlock.ACTIVE));
        var pool = ((WhirlpoolGeneratorBlockEntity) sea.getBlockEntity(pos)).whirlpool();
        assertNotNull(pool, "an active generator turns a whirlpool");
        // An active lone generator turns a pool with radius 16 and positive strength, and its
        // comparator output is above 0.
        assertTrue(pool.strength() > 0 && pool.radius() == 16f, pool.toString());
        assertTrue(sea.getBlockState(pos).getAnalogOutputSignal(sea, pos) > 0);
        // Stone placed at sea level directly above the generator roofs it, and 21 ticks later it
        // must have turned inactive.
        sea.setBlockAndUpdate(new BlockPos(pos.getX(), sea.getSeaLevel(), pos.getZ()), Blocks.STONE.defaultBlockState());
        L.tick(21);
        assertFalse(sea.getBlockState(pos).getValue(WhirlpoolGeneratorBlock.ACTIVE), "a roofed sea turns no whirlpool");
    }

    @Test
    void neighbouringGeneratorsJoinIntoOneWiderWhirlpoolLedByTheWesternmost() {
        ServerLevel sea = sea();
        // Two generators side by side, west and east, both powered from below.
        BlockPos west = openSea(), east = west.relative(Direction.EAST);
        for (BlockPos at : List.of(west, east)) {
            sea.setBlockAndUpdate(at, ModBlocks.WHIRLPOOL_GENERATOR.get().defaultBlockState());
            sea.setBlockAndUpdate(at.below(), POWERED.defaultBlockState());
        }
        L.tick(60);
        var pool = ((WhirlpoolGeneratorBlockEntity) sea.getBlockEntity(west)).whirlpool();
        assertNotNull(pool);
        // Only the western generator holds the shared pool, and the eastern one holds none.
        assertNull(((WhirlpoolGeneratorBlockEntity) sea.getBlockEntity(east)).whirlpool(), "a follower turns a pool of its own");
        // The joined radius is 16 × 1.4 = 22.4.
        assertEquals(16f * 1.4f, pool.radius(), 1e-4);
        // The west block spans x to x+1 and the east block x+1 to x+2, so the pool's x of west.x +
        // 1.0 is the middle of the pair.
        assertEquals(west.getX() + 1.0, pool.x(), 1e-9, "the pool stands between the two");
    }

    @Test
    void aGalePushesALooseItemDownwindWhileACowStandsFirm() {
        BlockPos column = fresh(), at = new BlockPos(column.getX(), level().getSeaLevel() + 2, column.getZ());
        // A 5 by 5 stone pad just below the spot, which stands two blocks above sea level.
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) level().setBlockAndUpdate(at.offset(dx, -1, dz), Blocks.STONE.defaultBlockState());
        Storms.of(level()).add(level(), at.getX(), at.getZ(), 120, 70, 200, level().random);
        L.tick(60);
        Vec3 wind = Wind.at(level(), at.getX() + 0.5, at.getY() + 0.1, at.getZ() + 0.5);
        // After 60 ticks, the wind just above the pad must exceed 42 knots before anything is
        // dropped.
        assertTrue(Wind.knots(wind) > 42, "not a gale: " + Wind.knots(wind));
        var item = drop(at);
        var cow = net.minecraft.world.entity.EntityType.COW.create(level());
        cow.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 1.5);
        // With its AI off, the cow cannot walk, so any horizontal motion it has would come from
        // the wind.
        cow.setNoAi(true);
        level().addFreshEntity(cow);
        L.tick(1);
        Vec3 v = item.getDeltaMovement();
        // A positive dot product of the item's motion with the wind means it moved downwind, while
        // the cow's horizontal motion stays exactly zero.
        assertTrue(v.x * wind.x + v.z * wind.z > 0, "the item was not blown downwind: " + v + " in " + wind);
        assertEquals(0, cow.getDeltaMovement().horizontalDistance(), 1e-9, "a cow was blown about");
        item.discard();
        cow.discard();
    }

    @Test
    void aGaleDriftsSnowOffTheGroundAroundTheClientsPlayer() {
        BlockPos at = level().getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, fresh());
        // A 17 by 17 layer of snow blocks just below the surface, around the client's player.
        for (int dx = -8; dx <= 8; dx++) for (int dz = -8; dz <= 8; dz++) level().setBlockAndUpdate(at.offset(dx, -1, dz), Blocks.SNOW_BLOCK.defaultBlockState());
        L.client().serverPlayer().teleportTo(level(), at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0, 0);
        Storms.of(level()).add(level(), at.getX(), at.getZ(), 120, 70, 200, level().random);
        var mc = L.client().minecraft();
        L.tick(40);
        // The client's level must show the same game time as the server, so it has been ticking
        // along with it.
        assertEquals(level().getGameTime(), mc.level.getGameTime(), "the client's clock does not follow the server's");
        // A snow particle is found by its class being nested in LandStormEffects.
        assertTrue(mc.particleEngine.particles().stream().anyMatch(p -> p.getClass().getEnclosingClass() == net.lorrotix.berksheeplesson.weather.client.LandStormEffects.class),
                "no snow drifted off the ground the client sees");
    }

    @Test
    void theClientsWeatherGaugeReadsTheGaleItsPlayerStandsIn() {
        BlockPos at = level().getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, fresh());
        ServerPlayer dev = L.client().serverPlayer();
        dev.teleportTo(level(), at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0, 0);
        Storms.of(level()).add(level(), at.getX(), at.getZ(), 120, 70, 200, level().random);
        L.tick(40);
        List<net.minecraft.network.chat.Component> drawn = L.client().minecraft().renderBuffers().bufferSource().drawnText(); // the last frame's
        // Finds the gauge in the last frame's drawn text by its translation key, and fails with
        // the full drawn list if it is missing.
        var knots = drawn.stream().map(c -> c.getContents()).filter(c -> c instanceof net.minecraft.network.chat.contents.TranslatableContents t
                && t.getKey().equals("hud.berksheepmod.knots")).findFirst().orElseThrow(() -> new AssertionError("no gauge drawn: " + drawn));
        double server = Wind.knots(Wind.at(level(), dev.getX(), dev.getEyeY(), dev.getZ()));
        // The gauge's first argument, the knots it shows, must be within 2 knots of the server's
        // wind at the player's eye.
        assertEquals(server, ((Number) ((net.minecraft.network.chat.contents.TranslatableContents) knots).getArgs()[0]).doubleValue(), 2.0, "the gauge's knots against the server's wind");
    }

    @Test
    void stormWindBlowsOutTorchesNearPlayers() {
        // The torches stand just above sea level, in the storm's wind.
        BlockPos column = fresh(), at = new BlockPos(column.getX(), level().getSeaLevel() + 2, column.getZ());
        // A 49 by 49 square of stone with a torch on every block, centred on the spot.
        for (int dx = -24; dx <= 24; dx++) {
            for (int dz = -24; dz <= 24; dz++) {
                level().setBlockAndUpdate(at.offset(dx, -1, dz), Blocks.STONE.defaultBlockState());
                level().setBlockAndUpdate(at.offset(dx, 0, dz), Blocks.TORCH.defaultBlockState());
            }
        }
        player(at.above(2));
        Storms.of(level()).add(level(), at.getX(), at.getZ(), 120, 70, 200, level().random);
        L.tick(100);
        int unlit = 0;
        for (int dx = -24; dx <= 24; dx++) {
            for (int dz = -24; dz <= 24; dz++) {
                // A torch blown out leaves air, so each air block in the torch layer counts as one
                // torch put out.
                if (level().getBlockState(at.offset(dx, 0, dz)).isAir()) unlit++;
            }
        }
        assertTrue(unlit > 0, "a gale over 22 kn puts out open flames");
    }

    // --- slips mended ---

    @Test
    void withoutWeatherStormsAreRefusedAndTheClientToldSo() {
        ServerPlayer p = player(fresh());
        // With overworld storms off, both storm commands return 0 and the level gets no cells.
        ModConfig.OVERWORLD_STORMS.set(false);
        assertEquals(0, L.runCommand("berk weather storm"));
        assertEquals(0, L.runCommand("berk weather storm upwind"));
        assertTrue(Storms.cells(level()).isEmpty());
        // The outbox size is noted before the clear, so only the packets the clear sends are
        // inspected.
        int sent = net.neoforged.neoforge.network.registration.NetworkRegistry.outbox().size();
        L.runCommand("berk weather clear");
        // Keeps packets sent to this player with message id 0 on the weather channel's name.
        var syncs = net.neoforged.neoforge.network.registration.NetworkRegistry.outbox().subList(sent, net.neoforged.neoforge.network.registration.NetworkRegistry.outbox().size())
                .stream().filter(s -> s.target() == p && s.payload() instanceof net.lorrotix.berksheeplesson.net.SimpleChannel.Raw r && r.id() == 0
                        && r.type().id().equals(WeatherNetwork.CHANNEL.name())).toList();
        assertFalse(syncs.isEmpty());
        // The first byte of the last such packet is 0, which the message reads as "weather off".
        assertEquals(0, ((net.lorrotix.berksheeplesson.net.SimpleChannel.Raw) syncs.get(syncs.size() - 1).payload()).data()[0], "the sync says the weather is off");
    }

    @Test
    void aSecondGrandEruptionAtTheSameSpotIsRefused() {
        L.runCommand("berk eruption stop");
        assertEquals(1, L.runCommand("berk eruption here fire"));
        // A second fire eruption at the same spot returns 0 and the console says it is already
        // there.
        assertEquals(0, L.runCommand("berk eruption here fire"));
        assertTrue(console().contains("already"), console());
        L.runCommand("berk eruption stop");
    }

    @Test
    void aWhirlpoolGathersDropsFromThreeRadii() {
        BlockPos at = fresh();
        player(at);
        // A summoned pool of radius 10, lasting 2400 ticks and turning with spin 1, centred on the
        // player's block.
        Storms.of(level()).summon(level(), at.getX() + 0.5, at.getZ() + 0.5, 10, 2400, 1);
        L.tick(40);
        // 25 blocks east is 25 / 10 = 2.5 radii out, and 10 blocks up, where a water block is
        // placed for the item to sit in.
        BlockPos drop = at.offset(25, 10, 0);
        level().setBlockAndUpdate(drop, Blocks.WATER.defaultBlockState());
        net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(level(), drop.getX() + 0.5, drop.getY() + 0.2, drop.getZ() + 0.5, new ItemStack(Items.OAK_PLANKS));
        item.setDeltaMovement(Vec3.ZERO);
        level().addFreshEntity(item);
        L.tick(1);
        Vec3 v = item.getDeltaMovement();
        // After one tick the item moves west, toward the centre, and its z over x motion is close
        // to -0.8 / 0.6 ≈ -1.33, within 0.05.
        assertTrue(v.x < 0, "pulled in from 2.5 radii: " + v);
        assertEquals(-0.8 / 0.6, v.z / v.x, 0.05, "with the swirl: " + v);
        Storms.of(level()).calmSummoned(level());
    }

    @Test
    void aVanishedWhirlpoolsWreckageHoldsPlanksAndTheSeasFish() {
        BlockPos at = fresh();
        // A pool that has vanished is made to leave wreckage at the spot, and the loose items
        // within 16 blocks across and 256 up and down are collected.
        WhirlpoolWreckage.wreckage(level(), new Whirlpools.Whirlpool(at.getX() + 0.5, at.getZ() + 0.5, 8, 0.2F, 1, false, false));
        List<ItemStack> loose = level().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, new net.minecraft.world.phys.AABB(at).inflate(16, 256, 16))
                .stream().map(net.minecraft.world.entity.item.ItemEntity::getItem).toList();
        assertTrue(loose.stream().anyMatch(s -> s.is(net.lorrotix.berksheeplesson.Item.ModItems.RAW_NORTHERN_FISH.get())
                || s.is(net.lorrotix.berksheeplesson.entity.SeaFishes.BERKIAN.raw.get())), "the sea-stack fish table rolls: " + loose);
        assertTrue(loose.stream().anyMatch(s -> s.is(net.minecraft.world.item.Items.OAK_PLANKS) || s.is(net.minecraft.world.item.Items.SPRUCE_PLANKS)
                || s.is(net.minecraft.world.item.Items.DARK_OAK_PLANKS) || s.is(net.minecraft.world.item.Items.BIRCH_PLANKS)), loose.toString());
    }

    @Test
    void theClientMakesTheWeatherParticlesWithTheirProviders() {
        var mc = L.client().minecraft();
        // A frost mote and a steam particle are added on the client, and the last two particles in
        // the engine must be made by their own classes, in that order.
        mc.level.addParticle(WeatherParticles.FROST_MOTE.get(), 0, 70, 0, 0, 0, 0);
        mc.level.addParticle(WeatherParticles.STEAM.get(), 0, 70, 0, 0, 0.1, 0);
        var made = mc.particleEngine.particles();
        assertTrue(made.get(made.size() - 2) instanceof net.lorrotix.berksheeplesson.weather.client.FrostMoteParticle);
        assertTrue(made.get(made.size() - 1) instanceof net.lorrotix.berksheeplesson.weather.client.DriftParticle);
    }
}
