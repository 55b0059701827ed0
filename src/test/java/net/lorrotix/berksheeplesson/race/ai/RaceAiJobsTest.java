/*
 * Integration tests for the race AI and the race and horn menus, run against one shared server and
 * its overworld from ModFixture. Most tests spawn mobs at their own far-apart coordinates, start a
 * race at a horn position through the race helper, advance the server with LOADER.tick, and then
 * check whether RaceAi claims or releases each racer, where it moves, and what it carries. Every
 * race test that uses the race helper stops its race at the end, so later tests find no racer
 * still driven. The menu tests place a block, open its menu for a joined player, and check that
 * the menu's open data survives a write and a client-side read.
 */
package net.lorrotix.berksheeplesson.race.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import io.netty.buffer.Unpooled;
import java.util.Map;
import java.util.UUID;
import net.lorrotix.berksheeplesson.Item.ModItems;
import net.lorrotix.berksheeplesson.block.HornMonument;
import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.lorrotix.berksheeplesson.block.entity.DragonHornBlockEntity;
import net.lorrotix.berksheeplesson.block.entity.DragonScaleDispenserBlockEntity;
import net.lorrotix.berksheeplesson.block.entity.RacerStableBlockEntity;
import net.lorrotix.berksheeplesson.race.menu.DragonHornMenu;
import net.lorrotix.berksheeplesson.race.menu.DragonStandMenu;
import net.lorrotix.berksheeplesson.race.menu.ModMenus;
import net.lorrotix.berksheeplesson.race.menu.ScaleDispenserMenu;
import net.lorrotix.berksheeplesson.ModFixture;
import net.lorrotix.berksheeplesson.race.RaceConfig;
import net.lorrotix.berksheeplesson.race.RaceZones;
import net.lorrotix.berksheeplesson.race.Races;
import net.lorrotix.berksheeplesson.race.SheepValues;
import net.lorrotix.berksheeplesson.race.Silks;
import net.lorrotix.berksheeplesson.race.TeamPattern;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.neoforged.fml.loading.StandInLoader;
import org.junit.jupiter.api.Test;

class RaceAiJobsTest {
    /**
     * One loader and one overworld are shared by every test in the class, so any world edits and
     * entities a test leaves behind stay for later tests.
     */
    static final StandInLoader LOADER = ModFixture.loader();
    static final ServerLevel LEVEL = LOADER.server().overworld();

    /**
     * Creates the mob, places it, and adds it to the level, so it is ticked from the next
     * LOADER.tick onward.
     */
    static <T extends Mob> T spawn(EntityType<T> type, double x, double y, double z) {
        T mob = type.create(LEVEL);
        mob.setPos(x, y, z);
        LEVEL.addFreshEntity(mob);
        return mob;
    }

    static ServerPlayer player(String name, BlockPos at) {
        // Each call makes a new random UUID, so two players with the same name are still different
        // players.
        ServerPlayer player = new ServerPlayer(LOADER.server(), LEVEL, new GameProfile(UUID.randomUUID(), name), ClientInformation.createDefault());
        player.setPos(Vec3.atBottomCenterOf(at));
        // Placing through the player list makes this a joined player, which the menus and their
        // stillValid checks work with.
        LOADER.server().getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** A running race at this horn for the mob, with one gate at the given box. */
    static Races.Running race(BlockPos horn, BoundingBox gate, Mob... racers) {
        Map<UUID, TeamPattern> field = new java.util.HashMap<>();
        for (Mob racer : racers) {
            racer.getPersistentData().put(Silks.KEY, new CompoundTag());
            field.put(racer.getUUID(), TeamPattern.NONE);
        }
        Races.start(LEVEL, horn, field, RaceConfig.DEFAULT, SheepValues.DEFAULT);
        // The race is looked up again by its horn position, and orElseThrow fails the test at once
        // if Races.start registered no race there.
        Races.Running race = Races.get(LEVEL).runningAt(horn).orElseThrow();
        // The gate is added after the race has started, so it becomes the race's first gate and
        // any gate a test adds later follows it in order.
        race.gates().add(RaceZones.Region.of(gate));
        return race;
    }

    @Test
    void raceAiDrivesSilkedRacersAndLetsThemGoWhenTheRaceStops() {
        Mob fox = spawn(EntityType.FOX, 1000.5, 70, 1000.5);
        BlockPos horn = new BlockPos(1000, 60, 990);
        race(horn, new BoundingBox(1030, 70, 999, 1031, 72, 1002), fox);
        // Ten ticks are given for RaceAi to pick the silked racer up before its claim is checked.
        LOADER.tick(10);
        assertTrue(RaceAi.driving(fox.getUUID()), "RaceAi never claimed the racer");
        assertTrue(RaceMovers.racing(fox));
        assertTrue(fox.getTags().contains(RaceMovers.TAG));
        LOADER.tick(40);
        // The fox starts at x 1000.5 and its gate spans x 1030 to 1031, so any clear move eastward
        // past x 1001 shows it is heading for the gate.
        assertTrue(fox.getX() > 1001, "the racer did not head for its gate: " + fox.position());

        Races.stop(LEVEL, horn);
        // After the stop, all three marks of being driven must be gone: the RaceAi claim,
        // RaceMovers.racing, and the RaceMovers.TAG tag.
        LOADER.tick(10);
        assertFalse(RaceAi.driving(fox.getUUID()));
        assertFalse(RaceMovers.racing(fox));
        assertFalse(fox.getTags().contains(RaceMovers.TAG));
    }

    /**
     * Lays stone at y 69, so mobs spawned at y 70 stand on solid ground whatever the terrain below
     * is.
     */
    static void floor(int x0, int z0, int x1, int z1) {
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) LEVEL.setBlockAndUpdate(new BlockPos(x, 69, z), net.minecraft.world.level.block.Blocks.STONE.defaultBlockState());
    }

    @Test
    void aTakenOverRacerRunsItsGatesInTheirOrderNotTheNearestFirst() {
        floor(2375, 2395, 2435, 2405);
        Mob fox = spawn(EntityType.FOX, 2400.5, 70, 2400.5);
        BlockPos horn = new BlockPos(2400, 60, 2390);
        Races.Running race = race(horn, new BoundingBox(2425, 70, 2397, 2427, 73, 2403), fox);
        race.gates().add(RaceZones.Region.of(new BoundingBox(2383, 70, 2397, 2385, 73, 2403))); // the second gate, nearer, behind the start
        // The loop checks every 10 ticks, for at most 1500 ticks, and ends early once both gates
        // are reached.
        for (int t = 0; t < 1500 && race.progressOf(fox.getUUID()).reached() < 2; t += 10) {
            LOADER.tick(10);
            // The fox starts at x 2400.5 with its first gate east at x 2425 and the second west at
            // x 2383 to 2385. While no gate is reached, it must never fall to x 2386 or less,
            // which would mean it was going for the nearer second gate.
            if (race.progressOf(fox.getUUID()).reached() == 0) assertTrue(fox.getX() > 2386, "the racer made for the nearer second gate first: " + fox.position());
        }
        assertEquals(2, race.progressOf(fox.getUUID()).reached(), "the racer did not run both gates: " + fox.position());
        Races.stop(LEVEL, horn);
    }

    @Test
    void aRacerCatchesALooseSheepOfItsRaceOnTheWayToItsGate() {
        floor(2495, 2495, 2535, 2505);
        Mob zombie = spawn(EntityType.ZOMBIE, 2500.5, 70, 2500.5);
        Mob sheep = spawn(EntityType.SHEEP, 2510.5, 70, 2502.5);
        Mob stray = spawn(EntityType.SHEEP, 2504.5, 70, 2499.5); // no sheep of the race: left where it is
        BlockPos horn = new BlockPos(2500, 60, 2490);
        Races.Running race = race(horn, new BoundingBox(2530, 70, 2498, 2531, 72, 2502), zombie);
        race.addProp(sheep.getUUID()); // as a launcher's sheep is
        // The check runs every 10 ticks for at most 400 ticks, until the zombie carries something.
        for (int t = 0; t < 400 && net.lorrotix.berksheeplesson.carry.CarryHandler.carriedBy(zombie) == null; t += 10) LOADER.tick(10);
        assertEquals(sheep.getUUID(), net.lorrotix.berksheeplesson.carry.CarryHandler.carriedBy(zombie), "the racer left the loose sheep: " + zombie.position() + " " + sheep.position());
        // The stray sheep was never added to the race with addProp, so it must stay unheld even
        // though it lies nearer the start than the race's sheep.
        assertFalse(net.lorrotix.berksheeplesson.carry.CarryHandler.isHeld(stray));
        Races.stop(LEVEL, horn);
    }

    @Test
    void aRacerThatFinishesIsReleasedWhileTheRaceRuns() {
        Mob fox = spawn(EntityType.FOX, 1100.5, 70, 1100.5);
        Mob other = spawn(EntityType.FOX, 1100.5, 70, 1104.5);
        BlockPos horn = new BlockPos(1100, 60, 1090);
        Races.Running race = race(horn, new BoundingBox(1130, 70, 1099, 1131, 72, 1102), fox, other);
        LOADER.tick(10);
        assertTrue(RaceAi.driving(fox.getUUID()) && RaceAi.driving(other.getUUID()));
        // Adding the fox to the race's finished set should release it on the next ticks while the
        // race keeps running and the other fox is still driven.
        race.finished().add(fox.getUUID());
        LOADER.tick(10);
        assertTrue(Races.get(LEVEL).isRunning(horn));
        assertFalse(RaceAi.driving(fox.getUUID()), "a finished racer is still driven");
        assertFalse(RaceMovers.racing(fox));
        assertTrue(RaceAi.driving(other.getUUID()));
        Races.stop(LEVEL, horn);
    }

    @Test
    void pilotsFlyOrWalkAndTheTakeOverIsUndone() {
        Mob bee = spawn(EntityType.BEE, 1200.5, 70, 1200.5);
        Mob fox = spawn(EntityType.FOX, 1203.5, 70, 1200.5);
        // Pilots are chosen by mob: the bee gets FLYER, the fox WALKER, and an item entity, which
        // is no Mob, gets null.
        assertSame(RacePilots.FLYER, RacePilots.of(bee));
        assertSame(RacePilots.WALKER, RacePilots.of(fox));
        assertEquals(null, RacePilots.of(EntityType.ITEM.create(LEVEL)));

        // begin is called twice on each mob, and both calls return true. What is saved on the
        // first call must survive the second.
        assertTrue(RaceMovers.begin(bee, 0) && RaceMovers.begin(bee, 0));
        assertTrue(bee.isNoGravity(), "a flyer keeps gravity while racing");
        double range = fox.getAttributeValue(Attributes.FOLLOW_RANGE);
        assertTrue(RaceMovers.begin(fox, 0) && RaceMovers.begin(fox, 0));
        // The follow range grows by 48 just once, despite the two begin calls.
        assertEquals(range + 48, fox.getAttributeValue(Attributes.FOLLOW_RANGE), 1e-6);

        RaceMovers.end(bee);
        RaceMovers.end(fox);
        // The bee had gravity before begin, so end must restore that saved state rather than the
        // no-gravity state written by the second begin.
        assertFalse(bee.isNoGravity(), "a second begin overwrote the saved gravity");
        assertEquals(range, fox.getAttributeValue(Attributes.FOLLOW_RANGE), 1e-6);
        assertFalse(RaceMovers.racing(bee) || bee.getTags().contains(RaceMovers.TAG));
    }

    @Test
    void aMobThatLoadsWithSavedRacingStateIsRestored() {
        // The fox is created but not yet added, so the saved racing state can be planted before
        // the level sees it.
        Mob fox = EntityType.FOX.create(LEVEL);
        fox.setPos(1300.5, 70, 1300.5);
        CompoundTag state = new CompoundTag();
        // Saved state under this key records NoGravity false, while the live mob is set to no
        // gravity and tagged as a racing mover. This is how a mob looks when it is saved mid-race.
        state.putBoolean("NoGravity", false);
        fox.getPersistentData().put("berksheepmod_ai_state", state);
        fox.setNoGravity(true);
        fox.addTag(RaceMovers.TAG);
        // Joining the level is what triggers the restore. Right after this call, gravity is back,
        // the tag is gone, and the saved compound has been removed.
        LEVEL.addFreshEntity(fox);
        assertFalse(fox.isNoGravity());
        assertFalse(fox.getTags().contains(RaceMovers.TAG));
        assertFalse(fox.getPersistentData().contains("berksheepmod_ai_state"));
    }

    @Test
    void theSevenMenusAreRegistered() {
        // All seven menu types must be registered in the menu registry under the berksheepmod
        // namespace.
        for (String name : new String[] {"dragon_horn", "dragon_stand", "bracket_board", "scale_dispenser", "palette_knife", "colour_mixing_table", "painters_bench"}) {
            assertTrue(BuiltInRegistries.MENU.containsKey(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("berksheepmod", name)), name);
        }
        assertNotNull(ModMenus.DRAGON_STAND.get());
    }

    @Test
    void theStableOpensTheStandMenuAndItsOpenDataReadsBack() {
        BlockPos pos = new BlockPos(1400, 64, 1400);
        LEVEL.setBlockAndUpdate(pos, ModBlocks.RACER_STABLE.get().defaultBlockState());
        RacerStableBlockEntity stable = (RacerStableBlockEntity) LEVEL.getBlockEntity(pos);
        // The stable's number is set before the menu opens, so both the server menu and the open
        // data carry 7.
        stable.setNumber(7);
        ServerPlayer player = player("stablehand", pos.above());
        // Using the block with an empty main hand on its top face must open DragonStandMenu as the
        // player's current container menu.
        LEVEL.getBlockState(pos).useItemOn(ItemStack.EMPTY, LEVEL, player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        DragonStandMenu menu = assertInstanceOf(DragonStandMenu.class, player.containerMenu);
        assertEquals(7, menu.number());
        assertTrue(menu.stillValid(player));

        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), LOADER.server().registryAccess());
        DragonStandMenu.writeOpenData(buf, stable);
        // The client menu is built only from the bytes writeOpenData wrote, so each value checked
        // below shows a field that survives the round trip.
        DragonStandMenu client = new DragonStandMenu(1, player.getInventory(), buf);
        assertEquals(pos, client.pos());
        assertEquals(7, client.number());
        assertEquals(stable.zoneSlot(), client.slot());
        assertFalse(client.clashes());
        assertEquals(1, client.smallestFree());
    }

    @Test
    void theHornMenuShowsOneSlotGroupAtATimeAndGuardsThePot() {
        BlockPos pos = new BlockPos(1500, 64, 1500);
        LEVEL.setBlockAndUpdate(pos, ModBlocks.DRAGON_HORN.get().defaultBlockState());
        DragonHornBlockEntity horn = (DragonHornBlockEntity) LEVEL.getBlockEntity(pos);
        ServerPlayer player = player("hornblower", pos.above());
        HornMonument.open(LEVEL, pos, player);
        DragonHornMenu menu = assertInstanceOf(DragonHornMenu.class, player.containerMenu);
        // Menu slot 54 is used here as the slot that shows the player's inventory slot 0, which
        // the next line fills with three silks.
        int hotbar0 = 54;
        player.getInventory().setItem(0, new ItemStack(ModItems.RACING_SILKS.get(), 3));
        // Until a panel is chosen with a button, a shift-click on the hotbar moves nothing.
        assertTrue(menu.quickMoveStack(player, hotbar0).isEmpty(), "shift-click moved with no panel shown");
        // Button 3 is refused and button 1 is accepted. Button 1 shows the STOCK group, and the
        // next shift-click moves all three silks into stock slot 0.
        assertFalse(menu.clickMenuButton(player, 3));
        assertTrue(menu.clickMenuButton(player, 1));
        assertEquals(DragonHornMenu.SlotGroup.STOCK, menu.shown());
        assertFalse(menu.quickMoveStack(player, hotbar0).isEmpty());
        assertEquals(3, horn.stock().getItem(0).getCount());
        assertTrue(player.getInventory().getItem(0).isEmpty());

        // Claiming the horn for a random UUID makes the test player a stranger to this horn.
        horn.claim(UUID.randomUUID(), "Stoick");
        horn.pot().setItem(0, new ItemStack(ModItems.RACING_SILKS.get(), 1));
        // Button 2 switches the shown panel, and slot 18 is then checked both ways: a stranger may
        // not place into it or shift-click out of it, so the pot keeps its one silk.
        assertTrue(menu.clickMenuButton(player, 2));
        assertFalse(menu.getSlot(18).mayPlace(new ItemStack(ModItems.RACING_SILKS.get())), "a stranger may stock the pot");
        assertTrue(menu.quickMoveStack(player, 18).isEmpty(), "a stranger emptied the pot");
        assertEquals(1, horn.pot().getItem(0).getCount());
    }

    @Test
    void theHornsOpenDataReadsBackOnTheClient() {
        BlockPos pos = new BlockPos(1600, 64, 1600);
        LEVEL.setBlockAndUpdate(pos, ModBlocks.DRAGON_HORN.get().defaultBlockState());
        DragonHornBlockEntity horn = (DragonHornBlockEntity) LEVEL.getBlockEntity(pos);
        ServerPlayer player = player("chief", pos.above());
        // Here the player is the horn's owner, so the permissions written into the open data are
        // an owner's.
        horn.claim(player.getUUID(), "chief");
        DragonHornMenu server = (DragonHornMenu) horn.createMenu(1, player.getInventory(), player);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), LOADER.server().registryAccess());
        DragonHornMenu.writeOpenData(buf, horn, player.getUUID());
        DragonHornMenu client = new DragonHornMenu(2, player.getInventory(), buf);
        // No readable bytes left means the client constructor reads exactly as many bytes as
        // writeOpenData writes.
        assertEquals(0, buf.readableBytes(), "the client left open data unread");
        assertEquals(pos, client.pos());
        assertEquals(server.config(), client.config());
        assertEquals(server.perms(), client.perms());
        assertEquals(server.raceRunning(), client.raceRunning());
    }

    @Test
    void theScaleDispenserMenuLoadsItsGridAndItsOpenDataReadsBack() {
        BlockPos pos = new BlockPos(1700, 64, 1700);
        LEVEL.setBlockAndUpdate(pos, ModBlocks.DRAGON_SCALE_DISPENSER.get().defaultBlockState());
        DragonScaleDispenserBlockEntity be = (DragonScaleDispenserBlockEntity) LEVEL.getBlockEntity(pos);
        ServerPlayer player = player("loader", pos.above());
        ScaleDispenserMenu menu = (ScaleDispenserMenu) be.createMenu(1, player.getInventory(), player);
        player.getInventory().setItem(0, new ItemStack(ModItems.RACING_SILKS.get(), 2));
        // Shift-clicking menu slot 36 while inventory slot 0 holds two silks must move both into
        // the dispenser's grid slot 0.
        assertFalse(menu.quickMoveStack(player, 36).isEmpty());
        assertEquals(2, be.getItem(0).getCount(), "shift-click did not load the dispenser's grid");

        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), LOADER.server().registryAccess());
        ScaleDispenserMenu.writeOpenData(buf, be);
        ScaleDispenserMenu client = new ScaleDispenserMenu(2, player.getInventory(), buf);
        assertEquals(0, buf.readableBytes());
        assertEquals(pos, client.pos());
        // Reach, trigger, radius, and cooldown read on the client must match the server menu's
        // values.
        assertEquals(menu.reach(), client.reach());
        assertEquals(menu.trigger(), client.trigger());
        assertEquals(menu.radius(), client.radius());
        assertEquals(menu.cooldown(), client.cooldown());
    }

    @Test
    void aRacerStuckOnTheSameGoalIsPutAtItAfterAMinute() {
        // A pit cut through the ground to the void, wide on the way to the goal: the fox falls in and cannot walk to it.
        int ground = LEVEL.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, 1800, 1800);
        // Every block from the bottom of the world up to just under the surface is removed over x
        // 1796 to 1816 and z 1796 to 1804.
        for (BlockPos p : BlockPos.betweenClosed(1796, LEVEL.getMinBuildHeight(), 1796, 1816, ground - 1, 1804)) LEVEL.removeBlock(p, false);
        Mob fox = spawn(EntityType.FOX, 1800.5, ground, 1800.5);
        BlockPos horn = new BlockPos(1800, 60, 1790);
        // The gate is about 300 blocks east of the pit, at x 2100 to 2101.
        race(horn, new BoundingBox(2100, 70, 1799, 2101, 72, 1802), fox);
        LOADER.tick(10);
        assertTrue(RaceAi.driving(fox.getUUID()));
        LOADER.tick(1150);
        // At 1160 ticks, just under a minute of 1200 ticks at 20 ticks per second, the fox must
        // still be short of x 2090, so it has not walked to the gate.
        assertTrue(fox.getX() < 2090, "the racer reached its goal on its own: " + fox.position());
        LOADER.tick(65);
        // 65 more ticks brings the total to 1225, past the minute, and by then the fox must have
        // been put inside the gate's x span, between 2099 and 2103.
        assertTrue(fox.getX() > 2099 && fox.getX() < 2103, "the stuck racer was not put at its goal: " + fox.position());
        Races.stop(LEVEL, horn);
    }

    @Test
    void aRacerRobbedOfItsSheepGoesAfterTheThiefFurtherThanUsualAndTakesItBack() {
        // A stone floor at y 69 covers x 1880 to 1925, which reaches past the thief's later spot
        // at x 1918.5.
        for (int x = 1880; x <= 1925; x++) for (int z = 1896; z <= 1905; z++) LEVEL.setBlockAndUpdate(new BlockPos(x, 69, z), net.minecraft.world.level.block.Blocks.STONE.defaultBlockState());
        Mob victim = spawn(EntityType.ZOMBIE, 1900.5, 70, 1900.5);
        Mob thief = spawn(EntityType.ZOMBIE, 1901.5, 70, 1900.5);
        Mob sheep = spawn(EntityType.SHEEP, 1900.5, 70, 1902.5);
        BlockPos horn = new BlockPos(1900, 60, 1890);
        race(horn, new BoundingBox(1840, 70, 1899, 1841, 72, 1902), victim, thief);
        // The victim first catches the sheep, then the thief steals it. Both calls must succeed
        // for the chase to be set up.
        assertTrue(net.lorrotix.berksheeplesson.carry.CarryHandler.catchOnto(victim, sheep));
        assertTrue(net.lorrotix.berksheeplesson.carry.CarryHandler.stealFrom(victim, thief));
        // The thief loses its Silks.KEY entry before it is moved away.
        thief.getPersistentData().remove(Silks.KEY);
        // The thief is moved 18 blocks east of the victim, which is the opposite way from the gate
        // at x 1840.
        thief.teleportTo(1918.5, 70, 1900.5);
        // After 200 ticks, the victim must be carrying the same sheep again.
        LOADER.tick(200);
        assertEquals(sheep.getUUID(), net.lorrotix.berksheeplesson.carry.CarryHandler.carriedBy(victim),
                "the robbed racer did not go after the thief 18 blocks off: " + victim.position());
        Races.stop(LEVEL, horn);
    }
}
