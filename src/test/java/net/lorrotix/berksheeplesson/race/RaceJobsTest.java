/*
 * Drives the racing features end to end on one shared, loaded server and client, through the same
 * entry points a player uses: entity interactions, block clicks, key presses, screen widgets and
 * channel payloads. Static helpers build what each test needs: far-apart spots from horn(), joined
 * players, tamed pets, horn monuments, and signal-wired courses whose stone-floored zones hang
 * thirty blocks up. The client's own player is prepared through dev() and openHorn(). Assertions
 * read server state directly (roster roles, running races, block entities, points) or count
 * translation keys in a player's received messages with heard() and told(). Because every test
 * shares the world, the static counter and the client's player, tests stop their races, release
 * roster entries or remove their blocks, and the AfterEach hook closes any screen left open.
 */
package net.lorrotix.berksheeplesson.race;

import net.lorrotix.berksheeplesson.race.BannerStamp;
import net.lorrotix.berksheeplesson.race.BannerDesign;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.lorrotix.berksheeplesson.ModFixture;
import net.lorrotix.berksheeplesson.Item.ModItems;
import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.lorrotix.berksheeplesson.net.SimpleChannel;
import net.lorrotix.berksheeplesson.paint.EntityPaint;
import net.lorrotix.berksheeplesson.paint.PaintGrid;
import net.lorrotix.berksheeplesson.block.entity.DragonScaleDispenserBlockEntity;
import net.lorrotix.berksheeplesson.block.entity.DragonStandBlockEntity;
import net.lorrotix.berksheeplesson.block.entity.SheepLauncherBlockEntity;
import net.minecraft.network.protocol.PacketFlow;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.lorrotix.berksheeplesson.util.StackTag;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

/**
 * Every test runs in the same server world with the same client player, so none can count on
 * another having run first; dev() asserts the client's player is still alive in case an earlier
 * test killed it.
 */
class RaceJobsTest {
    /**
     * One loader serves the whole class and holds both the integrated server and the client whose
     * screens, keys and HUD state the client-side tests inspect.
     */
    static final StandInLoader LOADER = ModFixture.loader();
    /**
     * Single-colour team patterns used both as race teams passed to Races.start and as roster
     * teams passed to sign and setRacer.
     */
    static final TeamPattern RED = TeamPattern.of(DyeColor.RED), BLUE = TeamPattern.of(DyeColor.BLUE);
    /**
     * Shared counter that is never reset: horn(), player() and several cup names all increment it,
     * so spots, player names and bracket names differ from each other across the whole run.
     */
    static int next = 0;

    /**
     * Fetched anew on every call rather than kept in a field, because two tests stop and restart
     * the server and later calls must see the new overworld.
     */
    static ServerLevel level() {
        return LOADER.server().overworld();
    }

    /** A fresh horn spot far from every other test's. */
    static BlockPos horn() {
        // Spots step 1,000 blocks east per increment of next: with next at 3 the spot is (13000,
        // 64, 0) and next becomes 4. Since player() also increments next, two consecutive horn()
        // calls can land more than 1,000 blocks apart.
        return new BlockPos(10_000 + 1_000 * next++, 64, 0);
    }

    static ServerPlayer player(BlockPos near, int dx) {
        // A random UUID and the name "racer" plus the counter keep each fake player distinct;
        // placeNewPlayer runs the normal join, which is what puts the login packets into the
        // outbox that loginSendsZonesRosterFlagsAndSky inspects.
        ServerPlayer p = new ServerPlayer(LOADER.server(), level(), new GameProfile(UUID.randomUUID(), "racer" + next++), ClientInformation.createDefault());
        // The player stands dx blocks east of the spot at its height, centred on the block by the
        // +0.5 offsets.
        p.moveTo(near.getX() + dx + 0.5, near.getY(), near.getZ() + 0.5);
        LOADER.server().getPlayerList().placeNewPlayer(p);
        return p;
    }

    static Wolf petOf(ServerPlayer owner) {
        // Spawned one block east of its owner and tamed before it is added to the level, so the
        // owner link is already set the first time the level sees the wolf.
        Wolf wolf = EntityType.WOLF.create(level());
        wolf.moveTo(owner.getX() + 1, owner.getY(), owner.getZ());
        wolf.tame(owner);
        level().addFreshEntity(wolf);
        return wolf;
    }

    static boolean heard(ServerPlayer p, String key) {
        // Matches on the translation key prefix, so a key with a suffix also counts; told()
        // further down matches the key exactly and returns a count instead of a yes or no.
        return p.receivedMessages().stream().anyMatch(m -> m.getContents() instanceof net.minecraft.network.chat.contents.TranslatableContents t && t.getKey().startsWith(key));
    }

    static ItemStack silks(DyeColor... colours) {
        // Without colours no team tag is written, giving plain undyed silks; with colours the
        // pattern is saved under the "Team" key of the stack's tag.
        ItemStack stack = new ItemStack(ModItems.RACING_SILKS.get());
        if (colours.length > 0) TeamPattern.of(colours).save(StackTag.getOrCreateTag(stack), "Team");
        return stack;
    }

    static boolean hit(LivingEntity victim, LivingEntity by) {
        // Reports whether a 2-point mob attack from by actually lowered the victim's health. The
        // damage source names the attacker so team, watcher and pet rules can see who struck, and
        // a blocked hit leaves health unchanged and gives false.
        float before = victim.getHealth();
        victim.hurt(victim.damageSources().mobAttack(by), 2.0F);
        return victim.getHealth() < before;
    }

    /**
     * A stranger's silks are refused with not_yours, the owner's red-blue silks go on and leave a
     * survival hand empty, a sneaking stranger cannot take them off, and the sneaking owner gets
     * the same dyed silks back into the inventory.
     */
    @Test
    void silksDressAnOwnedMobAndOnlyTheDresserUndressesIt() {
        BlockPos at = horn();
        ServerPlayer owner = player(at, 0), stranger = player(at, 2);
        Wolf pet = petOf(owner);
        owner.setItemInHand(InteractionHand.MAIN_HAND, silks(DyeColor.RED, DyeColor.BLUE));
        stranger.setItemInHand(InteractionHand.MAIN_HAND, silks(DyeColor.LIME));

        stranger.interactOn(pet, InteractionHand.MAIN_HAND);
        assertFalse(Silks.wearing(pet));
        assertTrue(heard(stranger, "message.berksheepmod.silks.not_yours"));

        assertEquals(InteractionResult.CONSUME, owner.interactOn(pet, InteractionHand.MAIN_HAND));
        assertTrue(Silks.wearing(pet));
        assertEquals(TeamPattern.of(DyeColor.RED, DyeColor.BLUE), Silks.colours(pet));
        assertTrue(owner.getMainHandItem().isEmpty(), "a survival player gives the silks up");

        stranger.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        stranger.setShiftKeyDown(true);
        stranger.interactOn(pet, InteractionHand.MAIN_HAND);
        assertTrue(Silks.wearing(pet), "only the dresser may undress");

        owner.setShiftKeyDown(true);
        owner.interactOn(pet, InteractionHand.MAIN_HAND);
        assertFalse(Silks.wearing(pet));
        boolean back = false;
        // The returned silks may land in any slot, so every slot is scanned for silks whose
        // colours equal red then blue, in that order.
        for (int i = 0; i < owner.getInventory().getContainerSize(); i++) {
            ItemStack s = owner.getInventory().getItem(i);
            back |= s.getItem() instanceof RacingSilksItem && RacingSilksItem.coloursOf(s).equals(TeamPattern.of(DyeColor.RED, DyeColor.BLUE));
        }
        assertTrue(back, "the same dyed silks come back");
    }

    /**
     * Recipe rule: exactly one silks plus one to three dyes, in any grid shape. Worked: red,
     * silks, blue in a 3x1 grid yields one silks coloured [RED, BLUE]; with two colours, tint
     * layer 3 equals layer 1 while layer 2 differs, the colours repeating in order. Two silks,
     * silks alone and silks with four dyes are refused, and a dye with no silks assembles to an
     * empty stack.
     */
    @Test
    void silksDyeRecipeTakesOneSilksAndOneToThreeDyes() {
        SilksDyeRecipe recipe = new SilksDyeRecipe(CraftingBookCategory.MISC);
        ItemStack red = new ItemStack(new DyeItem(DyeColor.RED, new Item.Properties()));
        ItemStack blue = new ItemStack(new DyeItem(DyeColor.BLUE, new Item.Properties()));
        CraftingInput good = CraftingInput.of(3, 1, List.of(red, silks(), blue));
        assertTrue(recipe.matches(good, level()));
        ItemStack out = recipe.assemble(good, level().registryAccess());
        assertEquals(1, out.getCount());
        assertEquals(List.of(DyeColor.RED, DyeColor.BLUE), RacingSilksItem.coloursOf(out).colours());
        assertEquals(RacingSilksItem.tintOf(out, 3), RacingSilksItem.tintOf(out, 1), "layers cycle through the colours");
        assertTrue(RacingSilksItem.tintOf(out, 1) != RacingSilksItem.tintOf(out, 2));

        assertFalse(recipe.matches(CraftingInput.of(2, 1, List.of(silks(), silks())), level()));
        assertFalse(recipe.matches(CraftingInput.of(1, 1, List.of(silks())), level()));
        assertTrue(recipe.matches(CraftingInput.of(2, 2, List.of(silks(), red, red.copy(), blue)), level()));
        assertFalse(recipe.matches(CraftingInput.of(3, 2, List.of(silks(), red, red.copy(), blue, blue.copy(), ItemStack.EMPTY)), level()));
        assertTrue(recipe.assemble(CraftingInput.of(1, 1, List.of(red)), level().registryAccess()).isEmpty());

        var mc = LOADER.client().minecraft();
        List<Component> lines = out.getTooltipLines(Item.TooltipContext.of(mc.level), mc.player, TooltipFlag.Default.NORMAL);
        assertEquals(RacingSilksItem.coloursOf(out).display().getString(), lines.get(1).getString());
    }

    /**
     * a, b and c race with a and b on red and c on blue; a is also signed on the roster at this
     * horn and w signed as a watcher, which the pet and watcher checks rely on. The second horn's
     * race turns friendly fire on, so there the same red-on-red hit lands.
     */
    @Test
    void teammatesAndWatchersAreShieldedPetsStandForTheirOwner() {
        BlockPos horn = horn();
        ServerPlayer a = player(horn, 1), b = player(horn, 2), c = player(horn, 3), w = player(horn, 4);
        Races.start(level(), horn, Map.of(a.getUUID(), RED, b.getUUID(), RED, c.getUUID(), BLUE), RaceConfig.DEFAULT, SheepValues.DEFAULT);
        RaceRoster roster = RaceRoster.get(level());
        roster.sign(a.getUUID(), horn, Participation.RACING, RED);
        roster.sign(w.getUUID(), horn, Participation.WATCHING, TeamPattern.NONE);

        assertFalse(hit(b, a), "no friendly fire");
        assertFalse(hit(b, petOf(a)), "a pet counts as its rostered owner");
        assertFalse(hit(w, a), "watchers are untouchable");
        assertTrue(hit(b, c), "other teams may hit");

        BlockPos other = horn();
        ServerPlayer d = player(other, 1), e = player(other, 2);
        Races.start(level(), other, Map.of(d.getUUID(), RED, e.getUUID(), RED), RaceConfig.DEFAULT.withFriendlyFire(true), SheepValues.DEFAULT);
        assertTrue(hit(e, d), "friendly fire on");
    }

    /**
     * LivingChangeTargetEvent is posted straight onto the bus, and a cancelled event means the pet
     * refused that target. A pet of a rostered owner refuses both a rostered racer and an unsigned
     * outcast while tamesAggroOutcasts is off; a pet whose owner is unsigned may still target a
     * racer.
     */
    @Test
    void rosteredOwnersPetsDoNotTargetRosteredPlayers() {
        BlockPos horn = horn();
        ServerPlayer owner = player(horn, 1), racer = player(horn, 2), outcast = player(horn, 3);
        RaceRoster.get(level()).sign(owner.getUUID(), horn, Participation.RACING, RED);
        RaceRoster.get(level()).sign(racer.getUUID(), horn, Participation.RACING, BLUE);
        Wolf pet = petOf(owner);
        assertTrue(NeoForge.EVENT_BUS.post(new LivingChangeTargetEvent(pet, racer)).isCanceled());
        assertTrue(NeoForge.EVENT_BUS.post(new LivingChangeTargetEvent(pet, outcast)).isCanceled(), "tamesAggroOutcasts is off by default");
        Wolf stray = petOf(outcast);
        assertFalse(NeoForge.EVENT_BUS.post(new LivingChangeTargetEvent(stray, racer)).isCanceled());
    }

    /**
     * Death must clear a from both the race team and the roster team; with the teammate shield
     * gone, b's hit on a draws health.
     */
    @Test
    void deathTakesARacerOffTheirTeam() {
        BlockPos horn = horn();
        ServerPlayer a = player(horn, 1), b = player(horn, 2);
        Races.start(level(), horn, Map.of(a.getUUID(), RED, b.getUUID(), RED), RaceConfig.DEFAULT, SheepValues.DEFAULT);
        RaceRoster.get(level()).sign(a.getUUID(), horn, Participation.RACING, RED);
        a.kill();
        assertTrue(Races.teamOf(level(), a.getUUID()).isEmpty());
        assertTrue(RaceRoster.get(level()).teamOf(a.getUUID()).isEmpty());
        assertTrue(hit(b, a), "no longer shielded as a teammate");
    }

    /**
     * A 16x16 marking picture with a single red pixel at (8,8) is written under the game
     * directory's racing paints folder; a rides a pig as a two-second race starts with a on blue.
     * After 20 ticks the pig's paint holds blue where the picture was red and 0 elsewhere; 40
     * ticks more passes the race's 40-tick clock, and the pig's paint must then be gone.
     */
    @Test
    void aTeamRacersMountWearsTheTeamLiveryUntilTheRaceEnds() throws Exception {
        java.nio.file.Path folder = net.neoforged.fml.loading.FMLPaths.GAMEDIR.get().resolve("racing paints").resolve(TeamPaint.FOLDER);
        java.nio.file.Files.createDirectories(folder);
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        picture.setRGB(8, 8, PaintGrid.colourOf(DyeColor.RED));
        javax.imageio.ImageIO.write(picture, "png", folder.resolve("stripe-minecraft.pig.png").toFile());
        // The heightmap position puts the spot on top of the terrain, so the pig and the riders
        // stand on solid ground.
        BlockPos horn = level().getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, horn());
        ServerPlayer a = player(horn, 1), b = player(horn, 2);
        net.minecraft.world.entity.animal.Pig pig = EntityType.PIG.create(level());
        pig.moveTo(a.getX(), a.getY(), a.getZ());
        level().addFreshEntity(pig);
        a.startRiding(pig);
        Races.start(level(), horn, Map.of(a.getUUID(), BLUE, b.getUUID(), RED), RaceConfig.DEFAULT.withRaceSeconds(2), SheepValues.DEFAULT);
        LOADER.tick(20);
        assertEquals(PaintGrid.colourOf(DyeColor.BLUE), EntityPaint.of(pig).at(8, 8), "the red marking did not take the team's blue");
        assertEquals(0, EntityPaint.of(pig).at(0, 0));
        LOADER.tick(40);
        assertTrue(Races.raceOf(level(), a.getUUID()).isEmpty());
        assertEquals(null, EntityPaint.of(pig), "the livery outlasted the race");
    }

    /**
     * near stands 10 blocks from its horn and far 100; after one second only far is dropped to
     * OUTCAST and told it wandered, so the allowed distance lies somewhere between the two.
     */
    @Test
    void leashReleasesPlayersWhoWanderFromTheirHorn() {
        BlockPos horn = horn();
        ServerPlayer near = player(horn, 10), far = player(horn, 100);
        RaceRoster.get(level()).sign(near.getUUID(), horn, Participation.RACING, RED);
        RaceRoster.get(level()).sign(far.getUUID(), horn, Participation.RACING, RED);
        LOADER.tick(20);
        assertEquals(Participation.RACING, RaceRoster.get(level()).role(near.getUUID()));
        assertEquals(Participation.OUTCAST, RaceRoster.get(level()).role(far.getUUID()));
        assertTrue(heard(far, "message.berksheepmod.race.wandered"));
    }

    /**
     * A distance race runs at the horn; outcast stands 20 blocks off and away 60. Over 40 ticks
     * outcast must be warned exactly once, away not at all, and the racer a never.
     */
    @Test
    void outcastsNearARunningRaceAreWarnedOncePerHalfMinute() {
        BlockPos horn = horn();
        ServerPlayer a = player(horn, 1), b = player(horn, 2), outcast = player(horn, 20), away = player(horn, 60);
        RaceRoster.get(level()).sign(a.getUUID(), horn, Participation.RACING, RED);
        RaceRoster.get(level()).sign(b.getUUID(), horn, Participation.RACING, BLUE);
        Races.start(level(), horn, Map.of(a.getUUID(), RED, b.getUUID(), BLUE),
                RaceConfig.DEFAULT.withMode(RaceMode.DISTANCE), SheepValues.DEFAULT);
        LOADER.tick(40);
        String key = "message.berksheepmod.race.outcast_near";
        assertEquals(1, outcast.receivedMessages().stream().filter(m -> m.getContents() instanceof net.minecraft.network.chat.contents.TranslatableContents t && t.getKey().startsWith(key)).count());
        assertFalse(heard(away, key));
        assertFalse(heard(a, key));
    }

    /**
     * Logging c out through the player list must drop c from the race and set c's roster role to
     * OUTCAST at once. The clock is two seconds, 40 ticks: after 10 ticks the race still runs;
     * after 50 in all it has ended, its horn is off the running list and racers heard it was over.
     */
    @Test
    void levelTicksRunARaceToItsClockAndLogoutWithdraws() {
        BlockPos horn = horn();
        ServerPlayer a = player(horn, 1), b = player(horn, 2), c = player(horn, 3);
        Races.start(level(), horn, Map.of(a.getUUID(), RED, b.getUUID(), BLUE, c.getUUID(), BLUE), RaceConfig.DEFAULT.withRaceSeconds(2), SheepValues.DEFAULT);
        RaceRoster.get(level()).sign(c.getUUID(), horn, Participation.RACING, BLUE);
        LOADER.server().getPlayerList().remove(c);
        assertTrue(Races.raceOf(level(), c.getUUID()).isEmpty());
        assertEquals(Participation.OUTCAST, RaceRoster.get(level()).role(c.getUUID()));

        LOADER.tick(10);
        assertTrue(Races.raceOf(level(), a.getUUID()).isPresent());
        LOADER.tick(40);
        assertTrue(Races.raceOf(level(), a.getUUID()).isEmpty());
        assertFalse(Races.get(level()).runningHorns().contains(horn));
        assertTrue(heard(a, "message.berksheepmod.race.over"));
    }

    static void click(ServerPlayer p, BlockPos at) {
        // A right click on the top face at the block's centre with whatever the player holds,
        // passed to the server game mode the way a player's right click reaches it; no tick
        // follows, unlike use().
        p.gameMode.useItemOn(p, level(), p.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(at), Direction.UP, at, false));
    }

    /** Marks a box with the held zone tool: a sneaking click on one corner, a plain click on the other. */
    static void box(ServerPlayer p, BlockPos corner, BlockPos opposite) {
        // The sneaking click goes first and sneak is turned off afterwards, so the player is not
        // left sneaking for whatever click comes next.
        p.setShiftKeyDown(true);
        click(p, corner);
        p.setShiftKeyDown(false);
        click(p, opposite);
    }

    /**
     * A sixth launcher bind is refused as full and clicking a bound launcher again drops it. A
     * click on the floor 20 blocks out ranges the battery, putting tension into the still-bound
     * launcher at x+2. Then two left clicks go through the client's attack key, one at the floor
     * and one at the sky; each must fire, and the floor must stay stone even in creative mode.
     */
    @Test
    void artillerySightBindsAtMostFiveLaunchersRangesAndFiresThem() {
        BlockPos base = horn();
        // The client's own server player is used because the attack key presses below travel from
        // the client to this player.
        ServerPlayer p = LOADER.client().serverPlayer();
        p.moveTo(base.getX() + 0.5, base.getY(), base.getZ() + 0.5);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ARTILLERY_SIGHT.get()));
        // A stone floor one block down, from 10 back on each side to 30 east and 50 south, holds
        // the launchers and gives the ranging click a block to hit.
        for (BlockPos floor : BlockPos.betweenClosed(base.offset(-10, -1, -10), base.offset(30, -1, 50))) {
            level().setBlock(floor, Blocks.STONE.defaultBlockState(), 3);
        }
        for (int i = 0; i < 6; i++) {
            // Launchers at x offsets 0, 2, 4, 6, 8 and 10; the sixth click is the one past the
            // limit of five.
            level().setBlock(base.offset(i * 2, 0, 4), ModBlocks.SHEEP_LAUNCHER.get().defaultBlockState(), 3);
            click(p, base.offset(i * 2, 0, 4));
        }
        assertTrue(heard(p, "message.berksheepmod.artillery.battery_full"));
        // Clicking the first launcher again frees its place; the launcher at offset 2 stays bound
        // and is the one checked for tension.
        click(p, base.offset(0, 0, 4));
        assertTrue(heard(p, "message.berksheepmod.artillery.dropped_one"));

        click(p, base.offset(4, -1, 20));
        assertTrue(heard(p, "message.berksheepmod.artillery.ranged"), p.receivedMessages().toString());
        assertTrue(level().getBlockEntity(base.offset(2, 0, 4)) instanceof SheepLauncherBlockEntity l && l.tensionSteps() > 0);

        p.setXRot(90); // a left click on the floor at his feet, where a creative player breaks blocks at once
        // The command names the client's player, Dev; in creative a plain left click would break
        // the floor at once, so a surviving floor shows the sight took the click. Survival is set
        // back right after.
        LOADER.runCommand("gamemode creative Dev");
        LOADER.tick(1);
        var keys = LOADER.client().minecraft().options;
        // A press and immediate release makes one click when the client ticks; the two ticks let
        // the resulting packet reach the server.
        keys.keyAttack.setDown(true);
        keys.keyAttack.setDown(false);
        LOADER.tick(2);
        LOADER.runCommand("gamemode survival Dev");
        assertTrue(level().getBlockState(base.below()).is(Blocks.STONE), "a left click fires instead of breaking");
        assertTrue(heard(p, "message.berksheepmod.artillery.fired"));

        p.setXRot(-90); // a swing at the open sky
        LOADER.tick(1);
        keys.keyAttack.setDown(true);
        keys.keyAttack.setDown(false);
        LOADER.tick(2);
        // Two fired messages in all: one from the floor click and one from the swing at air.
        assertEquals(2, p.receivedMessages().stream().filter(m -> m.getContents() instanceof net.minecraft.network.chat.contents.TranslatableContents t && t.getKey().equals("message.berksheepmod.artillery.fired")).count(),
                "a swing at air fires through the Volley packet");
        // The client's player is shared by later tests, so its hand is emptied before leaving.
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    /**
     * Both payloads are sent from the client while its player stands at base, two blocks from each
     * block; after a tick the stand's number and the dispenser's reach and trigger are set. From
     * 30 blocks away a new number is ignored and 3 stays.
     */
    @Test
    void standNumbersAndDispenserSettingsArriveOverTheRaceChannel() {
        BlockPos base = horn();
        ServerPlayer dev = dev(base);
        BlockPos stand = base.offset(2, 0, 0), dispenser = base.offset(0, 0, 2);
        level().setBlock(stand, ModBlocks.DRAGON_STAND.get().defaultBlockState(), 3);
        level().setBlock(dispenser, ModBlocks.DRAGON_SCALE_DISPENSER.get().defaultBlockState(), 3);

        RaceNetwork.CHANNEL.sendToServer(new RaceNetwork.SetStandNumber(stand, 3));
        // The last ScaleTrigger is picked by index, so the check does not depend on its name.
        RaceNetwork.CHANNEL.sendToServer(new RaceNetwork.SetDispenser(dispenser, ScaleReach.AREA, ScaleTrigger.values()[ScaleTrigger.values().length - 1], 5, 40));
        LOADER.tick(1);
        assertEquals(3, ((DragonStandBlockEntity) level().getBlockEntity(stand)).number());
        DragonScaleDispenserBlockEntity d = (DragonScaleDispenserBlockEntity) level().getBlockEntity(dispenser);
        assertEquals(ScaleReach.AREA, d.reach());
        assertEquals(ScaleTrigger.values()[ScaleTrigger.values().length - 1], d.trigger());

        dev(base.offset(30, 0, 0));
        RaceNetwork.CHANNEL.sendToServer(new RaceNetwork.SetStandNumber(stand, 9));
        LOADER.tick(1);
        assertEquals(3, ((DragonStandBlockEntity) level().getBlockEntity(stand)).number(), "only from within 8 blocks");
    }

    /**
     * The dispenser stands on a red signal and is configured with ENCLOSING reach; the client's
     * player, on a stone block beside it, opens it through useWithoutItem. The label boxes of the
     * opened screen are captured before it closes; ten are expected, and ModFixture.assertApart
     * receives them.
     */
    @Test
    void theDispensersNoHornWarningClearsTheRowLabelsBelowIt() {
        var mc = LOADER.client().minecraft();
        ServerPlayer dev = LOADER.client().serverPlayer();
        BlockPos at = horn();
        level().setBlock(at.below(), ModBlocks.DRAGON_SIGNAL.get().defaultBlockState().setValue(net.lorrotix.berksheeplesson.block.DragonSignalBlock.SETTING, SignalSetting.RED), 3);
        level().setBlock(at, ModBlocks.DRAGON_SCALE_DISPENSER.get().defaultBlockState(), 3);
        ((DragonScaleDispenserBlockEntity) level().getBlockEntity(at)).configure(ScaleReach.ENCLOSING, ScaleTrigger.values()[1], 5, 40);
        level().setBlock(at.offset(1, -1, 0), Blocks.STONE.defaultBlockState(), 3); // a floor for the client's player
        dev.moveTo(at.getX() + 1.5, at.getY(), at.getZ() + 0.5);
        level().getBlockState(at).useWithoutItem(level(), dev, new BlockHitResult(Vec3.atCenterOf(at), Direction.UP, at, false));
        LOADER.tick(1);
        var screen = org.junit.jupiter.api.Assertions.assertInstanceOf(net.lorrotix.berksheeplesson.race.client.ScaleDispenserScreen.class, mc.screen);
        List<int[]> drawn = ModFixture.labelBoxes(screen);
        dev.closeContainer();
        LOADER.tick(1);
        assertEquals(10, drawn.size(), "title, channel, zones, no horn, four rows, contents, inventory");
        ModFixture.assertApart(drawn);
    }

    /**
     * From a fresh core, +10 then -1 gives 9; clear gives 0; auto gives 1 here; typing 995 sets
     * it, and a further +10 is expected to stop at 999 rather than run past it.
     */
    @Test
    void theNumberPanelOfACheckpointStepsClearsPicksTheFreeNumberAndTakesATypedOne() {
        BlockPos at = horn();
        level().setBlock(at, ModBlocks.CHECKPOINT_CORE.get().defaultBlockState(), 3);
        var core = (net.lorrotix.berksheeplesson.block.entity.CheckpointCoreBlockEntity) level().getBlockEntity(at);
        use(dev(at.east()), at);
        assertTrue(LOADER.client().minecraft().screen instanceof net.lorrotix.berksheeplesson.race.client.DragonStandScreen);
        press("+10");
        press("-1");
        assertEquals(9, core.number());
        press("gui.berksheepmod.stand.clear");
        assertEquals(0, core.number());
        press("gui.berksheepmod.stand.auto");
        assertEquals(1, core.number());
        type("gui.berksheepmod.stand.number", "995");
        assertEquals(995, core.number());
        press("+10");
        assertEquals(999, core.number(), "a step past the top is not held at 999");
    }

    /**
     * The reach button is labelled with the current reach's key, so pressing it must move the
     * dispenser to reach.next(); typing 90 into the cooldown box sets a cooldown of 90.
     */
    @Test
    void theScaleDispensersScreenSetsItsReachAndCooldown() {
        BlockPos at = horn();
        level().setBlock(at, ModBlocks.DRAGON_SCALE_DISPENSER.get().defaultBlockState(), 3);
        DragonScaleDispenserBlockEntity d = (DragonScaleDispenserBlockEntity) level().getBlockEntity(at);
        ScaleReach reach = d.reach();
        use(dev(at.east()), at);
        assertTrue(LOADER.client().minecraft().screen instanceof net.lorrotix.berksheeplesson.race.client.ScaleDispenserScreen);
        press(((net.minecraft.network.chat.contents.TranslatableContents) reach.display().getContents()).getKey());
        assertEquals(reach.next(), d.reach());
        type("gui.berksheepmod.dispenser.cooldown", "90");
        assertEquals(90, d.cooldown());
    }

    /**
     * The selector binds to the dispenser with a click on it, then a sneaking click at (-2,-1,-2)
     * and a plain click at (2,2,2) draw its MAIN zone. The player starts 8 blocks east, outside
     * it; teleported onto a stone block inside, within 20 ticks they must set off one dispense,
     * taking the four silks down to three.
     */
    @Test
    void theSelectorDrawsAScaleDispensersAreaAndAPlayerWalkingInSetsItOff() {
        BlockPos at = horn();
        level().setBlock(at.below(), ModBlocks.DRAGON_SIGNAL.get().defaultBlockState().setValue(net.lorrotix.berksheeplesson.block.DragonSignalBlock.SETTING, SignalSetting.RED), 3);
        level().setBlock(at, ModBlocks.DRAGON_SCALE_DISPENSER.get().defaultBlockState(), 3);
        DragonScaleDispenserBlockEntity d = (DragonScaleDispenserBlockEntity) level().getBlockEntity(at);
        d.configure(ScaleReach.AREA, ScaleTrigger.ANYONE, 5, 40);
        d.setItem(0, new ItemStack(ModItems.RACING_SILKS.get(), 4));
        ServerPlayer p = player(at, 8);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.RACE_SELECTOR.get()));
        use(p, at);
        p.setShiftKeyDown(true);
        use(p, at.offset(-2, -1, -2));
        p.setShiftKeyDown(false);
        use(p, at.offset(2, 2, 2));
        assertTrue(RaceZones.get(level()).zoneOf(level(), at, ZoneSlot.MAIN) != null, "the dispenser's area was not drawn");
        level().setBlock(at.offset(1, -1, 1), Blocks.STONE.defaultBlockState(), 3);
        p.teleportTo(at.getX() + 1.5, at.getY(), at.getZ() + 1.5);
        LOADER.tick(20);
        assertEquals(3, d.getItem(0).getCount(), "a player walking into the area did not set it off");
    }

    @Test
    void loginSendsZonesRosterFlagsAndSky() {
        // The outbox size before the join marks where this player's packets start; only
        // clientbound packets to p on the race channel are kept, and their ids must include 1, 4,
        // 18 and 16.
        int sent = NetworkRegistry.outbox().size();
        ServerPlayer p = player(horn(), 0);
        List<Integer> ids = NetworkRegistry.outbox().subList(sent, NetworkRegistry.outbox().size()).stream()
                .filter(s -> s.flow() == PacketFlow.CLIENTBOUND && s.target() == p && s.payload() instanceof SimpleChannel.Raw r && r.type().id().equals(RaceNetwork.CHANNEL.name()))
                .map(s -> ((SimpleChannel.Raw) s.payload()).id()).toList();
        assertTrue(ids.containsAll(List.of(1, 4, 18, 16)), ids.toString());
    }

    // --- slips mended ---

    /** A horn monument over a signal, as a player builds one; returns the horn's position. */
    static BlockPos monument(BlockPos signal) {
        // Each block is placed with updates, lowest first: the signal, a 3x3 platform one up,
        // pillars from two to seven up, and the horn eight up. Worked: for a signal at y 64 the
        // horn sits at y 72. refreshAround runs last, once the whole stack stands.
        level().setBlockAndUpdate(signal, ModBlocks.DRAGON_SIGNAL.get().defaultBlockState());
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++)
            level().setBlockAndUpdate(signal.offset(dx, 1, dz), ModBlocks.PLATFORM.get().defaultBlockState());
        for (int y = 2; y <= 7; y++) level().setBlockAndUpdate(signal.above(y), ModBlocks.PILLAR.get().defaultBlockState());
        BlockPos horn = signal.above(8);
        level().setBlockAndUpdate(horn, ModBlocks.DRAGON_HORN.get().defaultBlockState());
        SignalNetwork.refreshAround(level(), signal);
        return horn;
    }

    /**
     * RaceRank.of(level()).rank and RaceStaff.isStaff take only a player id, so these ranks are
     * world-wide; removing the horn in finally is the cleanup that keeps them off later tests.
     */
    @Test
    void theHornOnItsMonumentRanksItsChiefAndHeirAndKeepsStrangersOffTheTrack() {
        BlockPos signal = horn();
        ServerPlayer chief = player(signal, 0), heir = player(signal, 1), stranger = player(signal, 2);
        BlockPos at = monument(signal);
        var horn = (net.lorrotix.berksheeplesson.block.entity.DragonHornBlockEntity) level().getBlockEntity(at);
        horn.claim(chief.getUUID(), "chief");
        horn.setHeir(chief.getUUID(), heir.getUUID(), "heir", true);
        try {
            assertEquals(RaceRank.CHIEF, RaceRank.of(level()).rank(chief.getUUID()));
            assertEquals(RaceRank.HEIR, RaceRank.of(level()).rank(heir.getUUID()));
            assertTrue(RaceStaff.isStaff(level(), heir.getUUID()));
            assertFalse(RaceStaff.isStaff(level(), stranger.getUUID()));
        } finally {
            level().removeBlock(at, false);
        }
    }

    /**
     * The stand sits on the signal and refreshAround makes the signal a station; breaking the
     * stand as a player and waiting a tick must take the station off the network's list.
     */
    @Test
    void breakingTheStandOnASignalUnwiresIt() {
        BlockPos signal = horn(), stand = signal.above();
        level().setBlockAndUpdate(signal, ModBlocks.DRAGON_SIGNAL.get().defaultBlockState());
        level().setBlockAndUpdate(stand, ModBlocks.SHIELD_STAND.get().defaultBlockState());
        SignalNetwork.refreshAround(level(), stand);
        assertTrue(SignalNetwork.get(level()).allStations().contains(signal));
        assertTrue(player(signal, 2).gameMode.destroyBlock(stand));
        LOADER.tick(1);
        assertFalse(SignalNetwork.get(level()).allStations().contains(signal), "the broken stand's signal stayed a station");
    }

    /**
     * The horn is claimed by an unknown id, so the stranger is no rule editor. Menu button 2 must
     * be accepted, then the stranger's shift-click from the inventory must move nothing, leaving
     * the pot's 8 silks.
     */
    @Test
    void onlyRuleEditorsShiftClickIntoThePot() {
        BlockPos pos = horn();
        level().setBlockAndUpdate(pos, ModBlocks.DRAGON_HORN.get().defaultBlockState());
        var horn = (net.lorrotix.berksheeplesson.block.entity.DragonHornBlockEntity) level().getBlockEntity(pos);
        ServerPlayer stranger = player(pos, 1);
        horn.claim(UUID.randomUUID(), "Stoick");
        horn.pot().setItem(0, new ItemStack(ModItems.RACING_SILKS.get(), 8));
        net.lorrotix.berksheeplesson.block.HornMonument.open(level(), pos, stranger);
        var menu = (net.lorrotix.berksheeplesson.race.menu.DragonHornMenu) stranger.containerMenu;
        assertTrue(menu.clickMenuButton(stranger, 2));
        stranger.getInventory().setItem(0, new ItemStack(ModItems.RACING_SILKS.get(), 8));
        assertTrue(menu.quickMoveStack(stranger, 54).isEmpty());
        assertEquals(8, horn.pot().getItem(0).getCount());
    }

    /**
     * The same check on a bracket board raised by an unknown Jarl: the menu is built directly,
     * button 1 is accepted, and the stranger's shift-click of five silks moves nothing, leaving
     * the pot's two.
     */
    @Test
    void onlyTheJarlShiftClicksIntoTheBoardsPot() {
        BlockPos pos = horn();
        level().setBlockAndUpdate(pos, ModBlocks.BRACKET_BOARD.get().defaultBlockState());
        var board = (net.lorrotix.berksheeplesson.block.entity.BracketBoardBlockEntity) level().getBlockEntity(pos);
        Brackets.raise(level(), pos, UUID.randomUUID(), "Jarl");
        ServerPlayer stranger = player(pos, 1);
        board.pot().setItem(0, new ItemStack(ModItems.RACING_SILKS.get(), 2));
        var menu = new net.lorrotix.berksheeplesson.race.menu.BracketBoardMenu(1, stranger.getInventory(), board);
        assertTrue(menu.clickMenuButton(stranger, 1));
        stranger.getInventory().setItem(0, new ItemStack(ModItems.RACING_SILKS.get(), 5));
        assertTrue(menu.quickMoveStack(stranger, 36).isEmpty());
        assertEquals(2, board.pot().getItem(0).getCount());
    }

    /**
     * The horn applies to the renamed bracket and the Jarl approves it; a one-second race then
     * ends with a holding 20 points. The first message naming bracket.through must carry section
     * 1, checked on the component's text form ending in ", 1]".
     */
    @Test
    void aTeamThroughFromTheFirstSectionIsToldSectionOne() {
        BlockPos horn = horn(), board = horn.offset(6, 0, 0);
        UUID jarl = UUID.randomUUID();
        String cup = "cup" + next++;
        Brackets.raise(level(), board, jarl, "Jarl");
        assertTrue(Brackets.get(level()).rename(board, jarl, cup));
        Brackets.apply(level(), horn, "heat", cup);
        assertTrue(Brackets.get(level()).approve(level(), board, jarl, horn));
        ServerPlayer a = player(horn, 1), b = player(horn, 2);
        Races.start(level(), horn, Map.of(a.getUUID(), RED, b.getUUID(), BLUE), RaceConfig.DEFAULT.withRaceSeconds(1), SheepValues.DEFAULT);
        // Points are put straight onto the running race so that a wins without running any course.
        Races.get(level()).runningAt(horn).orElseThrow().points().put(a.getUUID(), 20);
        LOADER.tick(40);
        List<String> through = a.receivedMessages().stream().map(Object::toString).filter(m -> m.contains("bracket.through")).toList();
        assertFalse(through.isEmpty());
        assertTrue(through.get(0).contains(", 1]"), through.toString());
    }

    /**
     * The client's player opens an unclaimed horn, and the client menu's permissions say he is not
     * chieftain. A CLAIM order sent from the client must come back as a sync that updates that
     * same menu object, naming Dev, and closing the container must clear the client's screen.
     */
    @Test
    void aClaimAtTheHornReachesTheClientsOpenHornScreenAsAHornSync() {
        var client = LOADER.client();
        ServerPlayer dev = client.serverPlayer();
        BlockPos at = horn();
        level().setBlock(at, ModBlocks.DRAGON_HORN.get().defaultBlockState(), 3);
        dev.moveTo(at.getX() + 1.5, at.getY(), at.getZ() + 0.5);
        net.lorrotix.berksheeplesson.block.HornMonument.open(level(), at, dev);
        LOADER.tick(1);
        var mc = client.minecraft();
        assertTrue(mc.screen instanceof net.lorrotix.berksheeplesson.race.client.DragonHornScreen, String.valueOf(mc.screen));
        var menu = (net.lorrotix.berksheeplesson.race.menu.DragonHornMenu) mc.player.containerMenu;
        assertEquals(at, menu.pos());
        assertFalse(menu.perms().youAreChieftain());

        RaceNetwork.CHANNEL.sendToServer(new RaceNetwork.HornOrder(at, RaceNetwork.HornOrder.Action.CLAIM, RaceNetwork.HornOrder.UNKNOWN, ""));
        LOADER.tick(1);
        assertTrue(menu.perms().youAreChieftain(), "the horn's sync reached the client's menu");
        assertEquals("Dev", menu.perms().chieftainName());
        dev.closeContainer();
        LOADER.tick(1);
        assertEquals(null, mc.screen);
    }

    /**
     * Five silks in the stock of a horn beside the world spawn must survive a stop and start of
     * the server. level() is called afresh after the restart, so the horn is read from the new
     * world; finally removes it either way.
     */
    @Test
    void aHornBesideTheWorldSpawnKeepsItsStockOverARestart() {
        BlockPos at = level().getSharedSpawnPos().east(2);
        level().setBlock(at, ModBlocks.DRAGON_HORN.get().defaultBlockState(), 3);
        ((net.lorrotix.berksheeplesson.block.entity.DragonHornBlockEntity) level().getBlockEntity(at)).stock().setItem(0, new ItemStack(ModItems.RACING_SILKS.get(), 5));
        LOADER.stopServer();
        LOADER.startServer();
        try {
            var horn = (net.lorrotix.berksheeplesson.block.entity.DragonHornBlockEntity) level().getBlockEntity(at);
            assertEquals(5, horn.stock().getItem(0).getCount(), "the horn's stock did not come back");
        } finally {
            level().removeBlock(at, false);
        }
    }

    /**
     * The first assertion checks the screen handled the key; two ticks later the server's player
     * must be back on its inventory menu, and the client must have no screen rather than a
     * reopened horn screen.
     */
    @Test
    void escapeOnTheHornsScreenClosesTheServersMenuToo() {
        openHorn(horn());
        var mc = LOADER.client().minecraft();
        assertTrue(mc.screen.keyPressed(256, 0, 0));
        LOADER.tick(2);
        var dev = LOADER.client().serverPlayer();
        assertSame(dev.inventoryMenu, dev.containerMenu, "the server's menu stayed open");
        assertEquals(null, mc.screen, "the horn's screen opened again");
    }

    /**
     * Teleporting 30 blocks away onto laid stone must close the horn's menu on both sides within
     * one tick.
     */
    @Test
    void theHornsScreenClosesWhenItsPlayerWalksOutOfReach() {
        BlockPos at = horn();
        openHorn(at);
        var dev = LOADER.client().serverPlayer();
        level().setBlockAndUpdate(at.offset(30, -1, 0), Blocks.STONE.defaultBlockState()); // ground to stand on, not to fall to his death from
        dev.teleportTo(level(), at.getX() + 30.5, at.getY(), at.getZ() + 0.5, 0, 0);
        LOADER.tick(1);
        assertSame(dev.inventoryMenu, dev.containerMenu, "the server kept the horn's menu open 30 blocks away");
        assertEquals(null, LOADER.client().minecraft().screen, "the horn's screen stayed open");
    }

    // --- the horn's tabs, pressed on the client's screen as a player does ---

    /** The widget labelled with this translation key (or literal text) on the client's open screen, the nth of them. */
    static net.minecraft.client.gui.components.AbstractWidget widget(String key, int nth) {
        // Only visible widgets count, and a label is its translation key when it has one, else its
        // plain text. nth-- runs only for widgets that already match, because && stops at the
        // first false: with nth 1 the first match sees 1 and nth drops to 0, then the second match
        // sees 0 and is returned.
        var screen = LOADER.client().minecraft().screen;
        for (var child : screen.children()) {
            if (child instanceof net.minecraft.client.gui.components.AbstractWidget w && w.visible
                    && (w.getMessage().getContents() instanceof net.minecraft.network.chat.contents.TranslatableContents t ? t.getKey() : w.getMessage().getString()).equals(key)
                    && nth-- == 0) return w;
        }
        // A missing label fails the test with every widget's message listed, showing what the
        // screen did offer.
        throw new AssertionError("no " + key + " among " + screen.children().stream().map(c -> c instanceof net.minecraft.client.gui.components.AbstractWidget w ? w.getMessage().toString() : "").toList());
    }

    /** A click on the nth widget labelled {@code key}, then a tick for the payload it sends. */
    static void press(String key, int nth) {
        // The click lands one pixel inside the widget's top-left corner with mouse button 0; a
        // false return means the widget ignored it. The tick lets any payload it sends reach the
        // server.
        var w = widget(key, nth);
        assertTrue(w.mouseClicked(w.getX() + 1, w.getY() + 1, 0), key + " takes no click");
        LOADER.tick(1);
    }

    static void press(String key) {
        press(key, 0);
    }

    /** Clears the box labelled {@code key} and types {@code text} into it. */
    static void type(String key, String text) {
        // The click gives the box focus; the key press repeats until the box is empty, each
        // character is then typed in turn, and a tick lets the change go out.
        var box = (net.minecraft.client.gui.components.EditBox) widget(key, 0);
        box.mouseClicked(box.getX() + 1, box.getY() + 1, 0);
        while (!box.getValue().isEmpty()) box.keyPressed(259, 0, 0);
        for (char c : text.toCharArray()) box.charTyped(c, 0);
        LOADER.tick(1);
    }

    /** The client's player, empty-handed, signed to no horn and standing still on a floor at {@code at}. */
    static ServerPlayer dev(BlockPos at) {
        // The client's player is reused by many tests, so whatever an earlier one could have left
        // is reset: a three-block stone strip runs east-west under the spot, motion and fall
        // distance are cleared so the teleport cannot land as a fall, and the hand is emptied.
        ServerPlayer dev = LOADER.client().serverPlayer();
        for (int dx = -1; dx <= 1; dx++) level().setBlock(at.offset(dx, -1, 0), Blocks.STONE.defaultBlockState(), 3);
        dev.setDeltaMovement(Vec3.ZERO);
        dev.resetFallDistance();
        dev.teleportTo(level(), at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0, 0);
        dev.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        RaceRoster.get(level()).release(dev.getUUID()); // off the roster of any earlier test's horn
        assertTrue(dev.isAlive(), "the client's player died in an earlier test");
        return dev;
    }

    /** The client's player at a fresh horn it has claimed, with the horn's screen opened by a click on the block. */
    static net.lorrotix.berksheeplesson.block.entity.DragonHornBlockEntity openHorn(BlockPos at) {
        // The horn is placed and claimed for the client's player before the click, so the screen
        // opens for its chieftain.
        level().setBlock(at, ModBlocks.DRAGON_HORN.get().defaultBlockState(), 3);
        var horn = (net.lorrotix.berksheeplesson.block.entity.DragonHornBlockEntity) level().getBlockEntity(at);
        horn.claim(LOADER.client().serverPlayer().getUUID(), "Dev");
        use(dev(at.east(2)), at); // two off, so the floor laid under the player leaves the space below the horn alone
        assertTrue(LOADER.client().minecraft().screen instanceof net.lorrotix.berksheeplesson.race.client.DragonHornScreen);
        return horn;
    }

    /**
     * Any menu the client's player left open is closed and a tick passes, so the next test's
     * screen checks start with none open.
     */
    @org.junit.jupiter.api.AfterEach
    void closeTheClientsScreen() {
        LOADER.client().serverPlayer().closeContainer();
        LOADER.tick(1);
    }

    /**
     * The white team toggle's label shows white's current state, and pressing it flips that bit in
     * the horn's team mask. A custom team typed as red-blue and added becomes the pattern red then
     * blue. On the sheep tab the box labelled with lime's colour key sets lime's sheep value to 7.
     */
    @Test
    void theTeamsAndSheepTabsSetTheHornsTeamsCustomTeamsAndSheepValues() {
        var horn = openHorn(horn());
        // White's current bit decides which label is on screen, so the test presses whichever one
        // is shown.
        boolean white = net.lorrotix.berksheeplesson.block.entity.DragonHornBlockEntity.isTeam(horn.teamMask(), DyeColor.WHITE);
        press(white ? "gui.berksheepmod.on" : "gui.berksheepmod.off");
        assertEquals(!white, net.lorrotix.berksheeplesson.block.entity.DragonHornBlockEntity.isTeam(horn.teamMask(), DyeColor.WHITE));
        type("gui.berksheepmod.horn.custom_team", "red-blue");
        press("gui.berksheepmod.horn.custom_add");
        assertEquals(List.of(TeamPattern.of(DyeColor.RED, DyeColor.BLUE)), horn.customTeams());

        press("gui.berksheepmod.horn.tab.sheep");
        type("color.minecraft.lime", "7");
        assertEquals(7, horn.sheepValues().of(DyeColor.LIME));
    }

    /**
     * The extra player joins before the horn opens so the players tab has a row for them. While
     * the race has no name the row's outcast role button is inactive. After naming it Thawfest on
     * the bracket tab, the role button steps outcast to watching to racing, and the team button
     * signs the player to the first team in the horn's ring.
     */
    @Test
    void theBracketTabNamesTheRaceAndThePlayersTabSignsAPlayerOnAndCyclesTheirTeam() {
        BlockPos at = horn();
        // Named to sort first among the online players, so theirs is the top row.
        ServerPlayer first = new ServerPlayer(LOADER.server(), level(), new GameProfile(UUID.randomUUID(), "0first"), ClientInformation.createDefault());
        first.moveTo(at.getX() + 2.5, at.getY(), at.getZ() + 0.5);
        LOADER.server().getPlayerList().placeNewPlayer(first);
        var horn = openHorn(at);
        try {
            press("gui.berksheepmod.off"); // white teams on, for a team to sign to
            press("gui.berksheepmod.horn.tab.players");
            assertFalse(widget("gui.berksheepmod.role.outcast", 0).active, "an unnamed race signs players on");

            press("gui.berksheepmod.horn.tab.bracket");
            type("gui.berksheepmod.horn.race_name", "Thawfest");
            press("gui.berksheepmod.horn.set");
            assertEquals("Thawfest", horn.raceName());

            press("gui.berksheepmod.horn.tab.players");
            press("gui.berksheepmod.role.outcast");
            assertEquals(Participation.WATCHING, RaceRoster.get(level()).roleAt(first.getUUID(), horn.getBlockPos()));
            press("gui.berksheepmod.role.watching");
            assertEquals(Participation.RACING, RaceRoster.get(level()).roleAt(first.getUUID(), horn.getBlockPos()));
            press("gui.berksheepmod.horn.no_team"); // the team button on their row
            assertEquals(horn.teamRing().get(0), RaceRoster.get(level()).teamAt(first.getUUID(), horn.getBlockPos()));
        } finally {
            LOADER.server().getPlayerList().remove(first);
        }
    }

    /**
     * The perms tab finds players through the search box: the one made heir may then edit rules,
     * the one banned is banned and the heir is not. A banned player signed on as racing must end
     * up only watching.
     */
    @Test
    void thePermsTabNamesAnHeirAndBansAPlayer() {
        BlockPos at = horn();
        ServerPlayer heir = player(at, 2), banned = player(at, 3);
        var horn = openHorn(at);
        press("gui.berksheepmod.horn.tab.perms");
        type("gui.berksheepmod.horn.search", heir.getGameProfile().getName());
        press("gui.berksheepmod.horn.make_heir");
        assertTrue(horn.isHeir(heir.getUUID()));
        assertTrue(horn.mayEditRules(heir.getUUID()));
        type("gui.berksheepmod.horn.search", banned.getGameProfile().getName());
        press("gui.berksheepmod.horn.ban");
        assertTrue(horn.isBanned(banned.getUUID()));
        assertFalse(horn.isBanned(heir.getUUID()));
        // The heir names the race first, since an unnamed horn refuses to sign players on, as the
        // horn-orders test shows.
        horn.setRaceName(heir.getUUID(), "Heat");
        horn.setRacer(banned.getUUID(), Participation.RACING, TeamPattern.NONE);
        assertEquals(Participation.WATCHING, RaceRoster.get(level()).roleAt(banned.getUUID(), horn.getBlockPos()), "a banned player signed on to race");
    }

    /**
     * Copy keeps the rules; pressing the mode button, labelled with the current mode's key, cycles
     * it to the next mode; paste must then restore the copied rules in their sanitised form.
     */
    @Test
    void theRulesTabCopiesAndPastesTheRules() {
        var horn = openHorn(horn());
        press("gui.berksheepmod.horn.tab.config");
        RaceConfig copied = horn.config();
        press("gui.berksheepmod.horn.copy");
        press("gui.berksheepmod.mode." + copied.mode().getName());
        assertEquals(copied.mode().next(), horn.config().mode());
        press("gui.berksheepmod.horn.paste");
        assertEquals(copied.sanitised(), horn.config());
    }

    /**
     * The weather button cycles the horn's weather to next(); the first off toggle on the
     * chieftain tab arms the ghost recorder for this horn.
     */
    @Test
    void theChieftainsTabSetsTheSkyAndArmsTheGhostRecorder() {
        var horn = openHorn(horn());
        RaceWeather weather = horn.config().weather();
        press("gui.berksheepmod.horn.tab.chieftain");
        press(((net.minecraft.network.chat.contents.TranslatableContents) weather.display().getContents()).getKey());
        assertEquals(weather.next(), horn.config().weather());
        press("gui.berksheepmod.off");
        assertTrue(Ghosts.get(level()).armed(horn.getBlockPos()));
    }

    static void use(ServerPlayer p, BlockPos block) {
        // The same right click as click(), followed by a tick so any screen it opens reaches the
        // client.
        p.gameMode.useItemOn(p, level(), p.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(block), Direction.UP, block, false));
        LOADER.tick(1);
    }

    /**
     * The whole bracket flow through screens: the client's player places a board on stone and
     * becomes its Jarl, names it on the settings tab, names the race and applies to the cup on the
     * horn's bracket tab, then approves on the board's entries tab. A one-second race in which a
     * holds 20 points then advances red with a as its only member.
     */
    @Test
    void aJarlsBoardTakesAHornsApplicationTheJarlApprovesItAndTheRaceThereAdvancesItsWinners() {
        BlockPos at = horn(), board = at.offset(3, 0, 0);
        ServerPlayer a = player(at, 5), b = player(at, 6);
        openHorn(at);
        ServerPlayer dev = dev(board.offset(-1, 0, 0));
        String cup = "Cup " + next++;
        level().setBlock(board.below(), Blocks.STONE.defaultBlockState(), 3);
        dev.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.BRACKET_BOARD.get()));
        // The board item is used on the stone under board, so the placed board lands at board.
        use(dev, board.below());
        Brackets.Bracket bracket = Brackets.get(level()).at(board);
        assertTrue(bracket.claimed() && bracket.isJarl(dev.getUUID()), "placing the board did not make its placer the Jarl");
        dev.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        use(dev, board);
        press("gui.berksheepmod.board.tab.settings");
        type("gui.berksheepmod.board.name", cup);
        press("gui.berksheepmod.horn.set");
        assertEquals(cup, Brackets.get(level()).at(board).name());

        use(dev, at);
        press("gui.berksheepmod.horn.tab.bracket");
        type("gui.berksheepmod.horn.race_name", "Heat");
        press("gui.berksheepmod.horn.set");
        type("gui.berksheepmod.horn.bracket_name", cup);
        press("gui.berksheepmod.horn.apply");
        assertEquals(at, Brackets.get(level()).at(board).pending().get(0).horn());

        use(dev, board);
        press("gui.berksheepmod.board.tab.entries");
        press("gui.berksheepmod.board.approve");
        assertTrue(Brackets.get(level()).at(board).isApproved(at));

        Races.start(level(), at, Map.of(a.getUUID(), RED, b.getUUID(), BLUE), RaceConfig.DEFAULT.withRaceSeconds(1), SheepValues.DEFAULT);
        Races.get(level()).runningAt(at).orElseThrow().points().put(a.getUUID(), 20);
        LOADER.tick(40);
        Brackets.Advance through = Brackets.get(level()).at(board).advanced().get(0);
        assertEquals(RED, through.team());
        assertEquals(java.util.Set.of(a.getUUID()), through.members());
    }

    /**
     * Each refused stand hop has its own message, checked in order with stand 1 unnumbered (0) and
     * stand 2 numbered 5: an outcast is not watching; a watcher off every stand is not in one; on
     * stand 1 it is unnumbered; from stand 2, down finds no other numbered stand and the watcher
     * stays put; with the race stopped there is no race.
     */
    @Test
    void theStandKeysTellAWatcherWhyTheyCannotHop() {
        BlockPos base = horn();
        var horn = raceWatchedFrom(base, 0, 5);
        ServerPlayer dev = dev(base.offset(-4, 0, 4));
        RaceRoster.get(level()).sign(dev.getUUID(), horn.getBlockPos(), Participation.OUTCAST, TeamPattern.NONE);
        tap(net.lorrotix.berksheeplesson.race.client.RaceKeybinds.STAND_UP);
        assertEquals(1, told(dev, "message.berksheepmod.stand.hop.not_watching"));
        RaceRoster.get(level()).sign(dev.getUUID(), horn.getBlockPos(), Participation.WATCHING, TeamPattern.NONE);
        tap(net.lorrotix.berksheeplesson.race.client.RaceKeybinds.STAND_UP);
        assertEquals(1, told(dev, "message.berksheepmod.stand.hop.not_in_stand"));
        run(dev, base, 1);
        tap(net.lorrotix.berksheeplesson.race.client.RaceKeybinds.STAND_UP);
        assertEquals(1, told(dev, "message.berksheepmod.stand.hop.unnumbered"));
        run(dev, base, 2);
        tap(net.lorrotix.berksheeplesson.race.client.RaceKeybinds.STAND_DOWN);
        assertEquals(1, told(dev, "message.berksheepmod.stand.hop.alone"));
        assertTrue(zone(base, 2).isInside(dev.blockPosition()));
        Races.stop(level(), horn.getBlockPos());
        tap(net.lorrotix.berksheeplesson.race.client.RaceKeybinds.STAND_DOWN);
        assertEquals(1, told(dev, "message.berksheepmod.stand.hop.no_race"));
    }

    static void send(Object payload) {
        // A payload sent from the client as a screen would send it, and a tick for the server to
        // handle it.
        RaceNetwork.CHANNEL.sendToServer(payload);
        LOADER.tick(1);
    }

    /**
     * The chief is an unknown id, so the client's player is no ruler: a rules change, a role
     * change for another player and a rename are each refused with not_yours, three in all, and
     * nothing changes. A player may set their own role, but not at an unnamed horn, and not while
     * a race runs there, when the roster is locked.
     */
    @Test
    void theHornTurnsAwayEditsFromOutsideItsRulersAndRosterChangesWhileItRaces() {
        BlockPos at = horn();
        level().setBlock(at, ModBlocks.DRAGON_HORN.get().defaultBlockState(), 3);
        var horn = (net.lorrotix.berksheeplesson.block.entity.DragonHornBlockEntity) level().getBlockEntity(at);
        UUID chief = UUID.randomUUID();
        horn.claim(chief, "Stoick");
        ServerPlayer dev = dev(at.east(2)), other = player(at, 2);
        RaceConfig rules = horn.config();
        send(new RaceNetwork.SetHornState(at, rules.withMode(RaceMode.DEATHRUN), 0, SheepValues.DEFAULT, List.of()));
        send(new RaceNetwork.SetRacer(at, other.getUUID(), Participation.WATCHING, TeamPattern.NONE));
        send(new RaceNetwork.HornOrder(at, RaceNetwork.HornOrder.Action.RACE_NAME, RaceNetwork.HornOrder.UNKNOWN, "Mine"));
        assertEquals(3, told(dev, "message.berksheepmod.horn.not_yours"));
        assertEquals(rules, horn.config());
        assertEquals(Participation.OUTCAST, RaceRoster.get(level()).roleAt(other.getUUID(), at));
        assertFalse(horn.named());

        send(new RaceNetwork.SetRacer(at, dev.getUUID(), Participation.WATCHING, TeamPattern.NONE));
        assertEquals(1, told(dev, "message.berksheepmod.race.needs_name"), "an unnamed horn signed a player on");
        horn.setRaceName(chief, "Heat");
        send(new RaceNetwork.SetRacer(at, dev.getUUID(), Participation.WATCHING, TeamPattern.NONE));
        assertEquals(Participation.WATCHING, RaceRoster.get(level()).roleAt(dev.getUUID(), at), "a player may set their own role");
        Races.start(level(), at, Map.of(other.getUUID(), RED), RaceConfig.DEFAULT, SheepValues.DEFAULT);
        send(new RaceNetwork.SetRacer(at, dev.getUUID(), Participation.OUTCAST, TeamPattern.NONE));
        assertEquals(1, told(dev, "message.berksheepmod.race.roster_locked"));
        assertEquals(Participation.WATCHING, RaceRoster.get(level()).roleAt(dev.getUUID(), at));
        Races.stop(level(), at);
    }

    /**
     * No race name gives needs_name; a cup no board holds gives no_such; a second application to
     * the same cup gives already and keeps one pending entry. Approval by someone not the Jarl is
     * refused. Leaving clears the pending entry, and applying to a second board's cup takes the
     * horn off the first.
     */
    @Test
    void aBracketApplicationNeedsARaceNameAndAnExistingBracketIsMadeOnceOnlyTheJarlApprovesItAndAnotherBracketTakesItOver() {
        BlockPos at = horn(), board = at.offset(4, 0, 0);
        level().setBlock(at, ModBlocks.DRAGON_HORN.get().defaultBlockState(), 3);
        level().setBlock(board, ModBlocks.BRACKET_BOARD.get().defaultBlockState(), 3);
        var horn = (net.lorrotix.berksheeplesson.block.entity.DragonHornBlockEntity) level().getBlockEntity(at);
        UUID jarl = UUID.randomUUID();
        String cup = "Cup " + next++;
        Brackets.raise(level(), board, jarl, "Jarl");
        Brackets.get(level()).rename(board, jarl, cup);
        ServerPlayer dev = dev(at.east(2));
        horn.claim(dev.getUUID(), "Dev");
        send(new RaceNetwork.HornOrder(at, RaceNetwork.HornOrder.Action.APPLY, RaceNetwork.HornOrder.UNKNOWN, cup));
        assertEquals(1, told(dev, "message.berksheepmod.bracket.needs_name"));
        horn.setRaceName(dev.getUUID(), "Heat");
        send(new RaceNetwork.HornOrder(at, RaceNetwork.HornOrder.Action.APPLY, RaceNetwork.HornOrder.UNKNOWN, "No " + cup));
        assertEquals(1, told(dev, "message.berksheepmod.bracket.no_such"));
        send(new RaceNetwork.HornOrder(at, RaceNetwork.HornOrder.Action.APPLY, RaceNetwork.HornOrder.UNKNOWN, cup));
        send(new RaceNetwork.HornOrder(at, RaceNetwork.HornOrder.Action.APPLY, RaceNetwork.HornOrder.UNKNOWN, cup));
        assertEquals(1, told(dev, "message.berksheepmod.bracket.already"));
        assertEquals(1, Brackets.get(level()).at(board).pending().size());

        send(new RaceNetwork.BoardOrder(board, RaceNetwork.BoardOrder.Action.APPROVE, at, "", 0));
        assertEquals(1, told(dev, "message.berksheepmod.bracket.refused"), "one who is not the Jarl approved");
        assertFalse(Brackets.get(level()).at(board).isApproved(at));
        send(new RaceNetwork.HornOrder(at, RaceNetwork.HornOrder.Action.LEAVE_BRACKET, RaceNetwork.HornOrder.UNKNOWN, ""));
        assertTrue(Brackets.get(level()).at(board).pending().isEmpty());
        BlockPos other = at.offset(-4, 0, 0);
        Brackets.raise(level(), other, jarl, "Jarl");
        Brackets.get(level()).rename(other, jarl, "Other " + cup);
        send(new RaceNetwork.HornOrder(at, RaceNetwork.HornOrder.Action.APPLY, RaceNetwork.HornOrder.UNKNOWN, cup));
        send(new RaceNetwork.HornOrder(at, RaceNetwork.HornOrder.Action.APPLY, RaceNetwork.HornOrder.UNKNOWN, "Other " + cup));
        assertTrue(Brackets.get(level()).at(board).pending().isEmpty(), "applying to another bracket left the horn in the first");
        assertEquals(1, Brackets.get(level()).at(other).pending().size());
    }

    /**
     * With two sections, the draw deals three approved horns into sections 1, 1 and 2, as the
     * sorted list shows. A move of +5 from section 2 stays at 2, the last; a move of -5 brings it
     * to 1; rejecting the entry leaves two approved.
     */
    @Test
    void theJarlsDrawDealsTheFieldRoundTheSectionsAndAMoveStaysWithinThem() {
        BlockPos board = horn();
        level().setBlock(board, ModBlocks.BRACKET_BOARD.get().defaultBlockState(), 3);
        ServerPlayer dev = dev(board.east());
        String cup = "Cup " + next++;
        Brackets.raise(level(), board, dev.getUUID(), "Dev");
        send(new RaceNetwork.BoardOrder(board, RaceNetwork.BoardOrder.Action.RENAME, board, cup, 0));
        send(new RaceNetwork.BoardOrder(board, RaceNetwork.BoardOrder.Action.SECTIONS, board, "", 2));
        List<BlockPos> horns = List.of(board.offset(0, 0, 10), board.offset(0, 0, 20), board.offset(0, 0, 30));
        for (BlockPos h : horns) {
            Brackets.apply(level(), h, "Heat", cup);
            send(new RaceNetwork.BoardOrder(board, RaceNetwork.BoardOrder.Action.APPROVE, h, "", 0));
        }
        send(new RaceNetwork.BoardOrder(board, RaceNetwork.BoardOrder.Action.DRAW, board, "", 0));
        Brackets.Bracket bracket = Brackets.get(level()).at(board);
        assertEquals(List.of(1, 1, 2), bracket.approved().stream().map(Brackets.Entry::section).sorted().toList(), "three teams are not dealt 1, 2, 1");
        BlockPos moved = bracket.approved().stream().filter(e -> e.section() == 2).findFirst().orElseThrow().horn();
        send(new RaceNetwork.BoardOrder(board, RaceNetwork.BoardOrder.Action.MOVE, moved, "", 5));
        assertEquals(2, bracket.entryFor(moved).section(), "a move went past the last section");
        send(new RaceNetwork.BoardOrder(board, RaceNetwork.BoardOrder.Action.MOVE, moved, "", -5));
        assertEquals(1, bracket.entryFor(moved).section());
        send(new RaceNetwork.BoardOrder(board, RaceNetwork.BoardOrder.Action.REJECT, moved, "", 0));
        assertEquals(2, bracket.approved().size());
    }

    /**
     * Both heats are approved and the second is moved up one section. Before any first-section
     * race ends, c may race at the second horn. After a wins a one-second heat at the first with
     * 20 points, signing on again at the second gives c only watching and a racing.
     */
    @Test
    void aHornInTheSecondSectionTakesOnlyTheRacersWhoCameThroughTheFirst() {
        BlockPos first = horn(), second = first.offset(0, 0, 20), board = first.offset(4, 0, 0);
        UUID jarl = UUID.randomUUID();
        String cup = "Cup " + next++;
        Brackets.raise(level(), board, jarl, "Jarl");
        Brackets brackets = Brackets.get(level());
        brackets.rename(board, jarl, cup);
        Brackets.apply(level(), first, "Heat 1", cup);
        Brackets.apply(level(), second, "Heat 2", cup);
        brackets.approve(level(), board, jarl, first);
        brackets.approve(level(), board, jarl, second);
        brackets.moveSection(board, jarl, second, 1);
        ServerPlayer a = player(first, 1), c = player(first, 2);
        level().setBlock(second, ModBlocks.DRAGON_HORN.get().defaultBlockState(), 3);
        var horn = (net.lorrotix.berksheeplesson.block.entity.DragonHornBlockEntity) level().getBlockEntity(second);
        horn.setRaceName(jarl, "Heat 2");
        // The mask starts with red's bit set and toggles blue in, so the second horn races red and
        // blue.
        horn.apply(RaceConfig.DEFAULT, net.lorrotix.berksheeplesson.block.entity.DragonHornBlockEntity.toggleTeam(1 << DyeColor.RED.getId(), DyeColor.BLUE), SheepValues.DEFAULT);
        horn.setRacer(c.getUUID(), Participation.RACING, BLUE);
        assertEquals(Participation.RACING, RaceRoster.get(level()).roleAt(c.getUUID(), second), "before anyone is through, anyone races");

        Races.start(level(), first, Map.of(a.getUUID(), RED, c.getUUID(), BLUE), RaceConfig.DEFAULT.withRaceSeconds(1), SheepValues.DEFAULT);
        Races.get(level()).runningAt(first).orElseThrow().points().put(a.getUUID(), 20);
        LOADER.tick(40);
        horn.setRacer(c.getUUID(), Participation.RACING, BLUE);
        horn.setRacer(a.getUUID(), Participation.RACING, RED);
        assertEquals(Participation.WATCHING, RaceRoster.get(level()).roleAt(c.getUUID(), second), "a racer not through the first section races in the second");
        assertEquals(Participation.RACING, RaceRoster.get(level()).roleAt(a.getUUID(), second));
    }

    /**
     * The selector's first box at the horn becomes its START zone and the second its FINISH zone.
     * With no start delay, moving a into the finish box must make b hear that a crossed while b's
     * race goes on. Afterwards the race, the zones, the horn and both players are removed.
     */
    @Test
    void selectorDrawsTheHornsZonesAndTheFirstOfTwoRacersOverTheLineFinishes() {
        BlockPos horn = horn();
        level().setBlock(horn, ModBlocks.DRAGON_HORN.get().defaultBlockState(), 3);
        ServerPlayer a = player(horn, 1), b = player(horn, 2);
        a.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.RACE_SELECTOR.get()));
        click(a, horn);
        box(a, horn.offset(-3, 0, -3), horn.offset(3, 2, 3));
        click(a, horn);
        box(a, horn.offset(20, 0, -2), horn.offset(22, 3, 2));
        RaceZones zones = RaceZones.get(level());
        assertTrue(zones.zoneOf(level(), horn, ZoneSlot.START) != null, "the start zone is kept while the horn stands");
        assertTrue(zones.zoneOf(level(), horn, ZoneSlot.FINISH) != null);

        Races.start(level(), horn, Map.of(a.getUUID(), RED, b.getUUID(), BLUE), RaceConfig.DEFAULT.withStartDelay(0).withRaceSeconds(60), SheepValues.DEFAULT);
        LOADER.tick(2);
        a.moveTo(horn.getX() + 21.5, horn.getY() + 1, horn.getZ() + 0.5);
        LOADER.tick(2);
        assertTrue(heard(b, "message.berksheepmod.race.crossed"), "both racers hear who crossed the line");
        assertTrue(Races.raceOf(level(), b.getUUID()).isPresent(), "the second racer is still running");
        Races.stop(level(), horn);
        RaceZones.forgetAll(level(), horn);
        level().setBlock(horn, Blocks.AIR.defaultBlockState(), 3);
        LOADER.server().getPlayerList().remove(a);
        LOADER.server().getPlayerList().remove(b);
    }

    /**
     * A MAIN zone is defined and the server restarted; one tick after, the zone list on the client
     * must include it, sent when the client joined.
     */
    @Test
    void theWorldsZonesReachTheClientThatJoinsAfterARestart() {
        BlockPos source = horn();
        RaceZones.define(level(), source, ZoneSlot.MAIN, source.offset(-2, 0, -2), source.offset(2, 2, 2));
        LOADER.stopServer();
        LOADER.startServer();
        LOADER.tick(1);
        assertTrue(net.lorrotix.berksheeplesson.race.client.ClientZones.zones().stream().anyMatch(g -> g.source().equals(source)),
                "the zones sent at login did not reach the client");
        RaceZones.forgetAll(level(), source);
    }

    // --- whole races on a course built as a player builds one ---

    static final int AIR = 30; // the course's zones hang this far over the signals, clear of everything

    /** The zone a racer runs through, floored with stone: gate {@code n} (1 up), or the start and finish line for 0. */
    static BoundingBox zone(BlockPos base, int n) {
        // Worked: for base (10000, 64, 0) and n = 1 the centre is (10012, 94, 0) and the box runs
        // x 10010 to 10014, y 92 to 97, z -2 to 2; n = 0 centres 12 blocks west instead. Only the
        // bottom layer is floored, and only where it is air.
        BlockPos c = base.offset(n == 0 ? -12 : 12 * n, AIR, 0);
        BoundingBox box = new BoundingBox(c.getX() - 2, c.getY() - 2, c.getZ() - 2, c.getX() + 2, c.getY() + 3, c.getZ() + 2);
        for (BlockPos floor : BlockPos.betweenClosed(box.minX(), box.minY(), box.minZ(), box.maxX(), box.minY(), box.maxZ()))
            if (level().getBlockState(floor).isAir()) level().setBlock(floor, Blocks.STONE.defaultBlockState(), 3);
        return box;
    }

    /**
     * A course: a named horn on its monument over a signal line, racing red and blue, under these rules; {@code gates}
     * numbered checkpoint cores over lines of the same channel, each with its gate zone; the horn's start and finish line.
     */
    static net.lorrotix.berksheeplesson.block.entity.DragonHornBlockEntity course(BlockPos base, int gates, RaceConfig config) {
        // wire(base) then overwrites the monument's default signal with the lime-over-brown line
        // that sets the course's channel.
        BlockPos at = monument(base);
        wire(base);
        for (int n = 1; n <= gates; n++) {
            // Each gate's line stands 12n east and 8 south of base, its core one block above the
            // line's top, and its CHECKPOINT zone is gate n's box.
            BlockPos core = base.offset(12 * n, 0, 8);
            wire(core);
            level().setBlockAndUpdate(core.above(), ModBlocks.CHECKPOINT_CORE.get().defaultBlockState());
            ((net.lorrotix.berksheeplesson.block.entity.CheckpointCoreBlockEntity) level().getBlockEntity(core.above())).setNumber(n);
            SignalNetwork.refreshAround(level(), core);
            BoundingBox box = zone(base, n);
            RaceZones.define(level(), core.above(), ZoneSlot.CHECKPOINT, new BlockPos(box.minX(), box.minY(), box.minZ()), new BlockPos(box.maxX(), box.maxY(), box.maxZ()));
        }
        SignalNetwork.refreshAround(level(), base);
        BoundingBox line = zone(base, 0);
        // Start and finish share zone 0's box, so lining up and crossing the line happen in the
        // same place.
        RaceZones.define(level(), at, ZoneSlot.FINISH, new BlockPos(line.minX(), line.minY(), line.minZ()), new BlockPos(line.maxX(), line.maxY(), line.maxZ()));
        RaceZones.define(level(), at, ZoneSlot.START, new BlockPos(line.minX(), line.minY(), line.minZ()), new BlockPos(line.maxX(), line.maxY(), line.maxZ()));
        var horn = (net.lorrotix.berksheeplesson.block.entity.DragonHornBlockEntity) level().getBlockEntity(at);
        // The name is set before anything else because an unnamed horn refuses sign-ons, and the
        // tests call setRacer right after this returns.
        horn.setRaceName(UUID.randomUUID(), "Race " + next);
        // The mask starts empty and toggles red then blue on; the rules are given no start delay
        // and the PRESENT start.
        int mask = net.lorrotix.berksheeplesson.block.entity.DragonHornBlockEntity.toggleTeam(0, DyeColor.RED);
        horn.apply(config.withStartDelay(0).withStart(RaceStart.PRESENT), net.lorrotix.berksheeplesson.block.entity.DragonHornBlockEntity.toggleTeam(mask, DyeColor.BLUE), SheepValues.DEFAULT);
        // hornOn from the block above base must find this horn, confirming the signal line reaches
        // the track.
        assertEquals(at, Races.hornOn(level(), base.above()), "the horn's signal is not on its track");
        return horn;
    }

    /** A line of two signals, lime over brown, with its top at {@code top}: the channel of these tests' courses alone. */
    static void wire(BlockPos top) {
        var signal = ModBlocks.DRAGON_SIGNAL.get().defaultBlockState();
        level().setBlockAndUpdate(top.below(), signal.setValue(net.lorrotix.berksheeplesson.block.DragonSignalBlock.SETTING, SignalSetting.of(DyeColor.BROWN)));
        level().setBlockAndUpdate(top, signal.setValue(net.lorrotix.berksheeplesson.block.DragonSignalBlock.SETTING, SignalSetting.of(DyeColor.LIME)));
    }

    /** The racers step onto the start line (the finish line's box), and the horn starts the race. */
    static void lineUp(BlockPos base, BlockPos horn, ServerPlayer... racers) {
        // A tick before and after the racers step onto zone 0; by the second the race must be
        // running.
        LOADER.tick(1);
        for (ServerPlayer racer : racers) run(racer, base, 0);
        LOADER.tick(1);
        assertTrue(Races.get(level()).isRunning(horn), "the horn did not start the race");
    }

    /** The racer runs into each zone in turn. */
    static void run(ServerPlayer racer, BlockPos base, int... zones) {
        // Motion is zeroed so no carried speed moves the racer off the box. The teleport lands at
        // the box's centre column one above its floor, for example (10012.5, 93, 0.5) for zone 1
        // of base (10000, 64, 0). A tick per zone lets the race see each entry.
        for (int n : zones) {
            BoundingBox box = zone(base, n);
            racer.setDeltaMovement(Vec3.ZERO);
            racer.teleportTo(box.getCenter().getX() + 0.5, box.minY() + 1, box.getCenter().getZ() + 0.5);
            LOADER.tick(1);
        }
    }

    static long told(ServerPlayer p, String key) {
        // Counts messages whose key matches exactly, unlike heard(), which takes a prefix and
        // answers only yes or no.
        return p.receivedMessages().stream().filter(m -> m.getContents() instanceof net.minecraft.network.chat.contents.TranslatableContents t && t.getKey().equals(key)).count();
    }

    /**
     * Worked with 1 per gate, 10 for first place stepping down 3 per place, and 5 to each team's
     * first through: a, first and red's first, gets 1+10+5 = 16; b, second with red already paid,
     * gets 1+7 = 8; c, third and blue's first, gets 1+4+5 = 10.
     */
    @Test
    void aGatePaysByPlaceThroughItAndItsTeamBonusOnlyToEachTeamsFirst() {
        BlockPos base = horn();
        var horn = course(base, 1, RaceConfig.DEFAULT.withGatePoints(1).withGatePlacePoints(10).withGatePlaceStep(3).withGateTeamPoints(5));
        ServerPlayer a = player(base, 3), b = player(base, 4), c = player(base, 5);
        horn.setRacer(a.getUUID(), Participation.RACING, RED);
        horn.setRacer(b.getUUID(), Participation.RACING, RED);
        horn.setRacer(c.getUUID(), Participation.RACING, BLUE);
        lineUp(base, horn.getBlockPos(), a, b, c);
        run(a, base, 1);
        run(b, base, 1);
        run(c, base, 1);
        Map<UUID, Integer> points = Races.get(level()).runningAt(horn.getBlockPos()).orElseThrow().points();
        assertEquals(Points.of(1 + 10 + 5), points.get(a.getUUID()));
        assertEquals(Points.of(1 + 7), points.get(b.getUUID()), "the team's bonus was paid twice");
        assertEquals(Points.of(1 + 4 + 5), points.get(c.getUUID()));
        Races.stop(level(), horn.getBlockPos());
    }

    /** A player with no client (no death screen to press) dies and the server respawns them; a tick follows. */
    static ServerPlayer dieAndRespawn(ServerPlayer p) {
        // The hit of 1000 kills; respawn returns a new player object, and callers must use it from
        // then on.
        p.hurt(p.damageSources().generic(), 1000);
        ServerPlayer back = LOADER.server().getPlayerList().respawn(p, false, net.minecraft.world.entity.Entity.RemovalReason.KILLED);
        LOADER.tick(1);
        return back;
    }

    /**
     * a already sits on the line riding the mule, so lineUp only walks b on. Getting off makes a
     * out at once, and b is told of the unseating. b then reaches gate 1, dies, and must respawn
     * somewhere outside gate 1.
     */
    @Test
    void inADeathrunARacerWhoGetsOffTheirMountIsOutAndTheDeadHaveNoReturn() {
        BlockPos base = horn();
        var horn = course(base, 2, RaceConfig.DEFAULT.withMode(RaceMode.DEATHRUN).withDeathrunEnd(DeathrunEnd.DISMOUNTS));
        ServerPlayer a = player(base, 3), b = player(base, 4);
        horn.setRacer(a.getUUID(), Participation.RACING, RED);
        horn.setRacer(b.getUUID(), Participation.RACING, BLUE);
        var mule = EntityType.MULE.create(level()); // not a pig: the livery test paints pigs from a file of its own
        BoundingBox line = zone(base, 0);
        mule.moveTo(line.getCenter().getX() + 0.5, line.minY() + 1, line.getCenter().getZ() + 0.5);
        level().addFreshEntity(mule);
        a.startRiding(mule);
        lineUp(base, horn.getBlockPos(), b);
        Races.Running race = Races.get(level()).runningAt(horn.getBlockPos()).orElseThrow();
        a.stopRiding();
        LOADER.tick(1);
        assertTrue(race.progressOf(a.getUUID()).out(), "getting off the mount did not end the deathrun");
        assertEquals(1, told(b, "message.berksheepmod.race.unseated"));
        run(b, base, 1);
        ServerPlayer back = dieAndRespawn(b);
        assertFalse(zone(base, 1).isInside(back.blockPosition()), "a deathrun brought the dead back to their gate");
    }

    /**
     * A checkpoint loss of 1 takes one gate off the return point. The first death, before any
     * gate, returns Dev to the start line with the mule within 3 blocks and adventure mode kept.
     * After gates 1, 2 and 3 he is moved 6 blocks south, outside the 5-wide box, and dies; he
     * returns inside gate 2's box, 3 less 1, with reached at 2.
     */
    @Test
    void aRacerWhoDiesComesBackWithTheirMountAtTheStartOrTheirLastGateLessTheGroundLost() {
        BlockPos base = horn();
        var horn = course(base, 3, RaceConfig.DEFAULT.withCheckpointLoss(1));
        var client = LOADER.client();
        ServerPlayer a = dev(base.east(3));
        a.setGameMode(net.minecraft.world.level.GameType.ADVENTURE); // a mode he keeps over a death
        horn.setRacer(a.getUUID(), Participation.RACING, RED);
        lineUp(base, horn.getBlockPos(), a);
        var mule = EntityType.MULE.create(level());
        mule.moveTo(a.getX(), a.getY(), a.getZ());
        level().addFreshEntity(mule);
        a.startRiding(mule);
        // Dev dies: the death screen opens; its Respawn button, pressed after a wait, brings him back on the next tick.
        Runnable dies = () -> {
            // Fetched inside the runnable on each run, because a respawn replaces the server
            // player object.
            ServerPlayer dead = client.serverPlayer();
            dead.hurt(dead.damageSources().generic(), 1000);
            LOADER.tick(40); // he waits on the death screen past his body's 20 ticks
            assertTrue(client.minecraft().screen instanceof net.minecraft.client.gui.screens.DeathScreen, "no death screen opened");
            press("deathScreen.respawn");
            assertEquals(null, client.minecraft().screen, "the death screen stayed open");
        };
        dies.run();
        ServerPlayer back = client.serverPlayer();
        assertTrue(zone(base, 0).isInside(back.blockPosition()), "before the first gate, not back on the start line: " + back.position());
        assertTrue(mule.distanceTo(back) < 3, "the mount was not brought along");
        assertEquals(net.minecraft.world.level.GameType.ADVENTURE, back.gameMode.getGameModeForPlayer());
        run(back, base, 1, 2, 3);
        back.teleportTo(back.getX(), back.getY(), back.getZ() + 6); // off the gate, where a dead body would take it again
        dies.run();
        back = client.serverPlayer();
        assertTrue(zone(base, 2).isInside(back.blockPosition()), "not back at gate 3 less the one gate lost: " + back.position());
        assertEquals(2, Races.raceOf(level(), a.getUUID()).orElseThrow().progressOf(a.getUUID()).reached());
        Races.stop(level(), horn.getBlockPos());
        // The shared client player's game mode and roster entry are set back for later tests.
        back.setGameMode(net.minecraft.world.level.GameType.SURVIVAL);
        RaceRoster.get(level()).release(back.getUUID());
    }

    /**
     * A lap counts only after gate 1, gate 2, then the line. a's 1, 2, 0 is one lap; b's 2, 0, 1,
     * 0 leaves a's lap count at 1. a's second lap finishes him, b hearing one crossing, but the
     * race goes on; b's last run completes his laps and ends it, a having heard two crossings and
     * the race over once.
     */
    @Test
    void aLappedRaceCountsALapOnlyAfterEveryGateInOrderAndEndsWhenAllHaveRunTheirLaps() {
        BlockPos base = horn();
        var horn = course(base, 2, RaceConfig.DEFAULT.withMode(RaceMode.LAPPED).withLaps(2));
        ServerPlayer a = player(base, 3), b = player(base, 4);
        horn.setRacer(a.getUUID(), Participation.RACING, RED);
        horn.setRacer(b.getUUID(), Participation.RACING, BLUE);
        lineUp(base, horn.getBlockPos(), a, b);

        run(a, base, 1, 2, 0);
        assertEquals(1, told(a, "message.berksheepmod.race.lap"));
        run(b, base, 2, 0, 1, 0);
        assertEquals(1, told(a, "message.berksheepmod.race.lap"), "a lap with a gate skipped or out of order was counted");
        run(a, base, 1, 2, 0, 1); // and off the line, so the horn does not start the next race as they stand on it
        assertEquals(1, told(b, "message.berksheepmod.race.crossed"));
        assertTrue(Races.get(level()).isRunning(horn.getBlockPos()), "the race ended with a racer still running");
        run(b, base, 2, 0, 1, 2, 0);
        assertFalse(Races.get(level()).isRunning(horn.getBlockPos()));
        assertEquals(2, told(a, "message.berksheepmod.race.crossed"));
        assertEquals(1, told(a, "message.berksheepmod.race.over"));
    }

    /** The player, beside the horn, opens its menu on the prizes tab and shift-clicks the pot's first slot; returns what moved. */
    static ItemStack takePrize(ServerPlayer p, BlockPos horn) {
        // Standing one block from the horn puts the player in reach; the pot group is chosen by
        // its ordinal, and the stack returned by the shift-click is what moved.
        p.teleportTo(horn.getX() + 1.5, horn.getY(), horn.getZ() + 0.5);
        use(p, horn);
        var menu = (net.lorrotix.berksheeplesson.race.menu.DragonHornMenu) p.containerMenu;
        menu.clickMenuButton(p, net.lorrotix.berksheeplesson.race.menu.DragonHornMenu.SlotGroup.POT.ordinal());
        ItemStack moved = menu.quickMoveStack(p, 18);
        p.closeContainer();
        return moved;
    }

    /**
     * With position points on, a reaches the line first and red wins; b's try at the pot takes
     * nothing, while a's takes all three silks and empties it.
     */
    @Test
    void theWinningTeamAloneTakesThePrizeFromTheHornsPot() {
        BlockPos base = horn();
        var horn = course(base, 1, RaceConfig.DEFAULT.withPositionPoints(true));
        horn.pot().setItem(0, new ItemStack(ModItems.RACING_SILKS.get(), 3));
        ServerPlayer a = player(base, 3), b = player(base, 4);
        horn.setRacer(a.getUUID(), Participation.RACING, RED);
        horn.setRacer(b.getUUID(), Participation.RACING, BLUE);
        lineUp(base, horn.getBlockPos(), a, b);
        run(a, base, 1, 0);
        run(b, base, 1, 0);
        assertFalse(Races.get(level()).isRunning(horn.getBlockPos()));
        assertTrue(takePrize(b, horn.getBlockPos()).isEmpty(), "the losing team took the prize");
        assertEquals(3, takePrize(a, horn.getBlockPos()).getCount());
        assertTrue(horn.pot().getItem(0).isEmpty());
    }

    /**
     * a dies after gate 1 and b after a lap and gate 1 again; a's death puts him out but the race
     * runs on until b's, and b's greater distance must earn more points.
     */
    @Test
    void aDeathrunEndsWhenEveryRacerIsOutAndRanksThemByHowFarTheyCame() {
        BlockPos base = horn();
        var horn = course(base, 2, RaceConfig.DEFAULT.withMode(RaceMode.DEATHRUN).withPositionPoints(true));
        ServerPlayer a = player(base, 3), b = player(base, 4);
        horn.setRacer(a.getUUID(), Participation.RACING, RED);
        horn.setRacer(b.getUUID(), Participation.RACING, BLUE);
        lineUp(base, horn.getBlockPos(), a, b);
        Races.Running race = Races.get(level()).runningAt(horn.getBlockPos()).orElseThrow();

        run(a, base, 1);
        run(b, base, 1, 2, 0, 1);
        dieAndRespawn(a);
        assertTrue(race.progressOf(a.getUUID()).out());
        assertTrue(Races.get(level()).isRunning(horn.getBlockPos()));
        dieAndRespawn(b);
        assertFalse(Races.get(level()).isRunning(horn.getBlockPos()));
        assertTrue(race.points().getOrDefault(b.getUUID(), 0) > race.points().getOrDefault(a.getUUID(), 0), race.points().toString());
    }

    /**
     * The HUD must be live after gate 1, showing gate 1 of 2, and idle once the race ends, leaving
     * a result card for red with red first and the FINISHED reason; 200 ticks, ten seconds at 20
     * per second, must clear the card.
     */
    @Test
    void theClientHoldsTheRaceHudWhileItsRaceRunsAndTheResultCardAfter() {
        // Races other tests left running send every player their frame each second: start on the same beat each time.
        while (level().getGameTime() % 20 != 1) LOADER.tick(1);
        BlockPos base = horn();
        var horn = course(base, 2, RaceConfig.DEFAULT);
        ServerPlayer dev = dev(base.offset(-4, 0, 4));
        horn.setRacer(dev.getUUID(), Participation.RACING, RED);
        lineUp(base, horn.getBlockPos(), dev);
        run(dev, base, 1);
        LOADER.tick(1);
        var hud = net.lorrotix.berksheeplesson.race.client.ClientRaceHud.state();
        assertFalse(hud.idle());
        assertEquals(1, hud.gate());
        assertEquals(2, hud.gates());

        run(dev, base, 2, 0, 1);
        assertTrue(net.lorrotix.berksheeplesson.race.client.ClientRaceHud.state().idle(), "the HUD stayed up after the race");
        RaceHud.Result card = net.lorrotix.berksheeplesson.race.client.ClientRaceHud.result();
        assertEquals(RED, card.yours());
        assertEquals(RED, card.standings().get(0).team());
        assertEquals(Races.End.FINISHED.display(), card.reason());
        LOADER.tick(200);
        assertEquals(null, net.lorrotix.berksheeplesson.race.client.ClientRaceHud.result(), "the result card stayed past its ten seconds");
    }

    /**
     * The sheep bucket has its own wired spot 8 blocks north of base; red registers a banner built
     * from its colours, and the loaded sheep becomes red's flag. One tick after the one-second
     * capture race starts, flagsIn maps the sheep to that banner and the client holds it; 30 ticks
     * later, past the race's 20, the client holds no flag.
     */
    @Test
    void aCaptureRacesFlagSheepFliesItsBannerOnTheClientFromTheStart() {
        BlockPos base = horn(), spot = base.offset(0, 0, -8);
        var horn = course(base, 1, RaceConfig.DEFAULT.withMode(RaceMode.CAPTURE).withRaceSeconds(1));
        wire(spot);
        level().setBlockAndUpdate(spot.above(), ModBlocks.SHEEP_BUCKET.get().defaultBlockState());
        SignalNetwork.refreshAround(level(), spot);
        var bucket = (net.lorrotix.berksheeplesson.block.entity.SheepBucketBlockEntity) level().getBlockEntity(spot.above());
        bucket.register(RED, BannerDesign.fromColours(RED));
        var sheep = net.lorrotix.berksheeplesson.entity.ModEntities.BERKIAN_SHEEP.get().create(level());
        sheep.moveTo(spot.getX() + 0.5, spot.getY() + 1, spot.getZ() + 0.5);
        level().addFreshEntity(sheep);
        assertTrue(bucket.load(sheep));
        ServerPlayer dev = dev(base.offset(-4, 0, 4));
        horn.setRacer(dev.getUUID(), Participation.RACING, RED);
        lineUp(base, horn.getBlockPos(), dev);
        LOADER.tick(1);
        assertEquals(Map.of(sheep.getUUID(), BannerDesign.fromColours(RED)), Races.flagsIn(level()));
        assertTrue(net.lorrotix.berksheeplesson.race.client.ClientFlags.flagOf(sheep.getUUID()) != null, "the flag sheep flies no banner on the client");
        LOADER.tick(30);
        assertFalse(net.lorrotix.berksheeplesson.race.client.ClientFlags.any(), "the flag stayed up after the race");
    }

    /**
     * With a two-second delay, both racers on the line show a countdown of 2 and no race yet; b
     * steps off to gate 1. After 40 ticks the client has shown GO, only Dev races, and b is told
     * he missed the start.
     */
    @Test
    void theHornsCountdownShowsOnTheClientAndStartsOnlyThoseStillOnTheLine() {
        BlockPos base = horn();
        var horn = course(base, 2, RaceConfig.DEFAULT);
        horn.apply(horn.config().withStartDelay(2), horn.teamMask(), horn.sheepValues());
        ServerPlayer dev = dev(base.offset(-4, 0, 4)), b = player(base, 3);
        horn.setRacer(dev.getUUID(), Participation.RACING, RED);
        horn.setRacer(b.getUUID(), Participation.RACING, BLUE);
        LOADER.tick(1);
        run(b, base, 0);
        run(dev, base, 0);
        assertEquals(2, net.lorrotix.berksheeplesson.race.client.ClientRaceHud.state().countdown(), "the client shows no countdown");
        assertFalse(Races.get(level()).isRunning(horn.getBlockPos()));
        run(b, base, 1);
        LOADER.tick(40);
        assertTrue(net.lorrotix.berksheeplesson.race.client.ClientRaceHud.goTicks() > 0, "the client shows no GO");
        assertEquals(java.util.Set.of(dev.getUUID()), Races.get(level()).runningAt(horn.getBlockPos()).orElseThrow().racers());
        assertEquals(1, told(b, "message.berksheepmod.race.missed"));
        Races.stop(level(), horn.getBlockPos());
    }

    /**
     * The roster is sent to the client after each change; the name tag event, posted on the
     * client, leaves an outcast's view uncoloured and gives a watcher blue for a blue racer, the
     * text unchanged.
     */
    @Test
    void aRacersNameTagTakesTheirTeamsColourForAClientWhoseRoleSeesColours() {
        BlockPos at = horn();
        ServerPlayer dev = LOADER.client().serverPlayer(), rival = player(at, 2);
        RaceRoster roster = RaceRoster.get(level());
        roster.sign(rival.getUUID(), at, Participation.RACING, BLUE);
        roster.sign(dev.getUUID(), at, Participation.OUTCAST, TeamPattern.NONE);
        RaceNetwork.sendRoster(level());
        LOADER.tick(1);
        Component name = Component.literal("rival");
        var tag = NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderNameTagEvent(rival, name));
        assertEquals(null, tag.getContent().getStyle().getColor(), "an outcast sees team colours");
        roster.sign(dev.getUUID(), at, Participation.WATCHING, TeamPattern.NONE);
        RaceNetwork.sendRoster(level());
        LOADER.tick(1);
        tag = NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderNameTagEvent(rival, name));
        assertEquals(DyeColor.BLUE.getTextColor(), tag.getContent().getStyle().getColor().getValue());
        assertEquals("rival", tag.getContent().getString());
    }

    /**
     * The role line must be drawn for a watcher and gone once the console puts Dev in spectator;
     * finally restores survival, releases his roster entry and sends the roster again.
     */
    @Test
    void theConsolesGamemodeSpectatorTakesTheRoleLineOffTheClientsHud() {
        ServerPlayer dev = dev(horn());
        RaceRoster.get(level()).sign(dev.getUUID(), dev.blockPosition(), Participation.WATCHING, TeamPattern.NONE);
        RaceNetwork.sendRoster(level());
        LOADER.tick(1);
        String role = Participation.WATCHING.display().getString();
        var drawn = LOADER.client().minecraft().renderBuffers().bufferSource().drawnText(); // the text of the latest frame: each tick's frame refills it
        assertTrue(drawn.stream().anyMatch(c -> c.getString().equals(role)), "the HUD drew no role line: " + drawn);
        try {
            LOADER.runCommand("gamemode spectator Dev");
            LOADER.tick(1);
            assertFalse(drawn.stream().anyMatch(c -> c.getString().equals(role)), "a spectator's HUD drew the role line");
        } finally {
            LOADER.runCommand("gamemode survival Dev");
            RaceRoster.get(level()).release(dev.getUUID());
            RaceNetwork.sendRoster(level());
            LOADER.tick(1);
        }
    }

    /** A press and release of one of the race keys on the client, and the ticks its payload takes. */
    static void tap(net.minecraft.client.KeyMapping key) {
        key.setDown(true);
        key.setDown(false);
        LOADER.tick(2);
    }

    /**
     * rival stands nearer than mate; the first pass, with mate 40 blocks off, must reach nobody
     * rather than the rival, and Dev keeps the sheep. Back 2.5 blocks away, mate takes the sheep
     * and Dev carries nothing.
     */
    @Test
    void thePassKeyHandsTheCarriedSheepToTheNearestTeammate() {
        BlockPos at = horn();
        ServerPlayer dev = dev(at), mate = player(at, 2), rival = player(at, 1);
        Races.start(level(), at, Map.of(dev.getUUID(), RED, mate.getUUID(), RED, rival.getUUID(), BLUE), RaceConfig.DEFAULT, SheepValues.DEFAULT);
        var sheep = EntityType.SHEEP.create(level());
        sheep.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 1.5);
        level().addFreshEntity(sheep);
        assertTrue(net.lorrotix.berksheeplesson.carry.CarryHandler.giveCarried(dev, sheep));
        mate.teleportTo(at.getX() + 40.5, at.getY(), at.getZ() + 0.5);
        tap(net.lorrotix.berksheeplesson.race.client.RaceKeybinds.PASS_SHEEP);
        assertEquals(1, told(dev, "message.berksheepmod.pass.nobody"), "a rival or a teammate out of range took the pass");
        assertEquals(sheep.getUUID(), net.lorrotix.berksheeplesson.carry.CarryHandler.carriedBy(dev));
        mate.teleportTo(at.getX() + 2.5, at.getY(), at.getZ() + 0.5);
        tap(net.lorrotix.berksheeplesson.race.client.RaceKeybinds.PASS_SHEEP);
        assertEquals(sheep.getUUID(), net.lorrotix.berksheeplesson.carry.CarryHandler.carriedBy(mate), "the sheep did not go to the teammate");
        assertEquals(null, net.lorrotix.berksheeplesson.carry.CarryHandler.carriedBy(dev));
        Races.stop(level(), at);
    }

    /** A distance race running on a course with a dragon stand watching over each zone 1 up, numbered as given. */
    static net.lorrotix.berksheeplesson.block.entity.DragonHornBlockEntity raceWatchedFrom(BlockPos base, int... numbers) {
        // A course with no gates in distance mode; stand n stands 12n east and 8 north of base,
        // its WATCH zone the same box as gate n's; one racer is lined up so the race is running
        // when this returns.
        var horn = course(base, 0, RaceConfig.DEFAULT.withMode(RaceMode.DISTANCE));
        for (int n = 1; n <= numbers.length; n++) {
            BlockPos stand = base.offset(12 * n, 0, -8);
            wire(stand);
            level().setBlockAndUpdate(stand.above(), ModBlocks.DRAGON_STAND.get().defaultBlockState());
            ((DragonStandBlockEntity) level().getBlockEntity(stand.above())).setNumber(numbers[n - 1]);
            SignalNetwork.refreshAround(level(), stand);
            BoundingBox box = zone(base, n);
            RaceZones.define(level(), stand.above(), ZoneSlot.WATCH, new BlockPos(box.minX(), box.minY(), box.minZ()), new BlockPos(box.maxX(), box.maxY(), box.maxZ()));
        }
        ServerPlayer racer = player(base, 3);
        horn.setRacer(racer.getUUID(), Participation.RACING, RED);
        lineUp(base, horn.getBlockPos(), racer);
        return horn;
    }

    /**
     * From stand 1, up goes to 2 and down back to 1; down from the first wraps round to the last,
     * stand 3.
     */
    @Test
    void theStandKeysHopAWatcherRoundTheNumberedStandsEitherWay() {
        BlockPos base = horn();
        var horn = raceWatchedFrom(base, 1, 2, 3);
        ServerPlayer dev = dev(base.offset(-4, 0, 4));
        RaceRoster.get(level()).sign(dev.getUUID(), horn.getBlockPos(), Participation.WATCHING, TeamPattern.NONE);
        run(dev, base, 1);
        tap(net.lorrotix.berksheeplesson.race.client.RaceKeybinds.STAND_UP);
        assertTrue(zone(base, 2).isInside(dev.blockPosition()), "not hopped to stand 2: " + dev.position());
        tap(net.lorrotix.berksheeplesson.race.client.RaceKeybinds.STAND_DOWN);
        assertTrue(zone(base, 1).isInside(dev.blockPosition()), "not hopped back to stand 1: " + dev.position());
        tap(net.lorrotix.berksheeplesson.race.client.RaceKeybinds.STAND_DOWN);
        assertTrue(zone(base, 3).isInside(dev.blockPosition()), "back from the first stand does not wrap round to the last: " + dev.position());
        Races.stop(level(), horn.getBlockPos());
    }

    /**
     * The selector binds to the horn and boxes its START zone from x -3 to 3; the tuner, bound by
     * a click, grows it with a box from x 4 to 8, so x 6 and x -2 are both inside. use() switches
     * the tuner to shrink mode, and cutting x -3 to -1 takes out x -2 while x 6 stays.
     */
    @Test
    void theTunerGrowsAndCutsTheZoneItIsBoundTo() {
        BlockPos horn = horn();
        level().setBlock(horn, ModBlocks.DRAGON_HORN.get().defaultBlockState(), 3);
        ServerPlayer a = player(horn, 1);
        a.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.RACE_SELECTOR.get()));
        click(a, horn);
        box(a, horn.offset(-3, 0, -3), horn.offset(3, 2, 3));
        a.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.RACE_TUNER.get()));
        click(a, horn);
        box(a, horn.offset(4, 0, -3), horn.offset(8, 2, 3));
        RaceZones.Region start = RaceZones.get(level()).zoneOf(level(), horn, ZoneSlot.START);
        assertTrue(start.isInside(horn.offset(6, 1, 0)) && start.isInside(horn.offset(-2, 1, 0)), "the start zone did not grow: " + start);
        a.getMainHandItem().getItem().use(level(), a, InteractionHand.MAIN_HAND); // shrink mode
        box(a, horn.offset(-3, 0, -3), horn.offset(-1, 2, 3));
        start = RaceZones.get(level()).zoneOf(level(), horn, ZoneSlot.START);
        assertFalse(start.isInside(horn.offset(-2, 1, 0)), "the cut was not taken out: " + start);
        assertTrue(start.isInside(horn.offset(6, 1, 0)));
        RaceZones.forgetAll(level(), horn);
        level().setBlock(horn, Blocks.AIR.defaultBlockState(), 3);
        LOADER.server().getPlayerList().remove(a);
    }

    /**
     * RAIN must give the client a full rain level and MORNING a day time of 1000; REAL for both is
     * sent afterwards, and the client's rain level is zeroed directly.
     */
    @Test
    void aSkySyncSetsTheClientsRainAndDayTime() {
        var mc = LOADER.client().minecraft();
        RaceNetwork.sendSkyTo(LOADER.client().serverPlayer(), RaceWeather.RAIN, RaceTime.MORNING);
        LOADER.tick(1);
        assertEquals(1.0F, mc.level.getRainLevel(1.0F));
        assertEquals(1000L, mc.level.getDayTime());
        RaceNetwork.sendSkyTo(LOADER.client().serverPlayer(), RaceWeather.REAL, RaceTime.REAL);
        LOADER.tick(1);
        mc.level.setRainLevel(0);
    }

    /**
     * Dev claims and names the horn, red is its only team, and he joins it; a STAMP_BANNER order
     * named Reds, with a white banner in hand and no menu open, must stamp that banner and tell
     * him so.
     */
    @Test
    void aTeamLeaderStampsTheBannerInHandWithNoMenuOpen() {
        BlockPos at = horn();
        level().setBlock(at, ModBlocks.DRAGON_HORN.get().defaultBlockState(), 3);
        var horn = (net.lorrotix.berksheeplesson.block.entity.DragonHornBlockEntity) level().getBlockEntity(at);
        ServerPlayer dev = dev(at.east(2)); // his floor away from the horn, which a change below breaks
        horn.claim(dev.getUUID(), "Dev");
        horn.setRaceName(dev.getUUID(), "Heat");
        horn.apply(horn.config(), 1 << DyeColor.RED.getId(), SheepValues.DEFAULT);
        assertTrue(horn.joinTeam(level(), dev.getUUID(), RED));
        dev.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(net.minecraft.world.level.block.BannerBlock.byColor(DyeColor.WHITE)));
        send(new RaceNetwork.HornOrder(at, RaceNetwork.HornOrder.Action.STAMP_BANNER, RaceNetwork.HornOrder.UNKNOWN, "Reds"));
        assertEquals(1, told(dev, "message.berksheepmod.team.banner_stamped"));
        assertTrue(BannerStamp.read(dev.getMainHandItem()) != null, "the cloth in hand was not stamped");
        RaceRoster.get(level()).release(dev.getUUID());
    }

    /**
     * Red, blue, white: red becomes the banner's base colour, and every layer of the design must
     * appear on the item read back.
     */
    @Test
    void aTeamsColoursMakeABannerThatReadsBackItsStripes() {
        BannerDesign design = BannerDesign.fromColours(TeamPattern.of(DyeColor.RED, DyeColor.BLUE, DyeColor.WHITE));
        ItemStack cloth = design.asItem();
        assertTrue(BannerStamp.isCloth(cloth), cloth.toString());
        assertEquals(DyeColor.RED, BannerDesign.of(cloth).base());
        assertTrue(BannerDesign.of(cloth).layers().containsAll(design.layers()), BannerDesign.of(cloth).toString());
    }

    /**
     * Through the horn's screens red-blue is added as a custom team and Dev signed to race in it;
     * with a white banner in hand he opens the yours tab, stamps it as Reds and flies it. The
     * banner must read back as the team's design, and the horn must keep that design for the team.
     */
    @Test
    void aLeaderStampsTheirTeamsFlagOnAWhiteBannerAndFliesItBackUnchanged() {
        BlockPos at = horn();
        var horn = openHorn(at);
        type("gui.berksheepmod.horn.custom_team", "red-blue");
        press("gui.berksheepmod.horn.custom_add");
        ServerPlayer dev = LOADER.client().serverPlayer();
        TeamPattern team = TeamPattern.of(DyeColor.RED, DyeColor.BLUE);
        horn.setRaceName(dev.getUUID(), "Heat");
        assertTrue(horn.setRacer(dev.getUUID(), Participation.RACING, team));
        dev.closeContainer();
        dev.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Blocks.WHITE_BANNER));
        use(dev, at);
        press("gui.berksheepmod.horn.tab.yours");
        type("gui.berksheepmod.horn.banner", "Reds");
        press("gui.berksheepmod.horn.banner_stamp");
        assertEquals(BannerDesign.fromColours(team), BannerDesign.of(dev.getMainHandItem()), "the stamped white banner reads back as the badge");
        press("gui.berksheepmod.horn.banner_fly");
        assertTrue(heard(dev, "message.berksheepmod.team.flag_set"));
        assertEquals(BannerDesign.fromColours(team), horn.infoOf(team).design());
    }
}
