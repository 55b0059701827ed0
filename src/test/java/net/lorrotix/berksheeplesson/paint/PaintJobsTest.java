/*
 * Exercises the mod's painting features end to end on one server and client started by the shared
 * loader. Strokes, stamps, surface strokes, holds, uploads and image bands are sent from the
 * client's player over the paint channel, and each test then checks the entity, item or block
 * entity data they changed, or the message the player was told. Helpers build each scene: painter
 * and dev ready a player at a fresh spot, spaced 40 blocks apart along x by the static spot
 * counter; fromClient sends a message and ticks once so the server handles it; key and toldClient
 * read the last chat message. The world, the client's player and the counter are shared by all
 * tests, so tests empty hands, close menus or restore the weather before they finish.
 */
package net.lorrotix.berksheeplesson.paint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.UUID;
import net.lorrotix.berksheeplesson.Item.ModItems;
import net.lorrotix.berksheeplesson.ModFixture;
import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.lorrotix.berksheeplesson.block.entity.ShieldStandBlockEntity;
import net.lorrotix.berksheeplesson.paint.canvas.CanvasBlockEntity;
import net.lorrotix.berksheeplesson.paint.canvas.PaintingStore;
import net.lorrotix.berksheeplesson.paint.canvas.WallPainting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.lorrotix.berksheeplesson.net.SimpleChannel;
import net.lorrotix.berksheeplesson.paint.clear.ClearMap;
import net.lorrotix.berksheeplesson.paint.clear.EntityClear;
import net.lorrotix.berksheeplesson.paint.glow.EntityGlow;
import net.lorrotix.berksheeplesson.paint.glow.GlowMap;
import net.lorrotix.berksheeplesson.paint.mask.EntityMasks;
import net.lorrotix.berksheeplesson.paint.mask.MaskKind;
import net.lorrotix.berksheeplesson.paint.mix.ColourMixingMenu;
import net.lorrotix.berksheeplesson.paint.mix.MixedPaintItem;
import net.lorrotix.berksheeplesson.paint.mix.SwatchBookItem;
import net.lorrotix.berksheeplesson.paint.mix.SwatchMessages;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;

class PaintJobsTest {
    /**
     * One loader serves the whole class, so every test runs against the same server, client and
     * level unless a test stops and restarts the server itself.
     */
    static final StandInLoader LOADER = ModFixture.loader();
    /**
     * The unit square from (0, 0) to (1, 1), passed as the region of every stroke, stamp and
     * surface stroke these tests send.
     */
    static final float[] WHOLE = {0, 0, 1, 1};
    /**
     * Counter that gives each painter, dev reset or hand-built scene its own spot 40 blocks
     * further east, so paint, blocks and entities from one test do not sit in another's reach; it
     * only ever grows.
     */
    static int spot = 0;

    /**
     * Looks the overworld up on each call rather than keeping it, so the helpers follow the new
     * server after a test stops and starts the server.
     */
    static ServerLevel level() {
        return LOADER.server().overworld();
    }

    /** A fresh player with a brush in hand and {@code off} in the offhand, away from other tests. */
    static ServerPlayer painter(ItemStack off) {
        // The name uses the counter before it is bumped, so name and position share a number: with
        // spot at 0 the player is "painter0" and is set at x 1000.
        ServerPlayer p = new ServerPlayer(LOADER.server(), level(), new GameProfile(UUID.randomUUID(), "painter" + spot), ClientInformation.createDefault());
        // Registers the new player with the server's player list before it is moved and equipped.
        LOADER.server().getPlayerList().placeNewPlayer(p);
        // Post-increment: spot 0 gives x 1000, then spot 1 gives x 1040 for the next player, 40
        // blocks clear of the first.
        p.setPos(1000 + 40 * spot++, 64, 500);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PAINT_BRUSH.get()));
        p.setItemInHand(InteractionHand.OFF_HAND, off);
        return p;
    }

    /**
     * Spawns a sheep two blocks east of the player at the same height, well inside the brush reach
     * the refusal test goes beyond with 60 blocks.
     */
    static Sheep sheepBy(Player p) {
        Sheep sheep = EntityType.SHEEP.create(level());
        sheep.setPos(p.getX() + 2, p.getY(), p.getZ());
        // The sheep has to be added to the level for the server's handlers and the level's ticks
        // to work on it; create alone only builds it.
        level().addFreshEntity(sheep);
        return sheep;
    }

    /**
     * Unwraps a registered item holder into a one-item stack; the cast is needed because the
     * holder's value type is left open.
     */
    static ItemStack stack(net.neoforged.neoforge.registries.DeferredHolder<net.minecraft.world.item.Item, ?> item) {
        return new ItemStack((net.minecraft.world.item.Item) item.get());
    }

    /** The client's player readied as a painter (a brush in hand, {@code off} in the offhand) on a stone floor of its own. */
    static ServerPlayer client(ItemStack off) {
        // Starts from dev, so the client's player has an empty inventory, no open menu and a stone
        // floor before the brush and offhand item go in.
        ServerPlayer p = dev();
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PAINT_BRUSH.get()));
        p.setItemInHand(InteractionHand.OFF_HAND, off);
        return p;
    }

    /** Sends the message from the client through the mod's channel and its connection; the server takes it on its next tick. */
    static void fromClient(ServerPlayer sender, SimpleChannel channel, Object message) {
        // Messages sent through the channel come from the client's connection, so only the
        // client's own server player can be the sender; passing a painter made by painter would
        // make the test check the wrong player.
        assertEquals(LOADER.client().serverPlayer(), sender, "only the client's player sends from a client");
        channel.sendToServer(message);
        // The message is handled on the next server tick, so one tick here lets every caller
        // assert on the result right after fromClient returns.
        LOADER.tick(1);
    }

    static void stroke(ServerPlayer p, Sheep sheep) {
        // Aims at the middle of a 16 x 16 grid; the tests expect that hit at (0.5, 0.5) to land on
        // cell (8, 8), with corner cell (0, 0) left bare.
        fromClient(p, PaintNetwork.CHANNEL, new PaintNetwork.Stroke(sheep.getId(), 0.5F, 0.5F, 16, 16, WHOLE));
    }

    static InteractionResult interact(Player p, Sheep sheep) {
        // Right-clicks the mob with whatever is in the main hand, which is how the remover,
        // beeswax and axe are used on a mob.
        return p.interactOn(sheep, InteractionHand.MAIN_HAND);
    }

    @Test
    void strokePaintsAMobAndTheRemoverStripsIt() {
        // The offhand holds the paint pot and the main hand the brush; a stroke takes its colour
        // from the offhand item.
        ServerPlayer p = client(stack(ModItems.RED_DRAGON_PAINT));
        Sheep sheep = sheepBy(p);
        stroke(p, sheep);
        PaintGrid grid = EntityPaint.of(sheep);
        assertNotNull(grid, "the stroke left no paint");
        assertEquals(PaintGrid.colourOf(DyeColor.RED), grid.at(8, 8));
        // An unpainted cell reads 0, so a corner still at 0 shows the stroke spread no further
        // than the centre cell.
        assertEquals(0, grid.at(0, 0), "a size-0 brush paints one cell");

        // the remover in the offhand strips through a stroke
        p.setItemInHand(InteractionHand.OFF_HAND, stack(ModItems.DRAGON_PAINT_REMOVER));
        stroke(p, sheep);
        assertNull(EntityPaint.of(sheep));

        // the remover used on the mob strips all of it; with nothing left it says so
        p.setItemInHand(InteractionHand.OFF_HAND, stack(ModItems.BLUE_DRAGON_PAINT));
        stroke(p, sheep);
        assertNotNull(EntityPaint.of(sheep));
        // Now the remover is in the main hand and is used on the mob itself, which takes off the
        // whole grid at once instead of stroke by stroke.
        p.setItemInHand(InteractionHand.MAIN_HAND, stack(ModItems.DRAGON_PAINT_REMOVER));
        assertTrue(interact(p, sheep).consumesAction());
        assertNull(EntityPaint.of(sheep));
        // A second use finds nothing left, so the player is told nothing_to_strip, read back as
        // the last message they got.
        interact(p, sheep);
        assertEquals(Component.translatable("message.berksheepmod.paint.nothing_to_strip"), key(p));
    }

    /**
     * Returns the last chat message the player received; it throws if the player has received
     * none, so each caller first does something that must send one.
     */
    static Component key(ServerPlayer p) {
        return p.receivedMessages().get(p.receivedMessages().size() - 1);
    }

    @Test
    void strokesAreRefusedWithoutPaintBadAimOrOutOfReach() {
        // An empty offhand means no paint pot, so the stroke is refused with no_paint and the
        // sheep stays unpainted.
        ServerPlayer p = client(ItemStack.EMPTY);
        Sheep sheep = sheepBy(p);
        stroke(p, sheep);
        assertEquals(Component.translatable("message.berksheepmod.paint.no_paint"), key(p));
        assertNull(EntityPaint.of(sheep));
        // out-of-unit aim is dropped
        p.setItemInHand(InteractionHand.OFF_HAND, stack(ModItems.RED_DRAGON_PAINT));
        // An aim of 1.5 lies outside the 0 to 1 range of a hit on the model, so the stroke is
        // dropped even though paint is now held.
        fromClient(p, PaintNetwork.CHANNEL, new PaintNetwork.Stroke(sheep.getId(), 1.5F, 0.5F, 16, 16, WHOLE));
        assertNull(EntityPaint.of(sheep));
        // out of brush reach
        sheep.setPos(p.getX() + 60, p.getY(), p.getZ());
        stroke(p, sheep);
        assertNull(EntityPaint.of(sheep));
    }

    @Test
    void clearPaintThinsCellsAndTheRemoverRestoresThem() {
        // Clear paint lowers a cell's value below ClearMap.FULL rather than laying a colour, so
        // both maps are checked after the stroke.
        ServerPlayer p = client(stack(ModItems.CLEAR_PAINT));
        Sheep sheep = sheepBy(p);
        stroke(p, sheep);
        ClearMap map = EntityClear.of(sheep);
        assertNotNull(map);
        // One stroke takes 25 off the centre cell, and an untouched cell stays at FULL.
        assertEquals(ClearMap.FULL - 25, map.at(8, 8));
        assertEquals(ClearMap.FULL, map.at(0, 0));
        assertNull(EntityPaint.of(sheep), "clear paint lays no colour");
        p.setItemInHand(InteractionHand.OFF_HAND, stack(ModItems.DRAGON_PAINT_REMOVER));
        stroke(p, sheep);
        // The remover raises the thinned cell back, and a map with every cell back at FULL is
        // dropped, so of returns null.
        assertNull(EntityClear.of(sheep), "a fully restored map is dropped");
        // the remover used on the mob wipes the map
        p.setItemInHand(InteractionHand.OFF_HAND, stack(ModItems.CLEAR_PAINT));
        stroke(p, sheep);
        p.setItemInHand(InteractionHand.MAIN_HAND, stack(ModItems.DRAGON_PAINT_REMOVER));
        // Used from the main hand on the mob, the remover wipes the clear map in one go, as it
        // does the colour grid.
        interact(p, sheep);
        assertNull(EntityClear.of(sheep));
    }

    @Test
    void glowPaintBrightensAndTheRemoverDims() {
        ServerPlayer p = client(stack(ModItems.GLOW_PAINT));
        Sheep sheep = sheepBy(p);
        // Two strokes at 25 each leave 50 in the centre cell, so glow adds up stroke by stroke,
        // with 0 for untouched cells.
        stroke(p, sheep);
        stroke(p, sheep);
        GlowMap map = EntityGlow.of(sheep);
        assertNotNull(map);
        assertEquals(50, map.at(8, 8));
        assertEquals(0, map.at(0, 0));
        p.setItemInHand(InteractionHand.OFF_HAND, stack(ModItems.DRAGON_PAINT_REMOVER));
        // A single remover stroke takes the 50 back down and the emptied map is dropped.
        stroke(p, sheep);
        assertNull(EntityGlow.of(sheep));
        p.setItemInHand(InteractionHand.OFF_HAND, stack(ModItems.GLOW_PAINT));
        stroke(p, sheep);
        p.setItemInHand(InteractionHand.MAIN_HAND, stack(ModItems.DRAGON_PAINT_REMOVER));
        interact(p, sheep);
        assertNull(EntityGlow.of(sheep));
    }

    @Test
    void maskPotsPaintTheirOwnKindAndTheRemoverClearsMasksAndWax() {
        // The metallic pot fills only the METAL mask; STORM stays null until the storm pot is
        // used, so each pot writes to its own kind.
        ServerPlayer p = client(stack(ModItems.METALLIC_PAINT));
        Sheep sheep = sheepBy(p);
        stroke(p, sheep);
        assertEquals(25, EntityMasks.map(sheep, MaskKind.METAL).at(8, 8));
        assertNull(EntityMasks.map(sheep, MaskKind.STORM));
        p.setItemInHand(InteractionHand.OFF_HAND, stack(ModItems.STORM_PAINT));
        stroke(p, sheep);
        assertEquals(25, EntityMasks.map(sheep, MaskKind.STORM).at(8, 8));
        // Wax is set directly here so the remover test does not depend on beeswax; the remover
        // must then clear both masks and the wax flag.
        EntityMasks.of(sheep).setWaxed(true);
        p.setItemInHand(InteractionHand.MAIN_HAND, stack(ModItems.DRAGON_PAINT_REMOVER));
        interact(p, sheep);
        assertNull(EntityMasks.map(sheep, MaskKind.METAL));
        assertNull(EntityMasks.map(sheep, MaskKind.STORM));
        assertFalse(EntityMasks.isWaxed(sheep));
    }

    @Test
    void beeswaxWaxesPaintedMobsAndAnAxeScrapesIt() {
        ServerPlayer p = client(stack(ModItems.RED_DRAGON_PAINT));
        Sheep sheep = sheepBy(p);
        // Two pieces of beeswax, so the count can show exactly one is spent by a successful waxing
        // and none by the refusals around it.
        ItemStack wax = new ItemStack((net.minecraft.world.item.Item) ModItems.BEESWAX.get(), 2);
        p.setItemInHand(InteractionHand.MAIN_HAND, wax);
        // Beeswax on an unpainted mob still consumes the click but waxes nothing and says
        // wax.no_paint.
        assertTrue(interact(p, sheep).consumesAction());
        assertFalse(EntityMasks.isWaxed(sheep), "an unpainted mob was waxed");
        assertEquals(Component.translatable("message.berksheepmod.wax.no_paint"), key(p));

        // The brush goes back into the main hand for the stroke, then the same wax stack is put
        // back, keeping its count of 2.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PAINT_BRUSH.get()));
        stroke(p, sheep);
        p.setItemInHand(InteractionHand.MAIN_HAND, wax);
        interact(p, sheep);
        assertTrue(EntityMasks.isWaxed(sheep));
        assertEquals(1, wax.getCount());
        // Waxing an already waxed mob says wax.already and spends no wax, so the count stays at 1.
        interact(p, sheep);
        assertEquals(Component.translatable("message.berksheepmod.wax.already"), key(p));
        assertEquals(1, wax.getCount());

        // An axe scrapes wax off and takes one point of damage for it; a second use on the now
        // unwaxed mob returns PASS so the click goes on to other handlers.
        ItemStack axe = new ItemStack(Items.IRON_AXE);
        p.setItemInHand(InteractionHand.MAIN_HAND, axe);
        interact(p, sheep);
        assertFalse(EntityMasks.isWaxed(sheep));
        assertEquals(1, axe.getDamageValue());
        assertEquals(InteractionResult.PASS, interact(p, sheep), "scraping an unwaxed mob should pass the click on");
    }

    @Test
    void paintLeftInTheRainFadesUnlessWaxed() {
        ServerPlayer p = client(stack(ModItems.RED_DRAGON_PAINT));
        // Moves the player to the top of the motion-blocking heightmap so the player and the sheep
        // spawned beside them stand under open sky where rain can fall on them.
        p.setPos(Vec3.atBottomCenterOf(level().getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, p.blockPosition())));
        Sheep bare = sheepBy(p), waxed = sheepBy(p);
        stroke(p, bare);
        stroke(p, waxed);
        p.setItemInHand(InteractionHand.MAIN_HAND, stack(ModItems.BEESWAX));
        // Only the second sheep is waxed; the first is left bare to fade.
        interact(p, waxed);
        int red = PaintGrid.colourOf(DyeColor.RED);
        // The level's raining flag is saved here and put back in the finally block so later tests
        // do not run in rain.
        boolean rain = level().isRaining();
        try {
            level().getLevelData().setRaining(true);
            // 1200 ticks of rain; the top byte of the bare sheep's cell is expected to drop to 191
            // while its low 24 colour bits stay those of red.
            LOADER.tick(1200);
            assertEquals(191, EntityPaint.of(bare).at(8, 8) >>> 24, "the paint did not fade in the rain");
            assertEquals(red & 0xffffff, EntityPaint.of(bare).at(8, 8) & 0xffffff);
            // The waxed sheep's cell must still equal red in all 32 bits, top byte included.
            assertEquals(red, EntityPaint.of(waxed).at(8, 8), "waxed paint faded");
        } finally {
            level().getLevelData().setRaining(rain);
        }
    }

    @Test
    void holdPinsAMobUntilReleasedOrTheHolderLeaves() {
        ServerPlayer p = client(ItemStack.EMPTY);
        Sheep sheep = sheepBy(p);
        // A Hold message toggles the hold: the first one pins the sheep and a second one for the
        // same id releases it.
        fromClient(p, PaintNetwork.CHANNEL, new PaintNetwork.Hold(sheep.getId()));
        assertTrue(PaintHold.isHeld(level(), sheep));
        Vec3 at = sheep.position();
        // The sheep is pushed 3 blocks and one tick is run; a pinned mob is put back at the
        // position it had when held.
        sheep.setPos(at.x + 3, at.y, at.z);
        LOADER.tick(1);
        assertEquals(at, sheep.position(), "a held mob was not pinned");
        fromClient(p, PaintNetwork.CHANNEL, new PaintNetwork.Hold(sheep.getId()));
        assertFalse(PaintHold.isHeld(level(), sheep));

        // Held again, then the holder moves 100 blocks away; after one tick the hold is gone
        // because the holder is out of range.
        fromClient(p, PaintNetwork.CHANNEL, new PaintNetwork.Hold(sheep.getId()));
        p.setPos(p.getX() + 100, p.getY(), p.getZ());
        LOADER.tick(1);
        assertFalse(PaintHold.isHeld(level(), sheep), "the hold outlived its holder's range");

        // The holder comes back beside the sheep to hold it a third time, then the sheep is killed
        // and the hold must end on the next tick.
        p.setPos(sheep.getX() - 2, sheep.getY(), sheep.getZ());
        fromClient(p, PaintNetwork.CHANNEL, new PaintNetwork.Hold(sheep.getId()));
        assertTrue(PaintHold.isHeld(level(), sheep));
        sheep.kill();
        LOADER.tick(1);
        assertFalse(PaintHold.isHeld(level(), sheep), "a dead mob stayed held");
    }

    @Test
    void patternStampCyclesSizeAndPattern() {
        // A painter not linked to the client, since the stamp is changed here by calling use
        // directly rather than through the network.
        ServerPlayer p = painter(ItemStack.EMPTY);
        ItemStack stamp = stack(ModItems.PATTERN_STAMP);
        p.setItemInHand(InteractionHand.MAIN_HAND, stamp);
        assertEquals(16, PatternStampItem.sizeOf(stamp));
        // Shift-use steps the pattern to the next value in Pattern's order and keeps the size;
        // plain use steps the size, here 16 to 32, then 32 round to 8.
        p.setShiftKeyDown(true);
        stamp.getItem().use(level(), p, InteractionHand.MAIN_HAND);
        assertEquals(PatternStampItem.Pattern.values()[1], PatternStampItem.patternOf(stamp));
        assertEquals(16, PatternStampItem.sizeOf(stamp), "changing the pattern changed the size");
        p.setShiftKeyDown(false);
        stamp.getItem().use(level(), p, InteractionHand.MAIN_HAND);
        assertEquals(32, PatternStampItem.sizeOf(stamp));
        stamp.getItem().use(level(), p, InteractionHand.MAIN_HAND);
        assertEquals(8, PatternStampItem.sizeOf(stamp));
    }

    @Test
    void mixingTableMixesByPartsAndSpendsInputs() {
        ServerPlayer p = painter(ItemStack.EMPTY);
        // Window id 1 with ContainerLevelAccess.NULL builds the menu without a table block, so
        // only the menu's own slot and button logic is tested.
        ColourMixingMenu menu = new ColourMixingMenu(1, p.getInventory(), ContainerLevelAccess.NULL);
        menu.getSlot(0).set(new ItemStack((net.minecraft.world.item.Item) ModItems.RED_DRAGON_PAINT.get(), 4));
        menu.getSlot(1).set(new ItemStack((net.minecraft.world.item.Item) ModItems.YELLOW_DRAGON_PAINT.get(), 4));
        // Inputs alone make nothing: until a part is chosen the output slot is empty.
        assertTrue(menu.getSlot(4).getItem().isEmpty(), "no parts, no output");
        // Buttons 1 and 3 each add a part, one of red and one of yellow; button 4 would lower a
        // part that is already at 0, so it returns false.
        assertTrue(menu.clickMenuButton(p, 1));
        assertTrue(menu.clickMenuButton(p, 3));
        assertFalse(menu.clickMenuButton(p, 4), "parts went below zero");
        ItemStack out = menu.getSlot(4).getItem();
        // One part each of two colours makes two items.
        assertEquals(2, out.getCount());
        int rgb = MixedPaintItem.colourOf(out);
        // Orange is checked loosely: both the red and green channels must be above the blue one.
        assertTrue((rgb >> 16 & 0xFF) > (rgb & 0xFF) && (rgb >> 8 & 0xFF) > (rgb & 0xFF), "red and yellow should mix orange: " + Integer.toHexString(rgb));
        // Removes the two outputs and runs onTake, which is where the inputs are spent: one red
        // and one yellow, 4 down to 3.
        menu.getSlot(4).onTake(p, menu.getSlot(4).remove(2));
        assertEquals(3, menu.getSlot(0).getItem().getCount());
        assertEquals(3, menu.getSlot(1).getItem().getCount());

        // saving the mix to a swatch book spends the inputs once
        ItemStack book = stack(ModItems.SWATCH_BOOK);
        menu.getSlot(3).set(book);
        // Saving the mix to the swatch book in slot 3 records the colour and spends one more set
        // of inputs, so red goes from 3 to 2.
        assertTrue(menu.clickMenuButton(p, ColourMixingMenu.SAVE));
        // The book's chosen colour is masked to 24 bits because it may carry a top byte the mixed
        // colour does not.
        assertEquals(rgb, SwatchBookItem.chosenColour(book) & 0xFFFFFF);
        assertEquals(2, menu.getSlot(0).getItem().getCount());
    }

    @Test
    void stampPaintsAPatternDiscOnAMob() {
        // The stamp is held in the main hand, and with an empty offhand the first Stamp is refused
        // with no_paint.
        ServerPlayer p = client(ItemStack.EMPTY);
        p.setItemInHand(InteractionHand.MAIN_HAND, stack(ModItems.PATTERN_STAMP));
        Sheep sheep = sheepBy(p);
        // A 32 x 32 grid with the stamp at the middle; the test expects a partial disc, not a
        // filled square and not a single cell.
        PaintNetwork.Stamp stamp = new PaintNetwork.Stamp(sheep.getId(), 0.5F, 0.5F, 32, 32, WHOLE);
        fromClient(p, PaintNetwork.CHANNEL, stamp);
        assertEquals(Component.translatable("message.berksheepmod.paint.no_paint"), key(p));
        assertNull(EntityPaint.of(sheep));
        p.setItemInHand(InteractionHand.OFF_HAND, stack(ModItems.RED_DRAGON_PAINT));
        fromClient(p, PaintNetwork.CHANNEL, stamp);
        PaintGrid grid = EntityPaint.of(sheep);
        int red = 0;
        // Counts red cells over every index of the 32 x 32 grid, reading cells by flat index.
        for (int cell = 0; cell < 32 * 32; cell++) {
            if (grid.at(cell) == PaintGrid.colourOf(DyeColor.RED)) red++;
        }
        // The count must be more than 16 and less than 256, the cells of a 16-wide square, so the
        // shape is a disc of some size inside that square; corner (0, 0) must stay bare.
        assertTrue(red > 16 && red < 16 * 16, "a 16-wide stamp should paint part of a disc, painted " + red);
        assertEquals(0, grid.at(0, 0));
    }

    /**
     * Sends a surface stroke at the middle of a 16 x 16 grid; the meaning of entity depends on
     * kind: an entity id for ARMOUR and PAINTING, a direction's 3D data value for CANVAS, and 0
     * for BANNER and SHIELD_STAND, which go by pos instead.
     */
    static void surface(ServerPlayer p, PaintNetwork.SurfaceStroke.Kind kind, int entity, BlockPos pos) {
        fromClient(p, PaintNetwork.CHANNEL, new PaintNetwork.SurfaceStroke(kind, entity, pos, EquipmentSlot.HEAD, 0.5F, 0.5F, 16, 16, WHOLE));
    }

    /** A wall canvas hung on the north face of a 3 x 2 stone wall at {@code wall}. */
    static WallPainting hang(BlockPos wall) {
        // Builds the 3 x 2 wall going east and up from wall, so the canvas has stone behind it to
        // hang on.
        for (int x = 0; x < 3; x++) for (int y = 0; y < 2; y++) level().setBlockAndUpdate(wall.east(x).above(y), Blocks.STONE.defaultBlockState());
        ServerPlayer p = painter(stack(ModItems.WALL_CANVAS));
        // The wall canvas is moved from the offhand to the main hand because useItemOn uses the
        // main-hand stack.
        p.setItemInHand(InteractionHand.MAIN_HAND, p.getOffhandItem());
        // Uses the canvas on the wall block's north face at its centre, as a click on that face
        // would.
        p.gameMode.useItemOn(p, level(), p.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(wall), Direction.NORTH, wall, false));
        // Takes the first WallPainting within 4 blocks of the wall; this throws if the placement
        // made none.
        return level().getEntitiesOfClass(WallPainting.class, new AABB(wall).inflate(4)).get(0);
    }

    @Test
    void surfaceStrokesPaintArmourOnAStandABannerAShieldOnItsStandACanvasFaceAndAWallPainting() {
        // One painter with red paint paints five kinds of surface, each checked at cell (8, 8) of
        // a 16 x 16 grid.
        ServerPlayer p = client(stack(ModItems.RED_DRAGON_PAINT));
        BlockPos at = p.blockPosition();
        int red = PaintGrid.colourOf(DyeColor.RED);
        var stand = EntityType.ARMOR_STAND.create(level());
        stand.setPos(p.getX(), p.getY(), p.getZ() + 2);
        level().addFreshEntity(stand);
        stand.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        // The helmet on the stand's head is painted through the stand's entity id; the paint is
        // read back from the helmet's item data.
        surface(p, PaintNetwork.SurfaceStroke.Kind.ARMOUR, stand.getId(), BlockPos.ZERO);
        assertEquals(red, SurfacePaint.read(SurfacePaint.paintTag(stand.getItemBySlot(EquipmentSlot.HEAD))).at(8, 8), "the helmet");

        // Banner, shield stand and canvas sit two blocks east, west and north of the player, each
        // within reach.
        BlockPos banner = at.east(2), shield = at.relative(Direction.WEST, 2), canvas = at.relative(Direction.NORTH, 2);
        level().setBlockAndUpdate(banner, Blocks.WHITE_BANNER.defaultBlockState());
        level().setBlockAndUpdate(shield, ModBlocks.SHIELD_STAND.get().defaultBlockState());
        ((ShieldStandBlockEntity) level().getBlockEntity(shield)).setShield(new ItemStack(Items.SHIELD));
        level().setBlockAndUpdate(canvas, ModBlocks.CANVAS.get().defaultBlockState());
        surface(p, PaintNetwork.SurfaceStroke.Kind.BANNER, 0, banner);
        assertEquals(red, SurfacePaint.read(SurfacePaint.paintTag((BannerBlockEntity) level().getBlockEntity(banner))).at(8, 8), "the banner");
        surface(p, PaintNetwork.SurfaceStroke.Kind.SHIELD_STAND, 0, shield);
        assertEquals(red, SurfacePaint.read(SurfacePaint.paintTag(((ShieldStandBlockEntity) level().getBlockEntity(shield)).shield())).at(8, 8), "the shield");
        // The canvas's south face, which faces the player standing to its south, is named by
        // Direction.SOUTH's 3D data value and read back with face.
        surface(p, PaintNetwork.SurfaceStroke.Kind.CANVAS, Direction.SOUTH.get3DDataValue(), canvas);
        assertEquals(red, ((CanvasBlockEntity) level().getBlockEntity(canvas)).face(Direction.SOUTH).at(8, 8), "the canvas");

        // The wall starts one block west and five blocks south of the player, and the canvas hangs
        // on its north face; the check is only that the painting's picture in PaintingStore is no
        // longer empty.
        WallPainting painting = hang(at.offset(-1, 0, 5));
        surface(p, PaintNetwork.SurfaceStroke.Kind.PAINTING, painting.getId(), BlockPos.ZERO);
        assertFalse(PaintingStore.get(LOADER.server(), painting.picture()).isEmpty(), "the wall painting");
    }

    @Test
    void aWornHelmetPaintedOnAnArmourStandLastsThroughARestart() {
        ServerPlayer p = client(stack(ModItems.RED_DRAGON_PAINT));
        var stand = EntityType.ARMOR_STAND.create(level());
        stand.setPos(p.getX(), p.getY(), p.getZ() + 2);
        level().addFreshEntity(stand);
        ItemStack worn = new ItemStack(Items.IRON_HELMET);
        // Damage 40 is set so the test can show that wear survives beside the paint.
        worn.setDamageValue(40);
        stand.setItemSlot(EquipmentSlot.HEAD, worn);
        surface(p, PaintNetwork.SurfaceStroke.Kind.ARMOUR, stand.getId(), BlockPos.ZERO);
        // Stopping and starting the server saves and reloads the world, so the stand and its
        // helmet are read back from saved data.
        LOADER.stopServer();
        LOADER.startServer();
        // The stand is found again by UUID, since its numeric id is not kept across a restart.
        ItemStack helmet = ((net.minecraft.world.entity.LivingEntity) level().getEntity(stand.getUUID())).getItemBySlot(EquipmentSlot.HEAD);
        PaintGrid paint = SurfacePaint.read(SurfacePaint.paintTag(helmet));
        // A missing paint tag is turned into 0 so the failure shows as a wrong colour rather than
        // a null pointer.
        assertEquals(PaintGrid.colourOf(DyeColor.RED), paint == null ? 0 : paint.at(8, 8), "the painted helmet");
        assertEquals(40, helmet.getDamageValue(), "the helmet's wear");
    }

    @Test
    void surfaceStrokesAreRefusedOnAWaxedCanvasAndBeyondReach() {
        ServerPlayer p = client(stack(ModItems.RED_DRAGON_PAINT));
        // Both canvases are to the player's north, one 2 blocks off and waxed, one 10 blocks off
        // and beyond reach.
        BlockPos waxed = p.blockPosition().relative(Direction.NORTH, 2), far = p.blockPosition().relative(Direction.NORTH, 10);
        for (BlockPos c : List.of(waxed, far)) level().setBlockAndUpdate(c, ModBlocks.CANVAS.get().defaultBlockState());
        ((CanvasBlockEntity) level().getBlockEntity(waxed)).wax();
        surface(p, PaintNetwork.SurfaceStroke.Kind.CANVAS, Direction.SOUTH.get3DDataValue(), waxed);
        assertEquals(Component.translatable("message.berksheepmod.canvas.waxed"), key(p));
        // A waxed canvas says canvas.waxed and keeps its south face empty.
        assertNull(((CanvasBlockEntity) level().getBlockEntity(waxed)).face(Direction.SOUTH));
        surface(p, PaintNetwork.SurfaceStroke.Kind.CANVAS, Direction.SOUTH.get3DDataValue(), far);
        assertNull(((CanvasBlockEntity) level().getBlockEntity(far)).face(Direction.SOUTH), "a canvas 10 blocks off was painted");
        BlockPos near = p.blockPosition().relative(Direction.EAST, 2);
        level().setBlockAndUpdate(near, ModBlocks.CANVAS.get().defaultBlockState());
        // Clear paint is a creatures-only tool: on a canvas face it says creatures_only and paints
        // nothing.
        p.setItemInHand(InteractionHand.OFF_HAND, stack(ModItems.CLEAR_PAINT));
        surface(p, PaintNetwork.SurfaceStroke.Kind.CANVAS, Direction.WEST.get3DDataValue(), near);
        assertEquals(Component.translatable("message.berksheepmod.paint.creatures_only"), key(p));
        assertNull(((CanvasBlockEntity) level().getBlockEntity(near)).face(Direction.WEST), "a creature's brush tool painted a canvas");
    }

    @Test
    void imageBandsOfAnotherSizeShortOrFromBeyondReachLeaveThePicture() {
        // Hangs the painting at its own spot and bumps the counter, since no painter's spot is
        // used here.
        WallPainting painting = hang(new BlockPos(1000 + 40 * spot++, 64, 700));
        // Full picture size in pixels, 16 per block of the painting.
        int w = painting.wide() * 16, h = painting.high() * 16;
        // One band is 16 rows of w pixels, all opaque red, packed to bytes and squeezed as the
        // network sends them.
        int[] red = new int[16 * w];
        java.util.Arrays.fill(red, 0xFFFF0000);
        byte[] band = PaintNetwork.squeeze(PaintNetwork.bytes(red));
        ServerPlayer p = client(ItemStack.EMPTY);
        p.teleportTo(level(), painting.getX(), painting.getY(), painting.getZ() - 4, 0, 0);
        // Refused first for a width 16 larger than the picture's, then for a band of one row
        // instead of 16.
        fromClient(p, PaintNetwork.CHANNEL, new net.lorrotix.berksheeplesson.paint.canvas.PaintingImage(painting.getId(), w + 16, h, 0, band));
        fromClient(p, PaintNetwork.CHANNEL, new net.lorrotix.berksheeplesson.paint.canvas.PaintingImage(painting.getId(), w, h, 0,
                PaintNetwork.squeeze(PaintNetwork.bytes(java.util.Arrays.copyOf(red, w)))));
        // The same good band sent from 60 blocks south of the painting is refused for distance;
        // all three refusals must leave the picture empty.
        p.teleportTo(level(), painting.getX(), painting.getY(), painting.getZ() - 60, 0, 0);
        fromClient(p, PaintNetwork.CHANNEL, new net.lorrotix.berksheeplesson.paint.canvas.PaintingImage(painting.getId(), w, h, 0, band));
        assertTrue(PaintingStore.get(LOADER.server(), painting.picture()).isEmpty(), "a refused band was painted");
        p.teleportTo(level(), painting.getX(), painting.getY(), painting.getZ() - 4, 0, 0);
        fromClient(p, PaintNetwork.CHANNEL, new net.lorrotix.berksheeplesson.paint.canvas.PaintingImage(painting.getId(), w, h, 0, band));
        // From 4 blocks off the band is taken; index 15 * w is the first pixel of row 15, the last
        // row of a band starting at row 0.
        assertEquals(0xFFFF0000, PaintingStore.get(LOADER.server(), painting.picture()).at(15 * w), "a good band was refused");
    }

    @Test
    void uploadLoadsOnlyAnEmptyPlate() {
        ServerPlayer p = client(ItemStack.EMPTY);
        ItemStack plate = stack(ModItems.PALETTE_PLATE);
        p.setItemInHand(InteractionHand.MAIN_HAND, plate);
        PaintGrid grid = new PaintGrid(16, 16);
        grid.set(5, PaintGrid.colourOf(DyeColor.BLUE));
        var sheepType = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(EntityType.SHEEP);
        // An upload naming a creature type that is not registered is refused, so the plate stays
        // unloaded.
        fromClient(p, PaintNetwork.CHANNEL, new PaintNetwork.Upload("Blue", net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("nope", "thing"), grid, new net.minecraft.nbt.CompoundTag()));
        assertFalse(net.lorrotix.berksheeplesson.Item.PalettePlateItem.isLoaded(plate));
        // 21 ticks pass before each further upload, as uploads are spaced at least 20 ticks after
        // the last.
        LOADER.tick(21);
        fromClient(p, PaintNetwork.CHANNEL, new PaintNetwork.Upload("Blue", sheepType, grid, new net.minecraft.nbt.CompoundTag()));
        assertTrue(net.lorrotix.berksheeplesson.Item.PalettePlateItem.isLoaded(plate));
        assertEquals(PaintGrid.colourOf(DyeColor.BLUE), net.lorrotix.berksheeplesson.Item.PalettePlateItem.gridOf(plate).at(5));
        LOADER.tick(21);
        // A second upload to the now loaded plate is refused with need_empty_plate, and the blue
        // cell loaded first is kept.
        fromClient(p, PaintNetwork.CHANNEL, new PaintNetwork.Upload("Again", sheepType, new PaintGrid(16, 16), new net.minecraft.nbt.CompoundTag()));
        assertEquals(Component.translatable("message.berksheepmod.paint.need_empty_plate"), key(p));
        assertEquals(PaintGrid.colourOf(DyeColor.BLUE), net.lorrotix.berksheeplesson.Item.PalettePlateItem.gridOf(plate).at(5));
    }

    @Test
    void newTrackersAreSentPaintClearGlowAndMasks() {
        // The sheep gets one stroke of each kind so that paint, clear, glow and metal mask data
        // all exist before a watcher arrives.
        ServerPlayer p = client(stack(ModItems.RED_DRAGON_PAINT));
        Sheep sheep = sheepBy(p);
        for (var off : List.of(ModItems.RED_DRAGON_PAINT, ModItems.CLEAR_PAINT, ModItems.GLOW_PAINT, ModItems.METALLIC_PAINT)) {
            p.setItemInHand(InteractionHand.OFF_HAND, stack(off));
            stroke(p, sheep);
        }
        // Only payloads queued after this point are looked at, so syncs sent to earlier players
        // are not counted.
        int before = NetworkRegistry.outbox().size();
        ServerPlayer watcher = painter(ItemStack.EMPTY); // joins the level and starts tracking the sheep
        // Keeps payloads for the new watcher and turns each into its channel path, so the list
        // holds names like paint or glow.
        var names = NetworkRegistry.outbox().stream().skip(before).filter(s -> s.target() == watcher
                && !(s.payload() instanceof SimpleChannel.Raw raw && raw.type().id().getPath().equals("paint") && raw.id() != 0)) // the paint channel's Sync, not the walls' splats told at login
                .map(s -> s.payload().type().id().getPath()).toList();
        // A sync on each of the four channels proves a late tracker is sent every kind of paint
        // state the sheep carries.
        for (String channel : List.of("paint", "clear", "glow", "masks")) {
            assertTrue(names.contains(channel), "no " + channel + " sync sent to the new tracker: " + names);
        }
    }

    @Test
    void tooltipsShowTheColourAndHints() {
        var mc = LOADER.client().minecraft();
        var context = net.minecraft.world.item.Item.TooltipContext.of(mc.level);
        // A mixed paint item of colour 0x12AB34; its second tooltip line is expected to show that
        // colour as hex.
        ItemStack paint = MixedPaintItem.of((net.minecraft.world.item.Item) ModItems.MIXED_PAINT.get(), 0x12AB34, 1);
        java.util.List<Component> tip = paint.getTooltipLines(context, mc.player, net.minecraft.world.item.TooltipFlag.NORMAL);
        assertTrue(tip.get(1).getString().contains("#12AB34"), tip.get(1).getString());
        ItemStack pot = stack(ModItems.STORM_PAINT);
        tip = pot.getTooltipLines(context, mc.player, net.minecraft.world.item.TooltipFlag.NORMAL);
        // The storm pot's second line must be the translatable hint, checked by its key.
        assertEquals("item.berksheepmod.storm_paint.hint", ((net.minecraft.network.chat.contents.TranslatableContents) tip.get(1).getContents()).getKey());
    }

    // --- slips mended ---

    @Test
    void aClickBelowTheLibrarysLastShownRowChoosesNothing() throws Exception {
        var mc = LOADER.client().minecraft();
        // The library lists files from this folder under the game directory; twelve empty png
        // files make one more row than the screen shows.
        java.nio.file.Path folder = java.nio.file.Files.createDirectories(mc.gameDirectory.toPath().resolve("racing paints"));
        for (int i = 0; i < 12; i++) java.nio.file.Files.write(folder.resolve("row" + (100 + i) + ".png"), new byte[0]);
        var screen = new net.lorrotix.berksheeplesson.paint.client.PaintLibraryScreen();
        screen.init(mc, 400, 480); // 11 rows of 36 fit between y 46 and 442; a strip to 446 is drawn empty
        // A click at y 440 lies in the 11th row, the last one shown, and is taken.
        assertTrue(screen.mouseClicked(200, 440, 0), "the 11th row takes a click");
        assertFalse(screen.mouseClicked(200, 444, 0), "a click in the empty strip chose the unshown 12th row");
    }

    @Test
    void theEmptyMixingTablesHintClearsTheInventoryLabel() {
        var mc = LOADER.client().minecraft();
        ServerPlayer dev = LOADER.client().serverPlayer();
        net.minecraft.core.BlockPos at = new net.minecraft.core.BlockPos(3000 + 40 * spot++, 90, 700);
        // The table is placed at its own spot at height 90, away from the floors other tests
        // build.
        level().setBlockAndUpdate(at, net.lorrotix.berksheeplesson.block.ModBlocks.COLOUR_MIXING_TABLE.get().defaultBlockState());
        // The client's player stands a block east of the table, inside reach, before using it.
        dev.moveTo(at.getX() + 1.5, at.getY(), at.getZ() + 0.5);
        level().getBlockState(at).useWithoutItem(level(), dev, new net.minecraft.world.phys.BlockHitResult(Vec3.atCenterOf(at), net.minecraft.core.Direction.UP, at, false));
        // One tick lets the menu open reach the client, whose screen is then the mixing screen.
        LOADER.tick(1);
        var screen = assertInstanceOf(net.lorrotix.berksheeplesson.paint.mix.client.ColourMixingScreen.class, mc.screen);
        // Label boxes are read while the screen is open, then the menu is closed so later tests
        // start without it.
        List<int[]> drawn = ModFixture.labelBoxes(screen);
        dev.closeContainer();
        LOADER.tick(1);
        // With no mix the screen draws three labels, and assertApart checks their boxes do not
        // overlap, so the hint does not sit over the inventory label.
        assertEquals(3, drawn.size(), "title, inventory and the no-mix hint");
        ModFixture.assertApart(drawn);
    }

    @Test
    void paintOnACanvasFaceTakesTheMiddleTexelOfThePaintSprite() {
        var atlas = LOADER.client().minecraft().getModelManager().getAtlas(net.minecraft.world.inventory.InventoryMenu.BLOCK_ATLAS);
        var sprite = atlas.getSprite(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("berksheepmod", "block/canvas_paint"));
        // Four vertices of 8 ints each, with only position filled in as raw float bits; the
        // corners span the unit square at z 0.
        int[] v = new int[32];
        float[][] corners = {{0, 1, 0}, {0, 0, 0}, {1, 0, 0}, {1, 1, 0}};
        for (int i = 0; i < 4; i++)
            for (int k = 0; k < 3; k++) v[i * 8 + k] = Float.floatToRawIntBits(corners[i][k]);
        // A north-facing quad using the canvas paint sprite, which the base model hands out for
        // every request.
        var face = new net.minecraft.client.renderer.block.model.BakedQuad(v, -1, net.minecraft.core.Direction.NORTH, sprite, true);
        var base = new net.neoforged.neoforge.client.model.BakedModelWrapper<>(LOADER.client().minecraft().getModelManager().getMissingModel()) {
            @Override
            public List<net.minecraft.client.renderer.block.model.BakedQuad> getQuads(net.minecraft.world.level.block.state.BlockState state, net.minecraft.core.Direction side,
                    net.minecraft.util.RandomSource rand, net.neoforged.neoforge.client.model.data.ModelData data, net.minecraft.client.renderer.RenderType type) {
                return List.of(face);
            }
        };
        PaintGrid red = new PaintGrid(16, 16);
        // Every one of the 256 cells of the north face is painted red.
        for (int cell = 0; cell < 256; cell++) red.set(cell, PaintGrid.colourOf(DyeColor.RED));
        var data = net.neoforged.neoforge.client.model.data.ModelData.builder().with(net.lorrotix.berksheeplesson.paint.canvas.CanvasBlockEntity.LOOK,
                net.lorrotix.berksheeplesson.paint.canvas.CanvasLook.BLANK.withFace(net.minecraft.core.Direction.NORTH, red)).build();
        // The canvas model is asked for its translucent north quads with the face's look in the
        // model data; the test expects exactly one paint quad.
        var paint = new net.lorrotix.berksheeplesson.paint.canvas.client.CanvasModel(base).getQuads(null, net.minecraft.core.Direction.NORTH,
                net.minecraft.util.RandomSource.create(), data, net.minecraft.client.renderer.RenderType.translucent());
        assertEquals(1, paint.size());
        int[] pv = paint.get(0).getVertices();
        // Ints 4 and 5 of the result are read as the first vertex's U and V; both must be the
        // sprite's middle texel, at 0.5 of its width and height.
        assertEquals(sprite.getU(0.5F), Float.intBitsToFloat(pv[4]), 1e-6);
        assertEquals(sprite.getV(0.5F), Float.intBitsToFloat(pv[5]), 1e-6);
    }

    @Test
    void aMixThatOnlyPartlyFitsThePackIsStillTakenWhole() {
        ServerPlayer p = painter(ItemStack.EMPTY);
        ColourMixingMenu menu = new ColourMixingMenu(1, p.getInventory(), ContainerLevelAccess.NULL);
        menu.getSlot(0).set(new ItemStack((net.minecraft.world.item.Item) ModItems.RED_DRAGON_PAINT.get(), 4));
        menu.getSlot(1).set(new ItemStack((net.minecraft.world.item.Item) ModItems.YELLOW_DRAGON_PAINT.get(), 4));
        // Four presses of each part button give four red and four yellow parts, making eight
        // items.
        for (int i = 0; i < 4; i++) { menu.clickMenuButton(p, 1); menu.clickMenuButton(p, 3); }
        ItemStack out = menu.getSlot(4).getItem().copy();
        assertEquals(8, out.getCount());
        // All 36 inventory slots are filled with planks, then slot 0 gets a stack of the same mix
        // three short of full, so only three of the eight can go in.
        for (int i = 0; i < 36; i++) p.getInventory().setItem(i, new ItemStack(Items.OAK_PLANKS, 64));
        p.getInventory().setItem(0, out.copyWithCount(out.getMaxStackSize() - 3));
        // Shift-clicking the output takes the whole mix: all four of each input are spent, slot 0
        // reaches the stack limit, and the rest is dropped.
        menu.quickMoveStack(p, 4);
        assertEquals(0, menu.getSlot(0).getItem().getCount());
        assertEquals(out.getMaxStackSize(), p.getInventory().getItem(0).getCount());
        int dropped = level().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, p.getBoundingBox().inflate(3), e -> true)
                .stream().mapToInt(e -> e.getItem().getCount()).sum();
        // Eight made, three fitted, so five must lie on the ground within 3 blocks of the player.
        assertEquals(5, dropped, "what did not fit was lost");
    }

    @Test
    void aStampsChangeLeavesEarlierCopiesAsTheyWere() {
        ServerPlayer p = painter(ItemStack.EMPTY);
        ItemStack stamp = stack(ModItems.PATTERN_STAMP);
        p.setItemInHand(InteractionHand.MAIN_HAND, stamp);
        // The first use takes the size from 16 to 32, then a copy is kept before the second use
        // takes it to 8.
        stamp.getItem().use(level(), p, InteractionHand.MAIN_HAND);
        ItemStack lastSent = stamp.copy();
        stamp.getItem().use(level(), p, InteractionHand.MAIN_HAND);
        assertEquals(32, PatternStampItem.sizeOf(lastSent));
        assertEquals(8, PatternStampItem.sizeOf(stamp));
        // The copy must still read 32 and differ from the stamp, since a change that left earlier
        // copies matching would not be seen as a change to send.
        assertFalse(ItemStack.matches(lastSent, stamp), "the change would never be sent");
    }

    @Test
    void paintsaveTypedAtTheClientWritesTheHeldNamedPlatesFile() throws Exception {
        ServerPlayer dev = LOADER.client().serverPlayer();
        ItemStack plate = new ItemStack(ModItems.PALETTE_PLATE.get());
        // An empty 16 x 16 sheep grid is enough, as only the file's name and type are checked.
        net.lorrotix.berksheeplesson.Item.PalettePlateItem.load(plate, EntityType.SHEEP, new PaintGrid(16, 16));
        plate.set(net.minecraft.core.component.DataComponents.CUSTOM_NAME, Component.literal("Stripes"));
        dev.setItemInHand(InteractionHand.MAIN_HAND, plate);
        // One tick so the client sees the named plate in hand before the command runs there.
        LOADER.tick(1);
        assertEquals(1, LOADER.runCommand("/paintsave"));
        java.nio.file.Path folder = LOADER.client().minecraft().gameDirectory.toPath().resolve("racing paints");
        try (var files = java.nio.file.Files.list(folder)) {
            // The file name is expected to start with the plate's name and end in .png.
            assertTrue(files.anyMatch(f -> f.getFileName().toString().startsWith("Stripes") && f.toString().endsWith(".png")));
        }
        dev.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    /** The client's player with nothing in hand and no menu open, standing on a stone floor away from other tests. */
    static ServerPlayer dev() {
        // Resets the client's player: no menu, not sneaking, and an empty inventory, so a previous
        // test's items or screen cannot carry over.
        ServerPlayer dev = LOADER.client().serverPlayer();
        dev.closeContainer();
        dev.setShiftKeyDown(false);
        dev.getInventory().clearContent();
        // Each reset takes a new spot from x 5000, apart from the painter spots at x 1000.
        BlockPos at = new BlockPos(5000 + 40 * spot++, 64, 900);
        // A stone floor one block below, 7 blocks across x and 13 along z, reaching 6 blocks ahead
        // and behind for mobs and blocks placed near the player.
        for (BlockPos floor : BlockPos.betweenClosed(at.offset(-3, -1, -6), at.offset(3, -1, 6))) level().setBlockAndUpdate(floor, Blocks.STONE.defaultBlockState());
        // Teleports to the block's centre facing yaw 0, then ticks once so the client takes the
        // new place and view.
        dev.teleportTo(level(), at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0, 0);
        LOADER.tick(1);
        return dev;
    }

    /** Clicks, as the client's mouse does, the {@code nth} widget of the screen labelled {@code label} (its text or lang key). */
    static void click(net.minecraft.client.gui.screens.Screen screen, String label, int nth) {
        // Matches widgets whose shown text equals label or whose message is a translatable
        // component with label as key, skips nth matches and fails with an AssertionError if none
        // is left.
        var widget = screen.children().stream().filter(c -> c instanceof net.minecraft.client.gui.components.AbstractWidget w && (label.equals(w.getMessage().getString())
                || w.getMessage().getContents() instanceof net.minecraft.network.chat.contents.TranslatableContents t && t.getKey().equals(label)))
                .map(c -> (net.minecraft.client.gui.components.AbstractWidget) c).skip(nth).findFirst().orElseThrow(() -> new AssertionError("no " + label));
        // Clicks two pixels in from the widget's top-left corner, inside its bounds, and fails if
        // the screen does not take the click.
        assertTrue(screen.mouseClicked(widget.getX() + 2, widget.getY() + 2, 0), label + " took no click");
    }

    static void type(net.minecraft.client.gui.screens.Screen screen, String text) {
        // Feeds each character to the screen as typed input, with no key modifiers.
        for (char c : text.toCharArray()) screen.charTyped(c, 0);
    }

    /** A plate named {@code name} holding a sheep pattern with one red cell, saved by /paintsave from the client's hand. */
    static void saved(ServerPlayer dev, String name) {
        ItemStack plate = stack(ModItems.PALETTE_PLATE);
        PaintGrid grid = new PaintGrid(16, 16);
        // Cell 9 is red so loads can be told from an empty plate.
        grid.set(9, PaintGrid.colourOf(DyeColor.RED));
        net.lorrotix.berksheeplesson.Item.PalettePlateItem.load(plate, EntityType.SHEEP, grid);
        plate.set(net.minecraft.core.component.DataComponents.CUSTOM_NAME, Component.literal(name));
        dev.setItemInHand(InteractionHand.MAIN_HAND, plate);
        LOADER.tick(21); // an upload waits 20 ticks after the last
    }

    @Test
    void paintloadTypedAtTheClientPoursTheSavedPatternIntoTheEmptyPlateOnTheServer() {
        ServerPlayer dev = dev();
        saved(dev, "Ramstripes");
        // The saved plate is written to a file, then swapped for an empty plate that the load must
        // fill.
        assertEquals(1, LOADER.runCommand("/paintsave"));
        dev.setItemInHand(InteractionHand.MAIN_HAND, stack(ModItems.PALETTE_PLATE));
        LOADER.tick(1);
        // The command runs at the client; the extra tick lets the load reach the server before the
        // plate is read.
        assertEquals(1, LOADER.runCommand("/paintload Ramstripes"));
        LOADER.tick(1);
        ItemStack plate = dev.getMainHandItem();
        assertEquals(EntityType.SHEEP, net.lorrotix.berksheeplesson.Item.PalettePlateItem.creatureOf(plate));
        assertEquals(PaintGrid.colourOf(DyeColor.RED), net.lorrotix.berksheeplesson.Item.PalettePlateItem.gridOf(plate).at(9));
        dev.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    @Test
    void paintlibraryOpensTheLibraryWhoseSaveSearchAndLoadFillAnEmptyPlate() {
        ServerPlayer dev = dev();
        saved(dev, "Libraryram");
        var mc = LOADER.client().minecraft();
        assertEquals(1, LOADER.runCommand("/paintlibrary"));
        var library = assertInstanceOf(net.lorrotix.berksheeplesson.paint.client.PaintLibraryScreen.class, mc.screen);
        // The library's save button writes the held plate, after which an empty plate is put in
        // hand for the load.
        click(library, "screen.berksheepmod.paint_library.save", 0);
        dev.setItemInHand(InteractionHand.MAIN_HAND, stack(ModItems.PALETTE_PLATE));
        LOADER.tick(1);
        // The library panel is 260 wide and centred, so its left edge is half of what is left of
        // the screen width.
        int left = (library.width - 260) / 2;
        assertTrue(library.mouseClicked(left + 2, 26, 0), "the search field took no click");
        // The search is typed in lower case, yet the test expects it to find the pattern saved as
        // Libraryram.
        type(library, "libraryram");
        // y 47 falls in the first row under the search field, which must be the matching pattern
        // for the click to be taken.
        assertTrue(library.mouseClicked(left + 2, 47, 0), "no row matched the search");
        click(library, "screen.berksheepmod.paint_library.load", 0);
        // Loading closes the library, and one more tick lets the plate in hand on the server take
        // the pattern.
        assertNull(mc.screen, "the library stayed open after loading");
        LOADER.tick(1);
        assertEquals(PaintGrid.colourOf(DyeColor.RED), net.lorrotix.berksheeplesson.Item.PalettePlateItem.gridOf(dev.getMainHandItem()).at(9));
        dev.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    @Test
    void paintimageTypedAtTheClientFillsTheAimedPaintingWithThePicture() throws Exception {
        ServerPlayer dev = dev();
        var mc = LOADER.client().minecraft();
        java.nio.file.Path images = java.nio.file.Files.createDirectories(mc.gameDirectory.toPath().resolve("racing paints").resolve("images"));
        // An 8 x 8 opaque red image saved in the images folder under the name the command is
        // given.
        var red = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) red.setRGB(x, y, 0xFFFF0000);
        javax.imageio.ImageIO.write(red, "png", images.resolve("redsky.png").toFile());
        // Yaw 0 faces south, and the wall starts four blocks south, so the hung painting is what
        // the client looks at.
        WallPainting painting = hang(dev.blockPosition().offset(-1, 0, 4)); // before the client's eyes
        LOADER.tick(1);
        // The player's messages are used as the failure text, so a refusal shows why.
        assertEquals(1, LOADER.runCommand("/paintimage redsky"), mc.player.receivedMessages().toString());
        LOADER.tick(1);
        PaintGrid picture = PaintingStore.get(LOADER.server(), painting.picture());
        assertEquals(0xFFFF0000, picture.at(0));
        // Both the first and last cell are red, so the 8 x 8 image was stretched over the whole
        // picture.
        assertEquals(0xFFFF0000, picture.at(picture.width() * picture.height() - 1));
    }

    static boolean toldClient(String key) {
        // Reads the last message the client's player got and checks it is a translatable message
        // with the given key; it throws if there is none.
        var said = LOADER.client().minecraft().player.receivedMessages();
        return said.get(said.size() - 1).getContents() instanceof net.minecraft.network.chat.contents.TranslatableContents t && t.getKey().equals(key);
    }

    @Test
    void paintloadAndPaintimageRefuseAFullPlateAnUnknownFileNoPaintingAWaxedOneAndAMissingImage() {
        ServerPlayer dev = dev();
        // The plate from saved is still loaded, so loading into it is refused with
        // need_empty_plate.
        saved(dev, "Fullplate");
        assertEquals(0, LOADER.runCommand("/paintload Fullplate"));
        assertTrue(toldClient("message.berksheepmod.paint.need_empty_plate"));
        dev.setItemInHand(InteractionHand.MAIN_HAND, stack(ModItems.PALETTE_PLATE));
        LOADER.tick(1);
        // A name with no saved file fails with load_failed and leaves the plate empty.
        assertEquals(0, LOADER.runCommand("/paintload No such pattern"));
        assertTrue(toldClient("message.berksheepmod.paint.load_failed"));
        assertFalse(net.lorrotix.berksheeplesson.Item.PalettePlateItem.isLoaded(dev.getMainHandItem()));

        dev.setYRot(180); // facing away from everything
        LOADER.tick(1);
        // With nothing in view the image command finds no painting and says so.
        assertEquals(0, LOADER.runCommand("/paintimage redsky"));
        assertTrue(toldClient("message.berksheepmod.paint.image_no_painting"));
        // After hanging a painting ahead and turning back to face it, an unknown image name says
        // image_missing.
        WallPainting painting = hang(dev.blockPosition().offset(-1, 0, 4));
        dev.setYRot(0);
        LOADER.tick(1);
        assertEquals(0, LOADER.runCommand("/paintimage no such picture"));
        assertTrue(toldClient("message.berksheepmod.paint.image_missing"));
        ServerPlayer p = painter(ItemStack.EMPTY);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BEESWAX.get()));
        // Another player waxes the painting with beeswax; a waxed painting must keep its picture
        // empty when the image command is run again.
        painting.interact(p, InteractionHand.MAIN_HAND);
        LOADER.runCommand("/paintimage redsky");
        LOADER.tick(1);
        assertTrue(PaintingStore.get(LOADER.server(), painting.picture()).isEmpty(), "a glazed painting took a picture");
        dev.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    @Test
    void aCellClickedInTheKnifesScreenSetsTheKnifesSchemeOnTheServer() {
        ServerPlayer dev = dev();
        dev.setItemInHand(InteractionHand.MAIN_HAND, stack(ModItems.PALETTE_KNIFE));
        // Shift-use of the knife opens its screen; shift is released before the tick that brings
        // the screen up on the client.
        dev.setShiftKeyDown(true);
        dev.getMainHandItem().getItem().use(level(), dev, InteractionHand.MAIN_HAND);
        dev.setShiftKeyDown(false);
        LOADER.tick(1);
        var knife = assertInstanceOf(net.lorrotix.berksheeplesson.Item.client.PaletteKnifeScreen.class, LOADER.client().minecraft().screen);
        var area = net.lorrotix.berksheeplesson.entity.WoolArea.PATCH_1;
        // The column of red in the knife's colour choices, counted from 0.
        int red = net.lorrotix.berksheeplesson.entity.PaintScheme.CHOICES.indexOf(DyeColor.RED.getId());
        // Cells are 14 pixels wide from x 68 and rows 20 pixels high from y 48, one row per wool
        // area, so the click lands 2 pixels inside red's cell on PATCH_1's row.
        assertTrue(knife.mouseClicked(68 + red * 14 + 2, 48 + area.ordinal() * 20 + 2, 0)); // the screen fills the window from 0, 0
        LOADER.tick(1);
        assertEquals(DyeColor.RED.getId(), net.lorrotix.berksheeplesson.entity.PaintScheme.of(dev.getMainHandItem()).wanted(area));
        dev.closeContainer();
        dev.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    @Test
    void theSwatchBooksScreenChoosesAndRenamesASwatchOnTheServer() {
        ServerPlayer dev = dev();
        ItemStack book = stack(ModItems.SWATCH_BOOK);
        // Two swatches, Sea then Rock; the book starts with Rock chosen.
        SwatchBookItem.add(book, 0x112233, "Sea");
        SwatchBookItem.add(book, 0x445566, "Rock");
        dev.setItemInHand(InteractionHand.MAIN_HAND, book);
        LOADER.tick(1);
        var mc = LOADER.client().minecraft();
        // Looking straight up leaves no block or mob in the crosshair, so the use key opens the
        // book rather than being used on something.
        dev.setXRot(-90); // at the open sky
        LOADER.tick(1);
        // Pressing and releasing the client's use key, then ticking, opens the book's screen as a
        // real right-click would.
        mc.options.keyUse.setDown(true);
        mc.options.keyUse.setDown(false);
        LOADER.tick(1);
        var screen = assertInstanceOf(net.lorrotix.berksheeplesson.paint.mix.client.SwatchBookScreen.class, mc.screen);
        var drawn = mc.renderBuffers().bufferSource().drawnText(); // the text of the frame after that tick
        assertTrue(drawn.stream().anyMatch(c -> c.getString().equals("Swatch book")), "the frame drew no open book: " + drawn);
        // The book panel is 196 wide and 150 high, centred, and the clicks below are given
        // relative to its corner.
        int left = (screen.width - 196) / 2, top = (screen.height - 150) / 2;
        assertTrue(screen.mouseClicked(left + 8 + 5, top + 22 + 5, 0), "the first swatch took no click"); // the last added is chosen
        // Two ticks let the choice go to the server and be applied to the book.
        LOADER.tick(2);
        assertEquals(0x112233, SwatchBookItem.chosenColour(book) & 0xFFFFFF);
        // The name field is at 90 pixels down the panel and holds the chosen swatch's name, Sea,
        // before it is erased.
        assertTrue(screen.mouseClicked(left + 8 + 2, top + 90 + 2, 0), "the name field took no click");
        for (int i = 0; i < 3; i++) screen.keyPressed(259, 0, 0); // backspace over "Sea"
        type(screen, "Night");
        click(screen, "gui.berksheepmod.swatch_book.rename", 0);
        LOADER.tick(1);
        assertEquals(new SwatchBookItem.Swatch(0x112233, "Night"), SwatchBookItem.swatches(book).get(0));
        // Emptying the hand must close the book's screen on the next tick.
        dev.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        LOADER.tick(1);
        assertNull(mc.screen, "the book's screen outlived the book in hand");
    }

    @Test
    void theMixingTablesScreenMixesOnTheServerAndSavesTheMixToTheBook() {
        ServerPlayer dev = dev();
        BlockPos table = dev.blockPosition().relative(Direction.SOUTH, 2);
        level().setBlockAndUpdate(table, ModBlocks.COLOUR_MIXING_TABLE.get().defaultBlockState());
        // The table is two blocks south, and using it opens the menu on the server, which is read
        // straight from the player.
        level().getBlockState(table).useWithoutItem(level(), dev, new BlockHitResult(Vec3.atCenterOf(table), Direction.UP, table, false));
        ColourMixingMenu menu = assertInstanceOf(ColourMixingMenu.class, dev.containerMenu);
        menu.getSlot(0).set(new ItemStack(ModItems.RED_DRAGON_PAINT.get(), 4));
        menu.getSlot(1).set(new ItemStack(ModItems.YELLOW_DRAGON_PAINT.get(), 4));
        ItemStack book = stack(ModItems.SWATCH_BOOK);
        menu.getSlot(3).set(book);
        LOADER.tick(1);
        // After one tick the client shows the table's screen, whose buttons are then clicked like
        // a mouse.
        var screen = assertInstanceOf(net.lorrotix.berksheeplesson.paint.mix.client.ColourMixingScreen.class, LOADER.client().minecraft().screen);
        // The first and second buttons labelled + add a part of red and of yellow, the inputs in
        // slots 0 and 1.
        click(screen, "+", 0);
        click(screen, "+", 1);
        LOADER.tick(2);
        assertEquals(2, menu.getSlot(4).getItem().getCount(), "a part each of red and yellow makes two");
        int mix = MixedPaintItem.colourOf(menu.getSlot(4).getItem());
        // The save button on the client must store the server's mix colour in the book in slot 3.
        click(screen, "gui.berksheepmod.colour_mixing_table.save", 0);
        LOADER.tick(1);
        assertEquals(mix, SwatchBookItem.chosenColour(book) & 0xFFFFFF);
        dev.closeContainer();
        LOADER.tick(1);
    }

    @Test
    void aSwatchAddedFromTheOtherHandIsNamedInEnglishThroughTheLangFile() {
        ServerPlayer dev = LOADER.client().serverPlayer();
        ItemStack book = new ItemStack(ModItems.SWATCH_BOOK.get());
        dev.setItemInHand(InteractionHand.MAIN_HAND, book);
        dev.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.BLUE_DRAGON_PAINT.get()));
        // Adds the offhand's paint to the book; the empty name lets the server name it.
        PaintNetwork.CHANNEL.sendToServer(new net.lorrotix.berksheeplesson.paint.mix.SwatchMessages.Edit(
                InteractionHand.MAIN_HAND, net.lorrotix.berksheeplesson.paint.mix.SwatchMessages.Action.ADD_OFF_HAND, 0, ""));
        LOADER.tick(1);
        // The name comes from the paint's English name in the lang file, not from its id.
        assertEquals("Blue dragon paint", SwatchBookItem.swatches(book).get(0).name());
        dev.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        dev.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
    }

    @Test
    void swatchBookEditsChooseRenameAndRemoveFromTheClient() {
        ServerPlayer dev = LOADER.client().serverPlayer();
        ItemStack book = new ItemStack(ModItems.SWATCH_BOOK.get());
        SwatchBookItem.add(book, 0x112233, "Sea");
        SwatchBookItem.add(book, 0x445566, "Rock");
        dev.setItemInHand(InteractionHand.MAIN_HAND, book);
        // Choose Rock, rename it Night, then remove Sea, each sent and handled before the next.
        for (var edit : List.of(new SwatchMessages.Edit(InteractionHand.MAIN_HAND, SwatchMessages.Action.CHOOSE, 1, ""),
                new SwatchMessages.Edit(InteractionHand.MAIN_HAND, SwatchMessages.Action.RENAME, 1, "Night"),
                new SwatchMessages.Edit(InteractionHand.MAIN_HAND, SwatchMessages.Action.REMOVE, 0, ""))) {
            PaintNetwork.CHANNEL.sendToServer(edit);
            LOADER.tick(1);
        }
        assertEquals(List.of(new SwatchBookItem.Swatch(0x445566, "Night")), SwatchBookItem.swatches(book));
        // Removing Sea shifts Rock from index 1 to 0, and the choice must follow it rather than
        // stay on an index.
        assertEquals(0x445566, SwatchBookItem.chosenColour(book), "the chosen swatch was lost when the one before it went");
        dev.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    @Test
    void anAnvilMakesATranslucencyBookFromABookAndAnAirTrack() {
        ServerPlayer p = painter(ItemStack.EMPTY);
        // Posts the anvil event directly with a single book on the left and an air track on the
        // right, at cost 0 and no name.
        var event = NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.AnvilUpdateEvent(new ItemStack(Items.BOOK),
                new ItemStack(net.lorrotix.berksheeplesson.block.ModBlocks.AIR_TRACK.get()), "", 0, p));
        var stored = event.getOutput().get(net.minecraft.core.component.DataComponents.STORED_ENCHANTMENTS);
        assertNotNull(stored, "no enchanted book: " + event.getOutput());
        // The output must be an enchanted book storing translucency at level 1.
        assertEquals(1, stored.getLevel(BrushEnchantments.holder(level(), BrushEnchantments.TRANSLUCENCY.get())));
        // With two books on the left the event must give no output.
        var two = NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.AnvilUpdateEvent(new ItemStack(Items.BOOK, 2),
                new ItemStack(net.lorrotix.berksheeplesson.block.ModBlocks.AIR_TRACK.get()), "", 0, p));
        assertTrue(two.getOutput().isEmpty(), "a stack of books made a book");
    }

    @Test
    void paintOnAMobLastsThroughSaveAndLoad() {
        ServerPlayer p = client(stack(ModItems.RED_DRAGON_PAINT));
        Sheep sheep = sheepBy(p);
        stroke(p, sheep);
        net.minecraft.nbt.CompoundTag saved = new net.minecraft.nbt.CompoundTag();
        // Saves the sheep to a tag and builds a new entity from it, so the paint must be written
        // to and read from saved data.
        assertTrue(sheep.save(saved));
        var loaded = EntityType.create(saved, level()).orElseThrow();
        assertNotNull(EntityPaint.of(loaded), "the paint was not saved");
        assertEquals(PaintGrid.colourOf(DyeColor.RED), EntityPaint.of(loaded).at(8, 8));
    }

    @Test
    void benchSetsBrushEnchantmentLevelsUpToTheirMaximum() {
        ServerPlayer p = painter(ItemStack.EMPTY);
        net.minecraft.core.BlockPos pos = p.blockPosition().offset(0, 0, -2);
        // Flag 3 places the bench with block update and client notice; using it opens the bench
        // menu for this painter.
        level().setBlock(pos, net.lorrotix.berksheeplesson.block.ModBlocks.PAINTERS_BENCH.get().defaultBlockState(), 3);
        level().getBlockState(pos).useWithoutItem(level(), p,
                new net.minecraft.world.phys.BlockHitResult(Vec3.atCenterOf(pos), net.minecraft.core.Direction.UP, pos, false));
        PaintersBenchMenu bench = assertInstanceOf(PaintersBenchMenu.class, p.containerMenu);
        bench.slots.get(0).set(new ItemStack(ModItems.PAINT_BRUSH.get()));
        // Buttons code an enchantment and a level as index * 8 + level: 0 * 8 + 5 sets brush size
        // to V.
        assertTrue(bench.clickMenuButton(p, 0 * 8 + 5), "brush size V");
        assertEquals(5, BrushEnchantments.level(bench.brush(), BrushEnchantments.BRUSH_SIZE.get()));
        // 6 * 8 + 4, translucency IV, is refused; 6 * 8 + 3 sets III, which gives the brush an
        // opacity of 0.25.
        assertFalse(bench.clickMenuButton(p, 6 * 8 + 4), "translucency stops at III");
        assertTrue(bench.clickMenuButton(p, 6 * 8 + 3));
        assertEquals(0.25F, BrushTip.opacity(bench.brush()));
        // Level 0 of brush size removes the enchantment from the brush.
        assertTrue(bench.clickMenuButton(p, 0 * 8));
        assertEquals(0, BrushEnchantments.level(bench.brush(), BrushEnchantments.BRUSH_SIZE.get()), "level 0 takes it off");
    }

    @Test
    void aBrushShiftClickedIntoTheBenchComesBackOutWithItsLevelWhenTheBenchIsClosed() {
        ServerPlayer p = painter(ItemStack.EMPTY);
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        p.getInventory().setItem(4, new ItemStack(ModItems.PAINT_BRUSH.get()));
        BlockPos bench = p.blockPosition().relative(Direction.SOUTH, 2);
        level().setBlockAndUpdate(bench, ModBlocks.PAINTERS_BENCH.get().defaultBlockState());
        level().getBlockState(bench).useWithoutItem(level(), p, new BlockHitResult(Vec3.atCenterOf(bench), Direction.UP, bench, false));
        PaintersBenchMenu menu = assertInstanceOf(PaintersBenchMenu.class, p.containerMenu);
        // Hotbar slot 4 of the inventory is menu slot 32, as the existing comment says; the brush
        // must leave the inventory for the bench.
        menu.quickMoveStack(p, 28 + 4); // a shift-click on the hotbar's fifth slot
        assertTrue(p.getInventory().getItem(4).isEmpty(), "the brush did not go in");
        assertTrue(menu.clickMenuButton(p, 5), "brush size V");
        // Closing the bench must give the brush back, now carrying brush size V.
        p.closeContainer();
        ItemStack back = p.getInventory().items.stream().filter(s -> s.is(ModItems.PAINT_BRUSH.get())).findFirst().orElseThrow(() -> new AssertionError("the brush did not come back out"));
        assertEquals(5, BrushEnchantments.level(back, BrushEnchantments.BRUSH_SIZE.get()));
        // The bench opened again with the brush in it: he dies, and the brush lies where he died.
        level().getBlockState(bench).useWithoutItem(level(), p, new BlockHitResult(Vec3.atCenterOf(bench), Direction.UP, bench, false));
        // The brush is taken from the inventory and put in the bench's slot, so dying with the
        // bench open must drop it.
        p.containerMenu.slots.get(0).set(p.getInventory().removeItemNoUpdate(p.getInventory().items.indexOf(back)));
        p.kill();
        var dropped = level().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, p.getBoundingBox().inflate(1), e -> e.getItem().is(ModItems.PAINT_BRUSH.get()));
        assertEquals(1, dropped.size(), "the brush in the bench was not dropped where he died");
        // The dropped brush is removed so it does not lie near later tests' players.
        dropped.get(0).discard();
    }

    @Test
    void aBrushAimedAtAModCreaturePaintsACellOfItsSkin() {
        ServerPlayer dev = dev();
        var yak = net.lorrotix.berksheeplesson.entity.ModEntities.YAK.get().create(level());
        // The yak stands 2.5 blocks south; pitch 20 tips the client's view down onto it.
        yak.moveTo(dev.getX(), dev.getY(), dev.getZ() + 2.5, 0, 0);
        level().addFreshEntity(yak);
        dev.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PAINT_BRUSH.get()));
        dev.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.RED_DRAGON_PAINT.get()));
        dev.moveTo(dev.getX(), dev.getY(), dev.getZ(), 0, 20);
        LOADER.tick(1);
        var mc = LOADER.client().minecraft();
        // One tick after moving, the client's crosshair must be on the yak, so the click below is
        // aimed by the client's own aim.
        assertEquals(yak.getId(), ((net.minecraft.world.phys.EntityHitResult) mc.hitResult).getEntity().getId(), "the client aims at the yak");
        mc.options.keyUse.setDown(true);
        mc.options.keyUse.setDown(false);
        // The stroke is made by the client from the key press, so two ticks are given for it to be
        // sent and handled.
        LOADER.tick(2);
        assertNotNull(EntityPaint.of(yak), "the stroke reached the server and painted the yak: " + LOADER.client().minecraft().player.receivedMessages());
        yak.discard();
        dev.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        dev.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
    }

    @Test
    void aBrushAimedAtAVanillaPigPaintsIt() {
        ServerPlayer dev = dev();
        var pig = EntityType.PIG.create(level());
        pig.moveTo(dev.getX(), dev.getY(), dev.getZ() + 2, 0, 0);
        level().addFreshEntity(pig);
        dev.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PAINT_BRUSH.get()));
        dev.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.RED_DRAGON_PAINT.get()));
        // The pig is closer, 2 blocks, so the view is tipped lower, to pitch 35, to land on it.
        dev.moveTo(dev.getX(), dev.getY(), dev.getZ(), 0, 35);
        LOADER.tick(1);
        var keys = LOADER.client().minecraft().options;
        keys.keyUse.setDown(true);
        keys.keyUse.setDown(false);
        LOADER.tick(2);
        assertNotNull(EntityPaint.of(pig), "the pig was not painted: " + LOADER.client().minecraft().player.receivedMessages());
        pig.discard();
        dev.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        dev.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
    }

    @Test
    void aBrushAimedAtABannerTheClientSeesPaintsItsClothAndTheClientsBannerHoldsThePaint() {
        ServerPlayer dev = LOADER.client().serverPlayer();
        // Its own spot with a stone floor from one block west to one east and three north to one
        // south.
        BlockPos at = new BlockPos(1000 + 40 * spot++, 64, 500), banner = at.offset(0, 0, -2);
        for (int dx = -1; dx <= 1; dx++) for (int dz = -3; dz <= 1; dz++) level().setBlockAndUpdate(at.offset(dx, -1, dz), Blocks.STONE.defaultBlockState());
        // Yaw 180 faces north toward the banner two blocks off, with pitch 15 tipping the view
        // down onto it.
        dev.teleportTo(level(), at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 180, 15);
        // A team banner item is placed on the floor block below the banner position, which puts
        // the banner there.
        ItemStack design = net.lorrotix.berksheeplesson.race.BannerDesign.fromColours(net.lorrotix.berksheeplesson.race.TeamPattern.of(DyeColor.RED, DyeColor.BLUE)).asItem();
        dev.setItemInHand(InteractionHand.MAIN_HAND, design);
        dev.gameMode.useItemOn(dev, level(), design, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(banner.below()), Direction.UP, banner.below(), false));
        dev.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PAINT_BRUSH.get()));
        dev.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.RED_DRAGON_PAINT.get()));
        LOADER.tick(1);
        var keys = LOADER.client().minecraft().options;
        keys.keyUse.setDown(true);
        keys.keyUse.setDown(false);
        LOADER.tick(2);
        // The server's banner must carry paint and so must the client's copy of it, showing the
        // change reached the client.
        assertNotNull(SurfacePaint.paintTag((BannerBlockEntity) level().getBlockEntity(banner)), "the stroke did not paint the banner");
        BannerBlockEntity seen = (BannerBlockEntity) LOADER.client().minecraft().level.getBlockEntity(banner);
        assertNotNull(SurfacePaint.paintTag(seen), "the client's banner has no paint");
        dev.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        dev.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
    }

    @Test
    @SuppressWarnings("unchecked")
    void aSplatOnStoneTheClientSeesOutlastsItsChecks() throws ReflectiveOperationException {
        ServerPlayer dev = LOADER.client().serverPlayer();
        BlockPos at = new BlockPos(1000 + 40 * spot++, 64, 500);
        // A row of stone under the player's side, from one block west of at to four east, for the
        // splat to land on.
        for (int dx = -1; dx <= 4; dx++) level().setBlockAndUpdate(at.east(dx), Blocks.STONE.defaultBlockState());
        dev.teleportTo(level(), at.getX() + 3.5, at.getY() + 1, at.getZ() + 0.5, 0, 0);
        LOADER.tick(1);
        // A splat burst just above the stone at at, in colour 0x12AB34, with no source entity.
        net.lorrotix.berksheeplesson.paint.bomb.PaintSplat.burst(level(), Vec3.atBottomCenterOf(at.above()), 0x12AB34, null);
        LOADER.tick(25); // the client's splats are checked every 10 ticks
        // The client's kept splats live in a private static list that is read through reflection.
        var kept = net.lorrotix.berksheeplesson.paint.bomb.client.SplatRenderer.class.getDeclaredField("SPLATS");
        kept.setAccessible(true);
        // After 25 ticks the client's splat on stone must still be in the list.
        assertTrue(((List<net.lorrotix.berksheeplesson.paint.bomb.BlockSplats.Splat>) kept.get(null)).stream().anyMatch(s -> s.pos().equals(at)),
                "the client dropped the splat on the stone");
        LOADER.stopServer();
        // After a restart the list must be empty, so the old server's splats are not sent again.
        LOADER.startServer();
        LOADER.tick(1);
        assertTrue(((List<net.lorrotix.berksheeplesson.paint.bomb.BlockSplats.Splat>) kept.get(null)).isEmpty(), "the stopped server's splats were sent again");
    }

    @Test
    void glowPaintSyncedToTheClientIsDrawnInAnEmissivePass() {
        ServerPlayer dev = dev();
        var yak = net.lorrotix.berksheeplesson.entity.ModEntities.YAK.get().create(level());
        yak.moveTo(dev.getX() + 3, dev.getY(), dev.getZ(), 0, 0);
        // One cell of glow is set before the yak is added, so its first sync to the client carries
        // the map.
        GlowMap glow = new GlowMap(16, 16);
        glow.set(5, 100);
        EntityGlow.holder(yak).setMap(glow);
        level().addFreshEntity(yak);
        LOADER.tick(1);
        var mc = LOADER.client().minecraft();
        var copy = mc.level.getEntity(yak.getId());
        assertNotNull(EntityGlow.of(copy), "the glow reached the client's copy");
        List<String> passes = new java.util.ArrayList<>();
        // A buffer source that records the name of each render type asked for and hands back a
        // vertex consumer that ignores all data.
        net.minecraft.client.renderer.MultiBufferSource record = type -> {
            passes.add(type.toString());
            return new com.mojang.blaze3d.vertex.VertexConsumer() {
                public com.mojang.blaze3d.vertex.VertexConsumer addVertex(float x, float y, float z) { return this; }
                public com.mojang.blaze3d.vertex.VertexConsumer setColor(int r, int g, int b, int a) { return this; }
                public com.mojang.blaze3d.vertex.VertexConsumer setUv(float u, float v) { return this; }
                public com.mojang.blaze3d.vertex.VertexConsumer setUv1(int u, int v) { return this; }
                public com.mojang.blaze3d.vertex.VertexConsumer setUv2(int u, int v) { return this; }
                public com.mojang.blaze3d.vertex.VertexConsumer setNormal(float x, float y, float z) { return this; }
            };
        };
        // Rendering the client's copy must ask for a render type under berksheepmod:glow/, the
        // emissive pass.
        mc.getEntityRenderDispatcher().render(copy, 0, 0, 0, 0, 0, new com.mojang.blaze3d.vertex.PoseStack(), record, 0xF000F0);
        assertTrue(passes.stream().anyMatch(t -> t.contains("berksheepmod:glow/")), passes.toString());
        yak.discard();
    }

    @Test
    void aPlateClickedOnAStandsHelmetTakesItsPaintAsAnArmourStencil() {
        ServerPlayer p = painter(ItemStack.EMPTY);
        ItemStack plate = stack(ModItems.PALETTE_PLATE);
        p.setItemInHand(InteractionHand.MAIN_HAND, plate);
        var stand = EntityType.ARMOR_STAND.create(level());
        stand.setPos(p.getX(), p.getY(), p.getZ() + 2);
        level().addFreshEntity(stand);
        ItemStack helmet = new ItemStack(Items.IRON_HELMET);
        PaintGrid grid = new PaintGrid(16, 16);
        grid.set(5, PaintGrid.colourOf(DyeColor.RED));
        // The helmet is painted directly, with cell 5 red, before going on the stand's head.
        SurfacePaint.write(helmet, grid);
        stand.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD, helmet);
        p.setYRot(0);
        // Yaw 0 and a slight upward pitch aim the click at the stand's head, which must hand the
        // helmet's paint to the plate as a stencil.
        p.setXRot(-5);
        assertTrue(p.interactOn(stand, InteractionHand.MAIN_HAND).consumesAction());
        assertTrue(net.lorrotix.berksheeplesson.Item.PalettePlateItem.isLoaded(plate), "the click on the stand's head took no stencil");
        assertEquals(PaintGrid.colourOf(DyeColor.RED), net.lorrotix.berksheeplesson.Item.PalettePlateItem.gridOf(plate).at(5));
    }

    static void use(ServerPlayer p, BlockPos at) {
        // Uses the main-hand item on the block's centre from its south face.
        p.gameMode.useItemOn(p, level(), p.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(at), Direction.SOUTH, at, false));
    }

    @Test
    void aPlateTakesStencilsFromABannerAShieldStandAndACanvasAndLaysThemOnTheirLikeOnly() {
        ServerPlayer p = painter(ItemStack.EMPTY);
        BlockPos at = p.blockPosition();
        int red = PaintGrid.colourOf(DyeColor.RED);
        PaintGrid grid = new PaintGrid(16, 16);
        grid.set(5, red);
        BlockPos banner = at.east(2), blankBanner = at.east(4), shield = at.relative(Direction.WEST, 2), canvas = at.relative(Direction.NORTH, 2), blankCanvas = at.relative(Direction.NORTH, 4);
        for (BlockPos b : List.of(banner, blankBanner)) level().setBlockAndUpdate(b, Blocks.WHITE_BANNER.defaultBlockState());
        SurfacePaint.write((BannerBlockEntity) level().getBlockEntity(banner), grid);
        ItemStack plate = stack(ModItems.PALETTE_PLATE);
        p.setItemInHand(InteractionHand.MAIN_HAND, plate);
        // The plate takes the banner's stencil, and used on a blank banner it lays that paint,
        // checked at cell 5.
        use(p, banner);
        assertEquals(SurfaceStencils.BANNER, SurfaceStencils.surfaceOf(plate));
        use(p, blankBanner);
        assertEquals(red, SurfacePaint.read(SurfacePaint.paintTag((BannerBlockEntity) level().getBlockEntity(blankBanner))).at(5), "the banner stencil was not laid");

        level().setBlockAndUpdate(shield, ModBlocks.SHIELD_STAND.get().defaultBlockState());
        ShieldStandBlockEntity stand = (ShieldStandBlockEntity) level().getBlockEntity(shield);
        stand.setShield(new ItemStack(Items.SHIELD));
        // The same plate used on a shield stand must not lay a banner stencil, so the shield stays
        // unpainted.
        use(p, shield);
        assertNull(SurfacePaint.paintTag(stand.shield()), "a banner stencil went onto a shield");
        p.setItemInHand(InteractionHand.MAIN_HAND, stack(ModItems.PALETTE_PLATE));
        ItemStack painted = stand.shield().copy();
        SurfacePaint.write(painted, grid);
        stand.setShield(painted);
        // A fresh plate on a painted shield takes a SHIELD stencil instead.
        use(p, shield);
        assertEquals(SurfaceStencils.SHIELD, SurfaceStencils.surfaceOf(p.getMainHandItem()));

        for (BlockPos c : List.of(canvas, blankCanvas)) level().setBlockAndUpdate(c, ModBlocks.CANVAS.get().defaultBlockState());
        ((CanvasBlockEntity) level().getBlockEntity(canvas)).setFace(Direction.SOUTH, grid.copy());
        p.setItemInHand(InteractionHand.MAIN_HAND, stack(ModItems.PALETTE_PLATE));
        // A fresh plate takes the canvas's south face and lays it on the blank canvas's south
        // face.
        use(p, canvas);
        use(p, blankCanvas);
        assertEquals(red, ((CanvasBlockEntity) level().getBlockEntity(blankCanvas)).face(Direction.SOUTH).at(5), "the canvas stencil was not laid");
    }

    // --- canvases keep their look as block entity data ---

    static ItemStack brokenCanvas(net.minecraft.core.BlockPos at, ItemStack... uses) {
        // Places a canvas, applies each given item to its north face, breaks it with an empty hand
        // and returns the first drop within a block; it throws if nothing dropped.
        level().setBlockAndUpdate(at, net.lorrotix.berksheeplesson.block.ModBlocks.CANVAS.get().defaultBlockState());
        ServerPlayer p = painter(ItemStack.EMPTY);
        for (ItemStack use : uses) {
            p.setItemInHand(InteractionHand.MAIN_HAND, use);
            level().getBlockState(at).useItemOn(use, level(), p, InteractionHand.MAIN_HAND,
                    new net.minecraft.world.phys.BlockHitResult(Vec3.atCenterOf(at), net.minecraft.core.Direction.NORTH, at, false));
        }
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        p.gameMode.destroyBlock(at);
        var drops = level().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, new net.minecraft.world.phys.AABB(at).inflate(1), e -> true);
        // Drops are discarded so they do not stay in the world; the stack is still read from the
        // list afterwards.
        drops.forEach(e -> e.discard());
        return drops.get(0).getItem();
    }

    @Test
    void aPaintedCanvasDropsWithItsLookCopiesOverAWaxedBlankAndPlacesPainted() {
        net.minecraft.core.BlockPos at = new net.minecraft.core.BlockPos(3000 + 40 * spot++, 90, 500);
        // A dragon scale block used on a canvas sets its skin; beeswax makes the second a waxed
        // blank.
        ItemStack painted = brokenCanvas(at, new ItemStack(net.lorrotix.berksheeplesson.block.ModBlocks.DRAGON_SCALE_BLOCK.get().asItem()));
        ItemStack waxedBlank = brokenCanvas(at.east(3), new ItemStack(ModItems.BEESWAX.get()));
        var recipe = new net.lorrotix.berksheeplesson.paint.canvas.CanvasCopyRecipe(net.minecraft.world.item.crafting.CraftingBookCategory.MISC);
        var grid = net.minecraft.world.item.crafting.CraftingInput.of(2, 1, List.of(painted, waxedBlank));
        assertTrue(recipe.matches(grid, level()));
        // The painted canvas and waxed blank make two copies of the painted one.
        ItemStack copies = recipe.assemble(grid, level().registryAccess());
        assertEquals(2, copies.getCount());

        net.minecraft.core.BlockPos again = at.offset(0, 0, 3);
        level().setBlockAndUpdate(again.below(), net.minecraft.world.level.block.Blocks.STONE.defaultBlockState());
        ServerPlayer p = painter(ItemStack.EMPTY);
        p.setItemInHand(InteractionHand.MAIN_HAND, copies);
        // A copy placed on stone must keep the dragon scale skin in its block entity.
        p.gameMode.useItemOn(p, level(), copies, InteractionHand.MAIN_HAND, new net.minecraft.world.phys.BlockHitResult(Vec3.atCenterOf(again.below()), net.minecraft.core.Direction.UP, again.below(), false));
        var canvas = (net.lorrotix.berksheeplesson.paint.canvas.CanvasBlockEntity) level().getBlockEntity(again);
        assertEquals(net.lorrotix.berksheeplesson.block.ModBlocks.DRAGON_SCALE_BLOCK.get(), canvas.look().skin().getBlock());
    }

    @Test
    void aPaintedBannerBrokenByAPlayerDropsWithItsPaintAndName() {
        ServerPlayer p = painter(ItemStack.EMPTY);
        net.minecraft.core.BlockPos floor = p.blockPosition().east(2).below(), at = floor.above();
        level().setBlockAndUpdate(floor, net.minecraft.world.level.block.Blocks.STONE.defaultBlockState());
        // A named white banner is placed on the stone floor two blocks east, then given a red cell
        // 5.
        ItemStack banner = new ItemStack(net.minecraft.core.registries.BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.withDefaultNamespace("white_banner")));
        banner.set(net.minecraft.core.component.DataComponents.CUSTOM_NAME, Component.literal("Reds"));
        p.setItemInHand(InteractionHand.MAIN_HAND, banner);
        p.gameMode.useItemOn(p, level(), banner, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false));
        int red = PaintGrid.colourOf(DyeColor.RED);
        PaintGrid grid = new PaintGrid(16, 16);
        grid.set(5, red);
        SurfacePaint.write((BannerBlockEntity) level().getBlockEntity(at), grid);
        // Broken by a player, the banner must drop with its paint and its name Reds.
        p.gameMode.destroyBlock(at);
        ItemStack drop = level().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, new net.minecraft.world.phys.AABB(at).inflate(1)).get(0).getItem();
        assertEquals(red, SurfacePaint.read(SurfacePaint.paintTag(drop)).at(5), "the paint was lost");
        assertEquals("Reds", drop.getHoverName().getString());
    }

    @Test
    void aPatternSavedUnderAnOddNameLoadsByThatName() {
        ServerPlayer dev = LOADER.client().serverPlayer();
        ItemStack plate = new ItemStack(ModItems.PALETTE_PLATE.get());
        net.lorrotix.berksheeplesson.Item.PalettePlateItem.load(plate, EntityType.SHEEP, new PaintGrid(16, 16));
        // The name holds a space and a mark, and must still save and load back by that same name.
        plate.set(net.minecraft.core.component.DataComponents.CUSTOM_NAME, Component.literal("My Cow!"));
        dev.setItemInHand(InteractionHand.MAIN_HAND, plate);
        LOADER.tick(1);
        assertEquals(1, LOADER.runCommand("/paintsave"));
        dev.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PALETTE_PLATE.get()));
        LOADER.tick(1);
        assertEquals(1, LOADER.runCommand("/paintload My Cow!"));
        dev.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }
}
