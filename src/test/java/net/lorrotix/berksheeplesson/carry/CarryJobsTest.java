/*
 * Drives the mod's carrying and painting features through a running server and client obtained
 * from ModFixture's loader. Covered are carry commands, picking up and handing over creatures,
 * mounts, throws, boulders, paint bombs, canvases and wall paintings. Every test shares that one
 * server, its overworld and the static counter `next`, so each test asks `fresh` for its own spot
 * to stay clear of the others. Tests that need the client's player go through `dev`, which first
 * undoes what earlier tests left on it. Key input reaches the server either by setting client key
 * bindings and ticking, or by sending CarryNetwork payloads through `press`. Results are read back
 * through CarryHandler, NetworkRegistry's outbox and each player's received messages.
 */
package net.lorrotix.berksheeplesson.carry;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.UUID;
import net.lorrotix.berksheeplesson.ModFixture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.horse.Mule;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.lorrotix.berksheeplesson.Item.ModItems;
import net.lorrotix.berksheeplesson.block.ModBlocks;
import io.netty.buffer.Unpooled;
import net.lorrotix.berksheeplesson.net.SimpleChannel;
import net.lorrotix.berksheeplesson.paint.EntityPaint;
import net.lorrotix.berksheeplesson.paint.bomb.BlockSplats;
import net.lorrotix.berksheeplesson.paint.bomb.PaintBombItem;
import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.lorrotix.berksheeplesson.paint.bomb.ThrownPaintBomb;
import net.lorrotix.berksheeplesson.paint.canvas.CanvasBlockEntity;
import net.lorrotix.berksheeplesson.paint.canvas.WallPainting;
import net.lorrotix.berksheeplesson.paint.canvas.PaintingStore;
import net.lorrotix.berksheeplesson.paint.PaintGrid;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import org.junit.jupiter.api.Test;

class CarryJobsTest {
    /**
     * Static and final, so every test runs against the same loader. Carry config entries, entities
     * and the client's player that one test changes are still there in the next test, because
     * nothing here resets them.
     */
    static final StandInLoader L = ModFixture.loader();
    /**
     * Bumped by `fresh` and read into each player's name. It only grows, so no two calls to
     * `fresh` return the same spot.
     */
    static int next = 0;

    static ServerLevel level() { return L.server().overworld(); }

    /**
     * Steps 40 blocks east per call: the first call gives (1040, 64, -3000), the second (1080, 64,
     * -3000). The gap keeps each test's entities outside the AABB searches of the others, which
     * reach at most 8 blocks plus a 22-block wall offset.
     */
    static BlockPos fresh() { next++; return new BlockPos(1000 + next * 40, 64, -3000); }

    static ServerPlayer player(BlockPos at) {
        // The name takes the current `next`, so players made in one test share a name. The random
        // UUID still keeps them apart as distinct players.
        ServerPlayer p = new ServerPlayer(L.server(), level(), new GameProfile(UUID.randomUUID(), "carrier" + next), ClientInformation.createDefault());
        // The position is set before the player is placed, so it joins the level already standing
        // on the block's bottom centre.
        p.setPos(Vec3.atBottomCenterOf(at));
        // Joins the player to the server's player list, so it can be tracked by others and can
        // receive chat and payloads that tests inspect.
        L.server().getPlayerList().placeNewPlayer(p);
        p.getInventory().clearContent(); // the mod hands a guide book on first login
        return p;
    }

    /**
     * Creates the entity in the overworld, centres it on the bottom of block `at` and adds it to
     * the level. The typed entity is returned so tests can call its own methods.
     */
    static <T extends net.minecraft.world.entity.Entity> T spawn(EntityType<T> type, BlockPos at) {
        T e = type.create(level());
        e.setPos(Vec3.atBottomCenterOf(at));
        level().addFreshEntity(e);
        return e;
    }

    /**
     * Returns the text of the newest console message, or "" when there is none. Tests call it
     * right after a command to read that command's reply.
     */
    static String console() {
        var m = L.server().consoleMessages();
        return m.isEmpty() ? "" : m.get(m.size() - 1).getString();
    }

    @Test
    void carryCommandsAddListRemove() {
        // A command's return value is its result count: 1 here means the entry was added, and 0
        // further down means it was refused.
        assertEquals(1, L.runCommand("berk carry add minecraft:fox"));
        assertTrue(CarryConfig.isCarryable(EntityType.FOX));
        // The key before "=2" already names the fox added above, so the whole entry is refused
        // rather than replacing the fox's value.
        assertEquals(0, L.runCommand("berk carry add minecraft:fox=2"), "duplicate key must be refused");
        assertEquals(0, L.runCommand("berk carry add minecraft:player"));
        assertEquals(0, L.runCommand("berk carry add minecraft:nosuchthing"));
        assertTrue(console().contains("minecraft:nosuchthing"));
        // The list command returns the number of entries it printed. That count is checked against
        // the size of the CARRYABLE config just below.
        int n = L.runCommand("berk carry list");
        assertTrue(console().contains("minecraft:fox"), console());
        assertEquals(CarryConfig.CARRYABLE.get().size(), n);
        assertEquals(1, L.runCommand("berk carry remove minecraft:fox"));
        assertFalse(CarryConfig.isCarryable(EntityType.FOX));
        // Removing an entry that is already gone reports 0, not an error.
        assertEquals(0, L.runCommand("berk carry remove minecraft:fox"));
        assertEquals(1, L.runCommand("berk mount add minecraft:bee"));
        assertNotNull(CarryConfig.mount(EntityType.getKey(EntityType.BEE)));
        assertEquals(1, L.runCommand("berk mount remove minecraft:bee"));
    }

    @Test
    void emptyHandPicksUpCarryable() {
        BlockPos at = fresh();
        ServerPlayer p = player(at);
        Chicken chicken = spawn(EntityType.CHICKEN, at.east());
        // An empty-handed click on a carryable chicken returns SUCCESS and makes it the player's
        // carry.
        assertEquals(InteractionResult.SUCCESS, p.interactOn(chicken, InteractionHand.MAIN_HAND));
        assertTrue(CarryHandler.isCarrying(p));
        assertEquals(chicken.getUUID(), CarryHandler.carriedBy(p));
        Cow cow = spawn(EntityType.COW, at.relative(Direction.WEST));
        // A second, empty player is used here, so a refused cow cannot be blamed on `p` already
        // holding the chicken.
        ServerPlayer q = player(at.relative(Direction.NORTH));
        // PASS means the carry code left the click alone, since cows are not carryable under the
        // config this test runs with.
        assertEquals(InteractionResult.PASS, q.interactOn(cow, InteractionHand.MAIN_HAND));
        assertFalse(CarryHandler.isCarrying(q));
    }

    @Test
    void aRiderHandsTheCarryToTheMuleTheConfigNames() {
        BlockPos at = fresh();
        ServerPlayer p = player(at);
        Chicken chicken = spawn(EntityType.CHICKEN, at.east());
        p.interactOn(chicken, InteractionHand.MAIN_HAND);
        Mule mule = spawn(EntityType.MULE, at.relative(Direction.WEST));
        // The chicken is carried, not held as an item, so the main hand is still empty and the
        // click mounts the mule.
        p.interactOn(mule, InteractionHand.MAIN_HAND);
        assertSame(mule, p.getVehicle(), "an empty hand mounts the mule");
        // Sneaking while riding turns the next click on the mount into a hand-over, instead of a
        // dismount or another mount attempt.
        p.setShiftKeyDown(true);
        assertEquals(InteractionResult.SUCCESS, p.interactOn(mule, InteractionHand.MAIN_HAND));
        assertFalse(CarryHandler.isCarrying(p));
        assertEquals(chicken.getUUID(), CarryHandler.carriedBy(mule));
        // Saving the mule to NBT and building a fresh mule from that tag proves the carry lives in
        // the mule's saved data. Runtime state alone would not survive the reload.
        net.minecraft.nbt.CompoundTag saved = new net.minecraft.nbt.CompoundTag();
        assertTrue(mule.save(saved));
        var reloaded = (Mule) EntityType.create(saved, level()).orElseThrow();
        assertEquals(chicken.getUUID(), CarryHandler.carriedBy(reloaded), "the mule still carries the chicken after a reload");
    }

    @Test
    void aPlayerBackFromTheEndKeepsTheCarry() {
        BlockPos at = fresh();
        ServerPlayer p = player(at);
        Chicken chicken = spawn(EntityType.CHICKEN, at.east());
        p.interactOn(chicken, InteractionHand.MAIN_HAND);
        // The `true` argument keeps everything, as when returning from the End. It builds a new
        // ServerPlayer, so the carry must be moved onto the new object rather than left on `p`.
        ServerPlayer back = L.server().getPlayerList().respawn(p, true, net.minecraft.world.entity.Entity.RemovalReason.CHANGED_DIMENSION);
        assertNotSame(p, back);
        assertEquals(chicken.getUUID(), CarryHandler.carriedBy(back));
    }

    @Test
    void aThrownChickenFliesClearOfItsCarrierAndLands() {
        BlockPos at = fresh();
        // Lays a stone floor 5 blocks wide (dx -2..2) and 23 long (dz -2..20) one block down, so
        // the thrown chicken has something to land on.
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 20; dz++) level().setBlockAndUpdate(at.offset(dx, -1, dz), Blocks.STONE.defaultBlockState());
        // The throw is driven by a client key binding, so only the client's own player can be used
        // here.
        ServerPlayer p = dev(at);
        Chicken chicken = spawn(EntityType.CHICKEN, at.east());
        p.interactOn(chicken, InteractionHand.MAIN_HAND);
        // Two ticks let the client learn of the carry before the key is pressed.
        L.tick(2);
        net.lorrotix.berksheeplesson.carry.client.CarryKeybinds.THROW.setDown(true);
        // Holding THROW for ten ticks builds tension. The HUD check below expects the number 10,
        // one per tick held.
        L.tick(10);
        var drawn = L.client().minecraft().renderBuffers().bufferSource().drawnText(); // the last frame's
        assertTrue(drawn.stream().anyMatch(c -> c.getString().equals("10")), "the held draw's tension is not on the HUD: " + drawn);
        net.lorrotix.berksheeplesson.carry.client.CarryKeybinds.THROW.setDown(false);
        // Releasing the key sends the throw, and two ticks let the server act on it.
        L.tick(2);
        assertFalse(CarryHandler.isCarrying(p));
        Vec3 landed = null; // where it first comes down: a chicken left to itself strolls about after
        // Watches for at most 40 ticks and stops at the first tick the chicken stands on ground.
        for (int t = 0; t < 40 && landed == null; t++) {
            L.tick(1);
            if (chicken.onGround()) landed = chicken.position();
        }
        assertNotNull(landed, "never came down on the floor: " + chicken.position());
        // Landing more than 2 blocks from the thrower shows the throw carried it clear, rather
        // than dropping it at the player's feet.
        assertTrue(landed.distanceTo(p.position()) > 2, "did not fly clear of the thrower: " + landed);
    }

    /** The client's player, cleared and put at {@code at}: it presses the carry keys, whose payloads the client sends. */
    static ServerPlayer dev(BlockPos at) {
        ServerPlayer dev = L.client().serverPlayer();
        level().setBlockAndUpdate(at.below(), Blocks.STONE.defaultBlockState()); // left here, it must not fall to its death
        // Dismounts in case an earlier test left this shared player riding a mule.
        dev.stopRiding();
        // The loop runs at most twice because a player holds at most two creatures, one per arm,
        // as the hand-over test further down shows.
        for (int i = 0; i < 2 && CarryHandler.isCarrying(dev); i++) CarryHandler.takeCarried(dev); // what an earlier test left in its arms
        dev.getInventory().clearContent();
        // Yaw and pitch are reset to 0, so the player faces +Z and level; tests that throw rely on
        // that heading.
        dev.teleportTo(level(), at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0.0F, 0.0F);
        return dev;
    }

    /**
     * Sends a payload as the client's player would, then ticks once so the server handles it
     * before the test goes on.
     */
    static void press(Object key) {
        CarryNetwork.CHANNEL.sendToServer(key);
        L.tick(1);
    }

    /**
     * A key's payload from the client of {@code p}, a player of its own that ticks (the shared client player may
     * have died in another area's test): the channel encodes it, the server's registered handler takes it.
     * The stand-in's one client also takes the echo, so its player's arms and hands are first emptied.
     */
    static void press(ServerPlayer p, Object key) {
        ServerPlayer dev = L.client().serverPlayer();
        // Empties the shared client player first. The echo of this payload also reaches it, and an
        // old carry there would change what happens.
        for (int i = 0; i < 2 && CarryHandler.isCarrying(dev); i++) CarryHandler.takeCarried(dev);
        dev.getInventory().clearContent();
        CarryNetwork.CHANNEL.sendToServer(key);
        // The newest outbox entry is the payload just sent. It is handed straight to the server as
        // a serverbound packet from `p`, with Runnable::run running the handler inline.
        var out = NetworkRegistry.outbox();
        NetworkRegistry.receive(out.get(out.size() - 1).payload(), net.minecraft.network.protocol.PacketFlow.SERVERBOUND, p, Runnable::run);
        // One tick lets anything the handler scheduled take effect.
        L.tick(1);
    }

    /**
     * Looks only at the newest message and compares its translation key. A plain-text message
     * gives false, and a player with no messages makes `get` throw, so something must have been
     * sent first.
     */
    static boolean told(ServerPlayer p, String key) {
        var last = p.receivedMessages().get(p.receivedMessages().size() - 1);
        return last.getContents() instanceof net.minecraft.network.chat.contents.TranslatableContents t && t.getKey().equals(key);
    }

    @Test
    void fromAnAirborneMountATapDropsTheCarryAndADiveBombsIt() {
        // Raised 60 blocks, so the rider is high in the air.
        BlockPos at = fresh().above(60);
        ServerPlayer dev = dev(at);
        Mule mule = spawn(EntityType.MULE, at);
        // Without gravity the mule stays where it was spawned, giving a steady airborne mount.
        mule.setNoGravity(true);
        dev.startRiding(mule);
        Chicken first = spawn(EntityType.CHICKEN, at.east()), second = spawn(EntityType.CHICKEN, at.east());
        // Puts the chicken in the rider's arms directly, skipping the click path tested elsewhere.
        assertTrue(CarryHandler.giveCarried(dev, first));
        // A press then release with an all-zero vector and no ticks of build-up between them
        // counts as a tap, and from an airborne mount that drops the carry.
        press(new CarryNetwork.ThrowKey(true, 0, 0, 0));
        press(new CarryNetwork.ThrowKey(false, 0, 0, 0));
        assertFalse(CarryHandler.isHeld(first));
        assertTrue(told(dev, "message.berksheepmod.dropped"), dev.receivedMessages().toString());
        assertTrue(CarryHandler.giveCarried(dev, second));
        press(new CarryNetwork.ThrowKey(true, 0, 0, 0));
        // This release carries the vector (0, -1.2, 0.2), which points steeply down. That turns
        // the second release into a dive-bomb that sends the chicken down faster than 0.5 per
        // tick.
        press(new CarryNetwork.ThrowKey(false, 0, -1.2, 0.2));
        assertFalse(CarryHandler.isHeld(second));
        assertTrue(told(dev, "message.berksheepmod.dive_bomb"), dev.receivedMessages().toString());
        assertTrue(second.getDeltaMovement().y < -0.5, "not bombed downwards: " + second.getDeltaMovement());
    }

    /** The test data pack tags the mule as a mount that catches in mid-air (the mod ships the tag empty, for other mods' flyers). */
    @Test
    void aRiderOnAFlyingMountCatchesAThrownChickenOntoItsSaddle() {
        BlockPos at = fresh().above(60);
        ServerPlayer rider = dev(at);
        Mule mule = spawn(EntityType.MULE, at);
        mule.setNoGravity(true);
        rider.startRiding(mule);
        // One tick lets the rider's client see its player riding, which it needs before it will
        // send the catch key.
        L.tick(1);
        // The thrower stands 4 blocks north, so a throw along +Z heads toward the mule.
        ServerPlayer thrower = player(at.relative(Direction.NORTH, 4));
        Chicken chicken = spawn(EntityType.CHICKEN, at.relative(Direction.NORTH, 4));
        assertTrue(CarryHandler.giveCarried(thrower, chicken));
        // Launches at 0.5 blocks per tick along +Z with a slight lift, so the 4-block gap takes
        // about 8 ticks.
        assertTrue(CarryHandler.launch(thrower, new Vec3(0, 0.1, 0.5)));
        net.lorrotix.berksheeplesson.carry.client.CarryKeybinds.CATCH.setDown(true); // the rider's client sends the catch key only while it sees its player ride
        net.lorrotix.berksheeplesson.carry.client.CarryKeybinds.CATCH.setDown(false);
        // Ticks through the full catch window, so the chicken gets its chance to reach the saddle.
        L.tick(MidAirCatch.WINDOW);
        assertEquals(chicken.getUUID(), CarryHandler.carriedBy(mule), "the chicken flew past: " + chicken.position());
        assertTrue(told(rider, "message.berksheepmod.caught_saddle"), rider.receivedMessages().toString());
        assertFalse(ThrownFall.inFlight(chicken), "a caught chicken is still in flight");
    }

    @Test
    void aRiderDoesNotCatchTheirOwnThrowStraightBack() {
        BlockPos at = fresh().above(60);
        // A separate player is used, so `press(rider, ...)` below can deliver the catch key as
        // this rider.
        ServerPlayer rider = player(at);
        Mule mule = spawn(EntityType.MULE, at);
        mule.setNoGravity(true);
        rider.startRiding(mule);
        Chicken chicken = spawn(EntityType.CHICKEN, at);
        assertTrue(CarryHandler.giveCarried(rider, chicken));
        // The chicken leaves from the rider's own spot and the catch key follows at once. Staying
        // free shows the catch ignores the rider's own throw.
        assertTrue(CarryHandler.launch(rider, new Vec3(0, 0.1, 0.3)));
        press(rider, new CarryNetwork.CatchKey());
        L.tick(MidAirCatch.WINDOW);
        assertFalse(CarryHandler.isHeld(chicken), "the rider caught their own throw");
    }

    @Test
    void aHeldBoulderSlowsItsHolderUnlessInTheFullBerkianSetAndTheThrowKeyHurlsIt() {
        BlockPos at = fresh();
        level().setBlockAndUpdate(at.below(), Blocks.STONE.defaultBlockState());
        ServerPlayer p = player(at);
        // The base speed is read before any boulder is held, and later checks compare against it.
        var speed = p.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED);
        double free = speed.getValue();
        // A stack of two leaves one in hand after a throw. That is what the count check below
        // relies on.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.BOULDER.get().asItem(), 2));
        p.setSprinting(true);
        L.tick(1);
        assertTrue(speed.getValue() < free, "a boulder in hand did not slow its holder");
        assertFalse(p.isSprinting(), "a boulder in hand let its holder sprint");
        // The throw is pressed, held for ten ticks, then released, just like a charged creature
        // throw.
        press(p, new CarryNetwork.ThrowKey(true, 0, 0, 0));
        L.tick(10);
        press(p, new CarryNetwork.ThrowKey(false, 0, 0, 0));
        assertEquals(1, p.getMainHandItem().getCount());
        var thrown = level().getEntitiesOfClass(net.lorrotix.berksheeplesson.entity.LaunchedBoulder.class, new AABB(at).inflate(8));
        assertEquals(1, thrown.size(), "no boulder was thrown");
        // `player` never sets a rotation, so this thrower faces +Z, and a forward hurl shows as
        // positive z motion.
        assertTrue(thrown.get(0).getDeltaMovement().z > 0.3, "not hurled the way its thrower looks: " + thrown.get(0).getDeltaMovement());
        // Removed so the creative boulder test's search does not pick up this boulder.
        thrown.get(0).discard();
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        L.tick(1);
        assertEquals(free, speed.getValue(), 1e-9, "the slow outlasted the boulder");
        // Three boar tusks with an iron piece in a 2x2 grid make a strengthened piece. Wearing all
        // four in their slots makes up the full set.
        for (var piece : List.of(Items.IRON_HELMET, Items.IRON_CHESTPLATE, Items.IRON_LEGGINGS, Items.IRON_BOOTS)) {
            var grid = net.minecraft.world.item.crafting.CraftingInput.of(2, 2, List.of(new ItemStack(ModItems.BOAR_TUSK.get()),
                    new ItemStack(ModItems.BOAR_TUSK.get()), new ItemStack(ModItems.BOAR_TUSK.get()), new ItemStack(piece)));
            var recipe = L.server().getRecipeManager().getRecipeFor(net.minecraft.world.item.crafting.RecipeType.CRAFTING, grid, level()).orElseThrow();
            p.setItemSlot(((net.minecraft.world.item.ArmorItem) piece).getEquipmentSlot(), recipe.value().assemble(grid, level().registryAccess()));
        }
        // A single boulder again, now held by a player in the full set.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.BOULDER.get().asItem()));
        p.setSprinting(true);
        L.tick(1);
        assertEquals(free, speed.getValue(), 1e-9, "a boulder slowed a holder in the full Berkian set");
        assertTrue(p.isSprinting(), "a boulder stopped a holder in the full Berkian set from sprinting");
    }

    @Test
    void theSwapKeyMovesTheCarryToTheOtherArm() {
        BlockPos at = fresh();
        ServerPlayer dev = dev(at);
        Chicken chicken = spawn(EntityType.CHICKEN, at.east());
        dev.interactOn(chicken, InteractionHand.MAIN_HAND);
        press(new CarryNetwork.SwapSlot());
        // The first swap announces the player's slot 1 and the second goes back to slot 0, so the
        // key moves between the two arms.
        assertTrue(told(dev, CarryOffsets.slot(EntityType.PLAYER, 1).translationKey()), dev.receivedMessages().toString());
        press(new CarryNetwork.SwapSlot());
        assertTrue(told(dev, CarryOffsets.slot(EntityType.PLAYER, 0).translationKey()));
        assertEquals(chicken.getUUID(), CarryHandler.carriedBy(dev));
    }

    @Test
    void everySlotTheSwapKeyNamesReadsAsWordsInTheClientsLanguage() {
        // Fetches the client first, since the names checked are the client's translations.
        L.client();
        // Gathers the default slot, every carrier's slots from the offsets table, and the mule's
        // slots, so every slot the swap key can name is checked.
        List<CarrySlot> slots = new java.util.ArrayList<>(List.of(CarrySlot.DEFAULT));
        CarryOffsets.table().values().forEach(carrier -> slots.addAll(carrier.slots()));
        slots.addAll(CarryOffsets.slots(EntityType.MULE));
        for (CarrySlot slot : slots) {
            String key = slot.translationKey();
            // A translatable component with no entry prints its own key, so matching text means
            // the slot has no translation.
            org.junit.jupiter.api.Assertions.assertNotEquals(key, net.minecraft.network.chat.Component.translatable(key).getString(), "shows raw");
        }
    }

    @Test
    void aMeleeHitStealsTheSheepAndOtherHurtBucksItOff() {
        BlockPos at = fresh();
        ServerPlayer p = player(at), thief = player(at.east(2));
        var sheep = spawn(net.lorrotix.berksheeplesson.entity.ModEntities.BERKIAN_SHEEP.get(), at.relative(Direction.NORTH));
        p.interactOn(sheep, InteractionHand.MAIN_HAND);
        // A mob-attack source that names `thief`, an empty-handed player, makes this a melee hit
        // by someone with a free arm.
        p.hurt(level().damageSources().mobAttack(thief), 1.0F);
        assertEquals(sheep.getUUID(), CarryHandler.carriedBy(thief), "the empty-handed attacker did not take the sheep");
        assertFalse(CarryHandler.isCarrying(p));
        // The robbed carrier is also slowed.
        assertTrue(p.hasEffect(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN));
        // Generic damage names no attacker, so nobody takes the sheep; the hurt carrier just drops
        // it.
        thief.hurt(level().damageSources().generic(), 1.0F);
        assertFalse(CarryHandler.isHeld(sheep), "a hurt carrier keeps hold");
    }

    @Test
    void aNewWatcherIsToldWhatACarrierHolds() {
        BlockPos at = fresh();
        ServerPlayer p = player(at);
        p.interactOn(spawn(EntityType.CHICKEN, at.east()), InteractionHand.MAIN_HAND);
        // Only entries added after this count are searched, so earlier tests' payloads cannot
        // satisfy the check.
        int sent = NetworkRegistry.outbox().size();
        ServerPlayer watcher = player(at.east(3)); // joins the level and starts tracking the carrier
        // The watcher must get a payload whose type path is "carry", sent to it and not only to
        // the carrier.
        assertTrue(NetworkRegistry.outbox().stream().skip(sent).anyMatch(x -> x.target() == watcher && x.payload().type().id().getPath().equals("carry")));
    }

    @Test
    void aHeldCreatureGoneFromTheServerIsLetGoOnTheClient() {
        BlockPos at = fresh();
        dev(at);
        var sheep = spawn(EntityType.SHEEP, at.east(2));
        L.tick(1);
        // The client asks to hold the sheep by its entity id. Two ticks let the server answer and
        // the client store the hold.
        net.lorrotix.berksheeplesson.paint.PaintNetwork.CHANNEL.sendToServer(new net.lorrotix.berksheeplesson.paint.PaintNetwork.Hold(sheep.getId()));
        L.tick(2);
        assertTrue(net.lorrotix.berksheeplesson.paint.client.ClientHold.isHeld(sheep.getId()), "the client was not told of the hold");
        sheep.discard(); // the server lets go of a creature it no longer has without telling anyone
        // Two ticks let the client see the sheep gone from its level and drop the hold.
        L.tick(2);
        assertFalse(net.lorrotix.berksheeplesson.paint.client.ClientHold.isHeld(sheep.getId()), "the client still holds a creature that left its level");
    }

    @Test
    void theClientsHoldsGoWithItsLevelWhenItsPlayerChangesDimension() {
        BlockPos at = fresh();
        ServerPlayer dev = dev(at);
        var sheep = spawn(EntityType.SHEEP, at.east(2));
        L.tick(1);
        net.lorrotix.berksheeplesson.paint.PaintNetwork.CHANNEL.sendToServer(new net.lorrotix.berksheeplesson.paint.PaintNetwork.Hold(sheep.getId()));
        L.tick(2);
        assertTrue(net.lorrotix.berksheeplesson.paint.client.ClientHold.isHeld(sheep.getId()), "the client was not told of the hold");
        // Sends the client's player into the mod's dimension, so its client level changes under
        // the stored hold.
        dev.teleportTo(L.server().getLevel(net.lorrotix.berksheeplesson.worldgen.ModDimensions.LEVEL), at.getX() + 0.5, 100, at.getZ() + 0.5, 0, 0);
        L.tick(1);
        assertFalse(net.lorrotix.berksheeplesson.paint.client.ClientHold.isHeld(sheep.getId()), "the hold outlived the client's level");
        // Brings the shared player back to the overworld for later tests, and the sheep is removed
        // so it does not linger.
        dev(at);
        sheep.discard();
    }

    @Test
    void rightClickBlockDropsCarry() {
        BlockPos at = fresh();
        level().setBlockAndUpdate(at.below(), Blocks.STONE.defaultBlockState());
        ServerPlayer p = player(at);
        Chicken chicken = spawn(EntityType.CHICKEN, at.east());
        assertTrue(CarryHandler.giveCarried(p, chicken));
        // The clicked block is two south and one down from the player. Clicking its top face
        // should set the chicken down on it.
        BlockPos clicked = at.relative(Direction.SOUTH, 2).below();
        // The main hand is empty, so the use reaches the drop code rather than an item.
        InteractionResult r = p.gameMode.useItemOn(p, level(), p.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(clicked), Direction.UP, clicked, false));
        assertEquals(InteractionResult.SUCCESS, r, "the click was not taken by the drop");
        assertFalse(CarryHandler.isCarrying(p));
        // With `at` at (x, y, z), `clicked` is (x, y-1, z+2), so the chicken ends at the bottom
        // centre of (x, y, z+2), standing on the clicked block.
        assertEquals(Vec3.atBottomCenterOf(clicked.above()), chicken.position());
    }

    @Test
    void paintBombIsThrownWithItsColour() {
        BlockPos at = fresh();
        ServerPlayer p = player(at);
        // Builds a stack of three bombs carrying that colour. One use should throw one bomb and
        // leave two.
        p.setItemInHand(InteractionHand.MAIN_HAND, PaintBombItem.of(ModItems.PAINT_BOMB.get(), 0x12AB34, 3));
        ModItems.PAINT_BOMB.get().use(level(), p, InteractionHand.MAIN_HAND);
        assertEquals(2, p.getMainHandItem().getCount());
        var bombs = level().getEntitiesOfClass(ThrownPaintBomb.class, new AABB(at).inflate(4));
        assertEquals(1, bombs.size());
        assertEquals(0x12AB34, PaintBombItem.colourOf(bombs.get(0).getItem()));
        // Motion above 1 block per tick shows the bomb was thrown, not just dropped.
        assertTrue(bombs.get(0).getDeltaMovement().length() > 1.0);
    }

    @Test
    void canvasWaxesThenRefusesSkin() {
        BlockPos at = fresh();
        level().setBlockAndUpdate(at, ModBlocks.CANVAS.get().defaultBlockState());
        ServerPlayer p = player(at.relative(Direction.NORTH, 2));
        ItemStack skin = new ItemStack(ModBlocks.DRAGON_SCALE_BLOCK.get().asItem());
        p.setItemInHand(InteractionHand.MAIN_HAND, skin);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(at), Direction.NORTH, at, false);
        // The dragon scale block sets the canvas's skin without being used up.
        level().getBlockState(at).useItemOn(skin, level(), p, InteractionHand.MAIN_HAND, hit);
        CanvasBlockEntity canvas = (CanvasBlockEntity) level().getBlockEntity(at);
        assertEquals(ModBlocks.DRAGON_SCALE_BLOCK.get(), canvas.look().skin().getBlock());
        assertEquals(1, skin.getCount(), "the skin block is not used up");
        ItemStack wax = new ItemStack(ModItems.BEESWAX.get(), 2);
        p.setItemInHand(InteractionHand.MAIN_HAND, wax);
        // The first wax glazes the canvas and uses one of the two.
        level().getBlockState(at).useItemOn(wax, level(), p, InteractionHand.MAIN_HAND, hit);
        assertTrue(canvas.waxed());
        assertEquals(1, wax.getCount());
        // A second wax on a canvas that is already waxed is refused, so the remaining one stays in
        // hand.
        level().getBlockState(at).useItemOn(wax, level(), p, InteractionHand.MAIN_HAND, hit);
        assertEquals(1, wax.getCount(), "a waxed canvas keeps the wax in hand");
    }

    @Test
    void wallCanvasHangsOnWall() {
        BlockPos wall = fresh();
        // Builds a stone wall 3 wide and 2 high east and up from `wall`.
        for (int x = 0; x < 3; x++) for (int y = 0; y < 2; y++)
            level().setBlockAndUpdate(wall.east(x).above(y), Blocks.STONE.defaultBlockState());
        ServerPlayer p = player(wall.relative(Direction.NORTH, 3));
        ItemStack item = new ItemStack(ModItems.WALL_CANVAS.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, item);
        // Clicking the wall's north face, the side facing the player, hangs the canvas.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(wall), Direction.NORTH, wall, false);
        p.gameMode.useItemOn(p, level(), item, InteractionHand.MAIN_HAND, hit);
        var hung = level().getEntitiesOfClass(WallPainting.class, new AABB(wall).inflate(6));
        assertEquals(1, hung.size());
        assertEquals(0, item.getCount());
        // A click on the same block's top face is not a wall, so this second canvas should not be
        // placed.
        BlockHitResult floor = new BlockHitResult(Vec3.atCenterOf(wall), Direction.UP, wall, false);
        ItemStack again = new ItemStack(ModItems.WALL_CANVAS.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, again);
        p.gameMode.useItemOn(p, level(), again, InteractionHand.MAIN_HAND, floor);
        assertEquals(1, again.getCount());
    }

    @Test
    void aCreativeHolderIsNotSlowedByABoulderAndKeepsTheOneThrown() {
        BlockPos at = fresh();
        level().setBlockAndUpdate(at.below(), Blocks.STONE.defaultBlockState());
        ServerPlayer p = player(at);
        // Switches the player to creative through the gamemode command, by name.
        L.runCommand("gamemode creative " + p.getGameProfile().getName());
        var speed = p.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED);
        double free = speed.getValue();
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.BOULDER.get().asItem()));
        L.tick(1);
        assertEquals(free, speed.getValue(), 1e-9, "a creative holder was slowed");
        // Press then release with no ticks between, a quick throw, which in creative must not use
        // up the boulder.
        press(p, new CarryNetwork.ThrowKey(true, 0, 0, 0));
        press(p, new CarryNetwork.ThrowKey(false, 0, 0, 0));
        assertEquals(1, p.getMainHandItem().getCount(), "a creative thrower lost the boulder");
        // Removes every thrown boulder near the spot, so none is left in the shared level.
        level().getEntitiesOfClass(net.lorrotix.berksheeplesson.entity.LaunchedBoulder.class, new AABB(at).inflate(8)).forEach(b -> b.discard());
    }

    /** A wall canvas hung by a player on the north face of a 3 x 2 stone wall at {@code wall}. */
    static WallPainting hang(BlockPos wall, ServerPlayer p) {
        // Builds the wall in the same way as the hanging test, so the canvas has room to hang.
        for (int x = 0; x < 3; x++) for (int y = 0; y < 2; y++) level().setBlockAndUpdate(wall.east(x).above(y), Blocks.STONE.defaultBlockState());
        ItemStack item = new ItemStack(ModItems.WALL_CANVAS.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, item);
        p.gameMode.useItemOn(p, level(), item, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(wall), Direction.NORTH, wall, false));
        // Returns the first painting within 6 blocks. Each caller passes a fresh spot, so that is
        // the one just hung.
        return level().getEntitiesOfClass(WallPainting.class, new AABB(wall).inflate(6)).get(0);
    }

    @Test
    void aPaintingWhoseWallIsBrokenFallsAndDropsItsCanvas() {
        BlockPos wall = fresh();
        ServerPlayer p = player(wall.relative(Direction.NORTH, 2));
        WallPainting painting = hang(wall, p);
        // Breaks all six wall blocks as the player would, leaving the painting on air.
        for (int x = 0; x < 3; x++) for (int y = 0; y < 2; y++) p.gameMode.destroyBlock(wall.east(x).above(y));
        // Waits 101 ticks, so the painting has over a hundred ticks to notice its wall is gone.
        L.tick(101);
        assertTrue(painting.isRemoved(), "the painting hangs on air");
        assertEquals(1, level().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, new AABB(wall).inflate(4), e -> e.getItem().is(ModItems.WALL_CANVAS.get())).size());
    }

    @Test
    void aGlazedPaintingDropsAsItselfAndHangsAgainWithItsPicture() {
        BlockPos wall = fresh();
        ServerPlayer p = player(wall.relative(Direction.NORTH, 2));
        WallPainting painting = hang(wall, p);
        // The picture is 16 pixels per block of the painting's width and height.
        PaintGrid grid = new PaintGrid(painting.wide() * 16, painting.high() * 16);
        grid.set(7, 0xFF12AB34);
        PaintingStore.set(L.server(), painting.picture(), grid);
        ItemStack wax = new ItemStack(ModItems.BEESWAX.get(), 2);
        p.setItemInHand(InteractionHand.MAIN_HAND, wax);
        // Waxing a painting goes through entity interaction and uses one of the two wax.
        assertTrue(p.interactOn(painting, InteractionHand.MAIN_HAND).consumesAction());
        assertTrue(painting.waxed());
        assertEquals(1, wax.getCount());
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // An empty-handed attack breaks the painting.
        p.attack(painting);
        assertTrue(painting.isRemoved(), "the painting was not broken");
        var drops = level().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, painting.getBoundingBox().inflate(2));
        assertEquals(1, drops.size());
        ItemStack glazed = drops.get(0).getItem();
        assertTrue(glazed.is(ModItems.GLAZED_PAINTING.get()), "a glazed painting dropped " + glazed);
        drops.get(0).discard();

        BlockPos other = wall.east(10);
        // A second 3x2 wall 10 blocks east, far enough that the first drop's search does not reach
        // it.
        for (int x = 0; x < 3; x++) for (int y = 0; y < 2; y++) level().setBlockAndUpdate(other.east(x).above(y), Blocks.STONE.defaultBlockState());
        p.setItemInHand(InteractionHand.MAIN_HAND, glazed);
        // The click goes on the wall's middle block. CONSUME shows the glazed item hung itself.
        assertEquals(InteractionResult.CONSUME, p.gameMode.useItemOn(p, level(), glazed, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(other.east()), Direction.NORTH, other.east(), false)));
        WallPainting again = level().getEntitiesOfClass(WallPainting.class, new AABB(other).inflate(4)).get(0);
        assertTrue(again.waxed());
        // The stored pixel at index 7 must survive the break and rehang under the new painting's
        // picture id.
        assertEquals(0xFF12AB34, PaintingStore.get(L.server(), again.picture()).at(7), "the picture was lost on the way");
    }

    @Test
    void aGlazedPaintingKeepsItsPlaceSizePictureAndGlazeThroughSaveAndLoad() {
        BlockPos wall = fresh();
        ServerPlayer p = player(wall.relative(Direction.NORTH, 2));
        WallPainting painting = hang(wall, p);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BEESWAX.get()));
        painting.interact(p, InteractionHand.MAIN_HAND);
        net.minecraft.nbt.CompoundTag saved = new net.minecraft.nbt.CompoundTag();
        assertTrue(painting.save(saved));
        painting.discard();
        var loaded = (WallPainting) EntityType.create(saved, level()).orElseThrow();
        // Picture id, size and glaze are compared in one list, so any mismatch shows all four
        // values.
        assertEquals(List.of(painting.picture(), painting.wide(), painting.high(), true), List.of(loaded.picture(), loaded.wide(), loaded.high(), loaded.waxed()));
        assertEquals(painting.getBoundingBox(), loaded.getBoundingBox(), "it came back elsewhere on the wall");
    }

    @Test
    void anUnglazedPaintingDropsABlankCanvasAndAGlazedItemNeedsAWallWithRoom() {
        BlockPos wall = fresh();
        ServerPlayer p = player(wall.relative(Direction.NORTH, 2));
        WallPainting painting = hang(wall, p);
        int picture = painting.picture();
        p.attack(painting);
        var drops = level().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, painting.getBoundingBox().inflate(2));
        assertTrue(drops.get(0).getItem().is(ModItems.WALL_CANVAS.get()), "an unglazed painting dropped " + drops.get(0).getItem());
        assertEquals(1, PaintingStore.get(L.server(), picture).width(), "the broken canvas's picture was kept, not blanked to a dot");

        // Makes a glazed item for the broken painting's picture, 3 wide and 2 high.
        ItemStack glazed = net.lorrotix.berksheeplesson.paint.canvas.GlazedPaintingItem.of(picture, 3, 2);
        p.setItemInHand(InteractionHand.MAIN_HAND, glazed);
        // The top face of a block is no wall, so hanging fails.
        assertEquals(InteractionResult.FAIL, p.gameMode.useItemOn(p, level(), glazed, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(wall), Direction.UP, wall, false)));
        BlockPos post = wall.east(20);
        // A lone stone post has a north face but no 3x2 wall around it, so it fails with a no-room
        // message.
        level().setBlockAndUpdate(post, Blocks.STONE.defaultBlockState());
        assertEquals(InteractionResult.FAIL, p.gameMode.useItemOn(p, level(), glazed, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(post), Direction.NORTH, post, false)));
        assertTrue(told(p, "message.berksheepmod.painting.no_room"), p.receivedMessages().toString());
        assertEquals(1, glazed.getCount(), "a glazed painting with no room to hang was used up");
    }

    @Test
    void aPlayerWhoComesToAPaintingIsSentItsPictureAndDrawsIt() {
        BlockPos wall = fresh();
        ServerPlayer dev = dev(wall.relative(Direction.NORTH, 5));
        // Moves the client's player to the mod's dimension, so it is not tracking the painting
        // while the picture is stored.
        dev.teleportTo(L.server().getLevel(net.lorrotix.berksheeplesson.worldgen.ModDimensions.LEVEL), dev.getX(), 100, dev.getZ(), 0, 0);
        WallPainting painting = hang(wall, player(wall.relative(Direction.NORTH, 2)));
        // The painting spans `wide` by `high` blocks at 16 pixels each, which sets the grid's
        // size.
        int w = painting.wide() * 16, h = painting.high() * 16;
        PaintGrid grid = new PaintGrid(w, h);
        grid.set(20, 0xFF12AB34);
        PaintingStore.set(L.server(), painting.picture(), grid);
        dev(wall.relative(Direction.NORTH, 5)); // back in the painting's level: the server starts tracking it for Dev
        L.tick(1);
        var drawn = (net.minecraft.client.renderer.texture.DynamicTexture) L.client().minecraft().getTextureManager()
                .getTexture(net.lorrotix.berksheeplesson.paint.canvas.client.ClientPaintings.texture(painting.picture(), w, h), null);
        // Pixel index 20 is read back at (20, 0), so indices run along row 0 first. 0xFF12AB34
        // comes back as 0xFF34AB12, with the outer two colour bytes swapped for the texture's ABGR
        // order.
        assertEquals(0xFF34AB12, drawn.getPixels().getPixelRGBA(20, 0), "the client's picture (ABGR) is not the stored one");
    }

    @Test
    void carrierTickHoldsAndDeathDrops() {
        BlockPos at = fresh();
        ServerPlayer p = player(at);
        Chicken chicken = spawn(EntityType.CHICKEN, at.relative(Direction.EAST, 5));
        assertTrue(CarryHandler.giveCarried(p, chicken));
        // Moves the carried chicken 8 blocks off. One tick should pull it back within 3 blocks of
        // its carrier.
        chicken.setPos(chicken.position().add(8, 0, 0));
        L.tick(1);
        assertTrue(chicken.distanceTo(p) < 3, "the carried is held at the carrier: " + chicken.position());
        // Killing the carrier must clear its carry.
        p.kill();
        assertFalse(CarryHandler.isCarrying(p));
    }

    @Test
    void aPlayerCarryingAHeavyCreatureLandsNoBlowWithTheAttackKeyAndAQuickSecondBlowHurtsLess() {
        BlockPos at = fresh();
        ServerPlayer dev = dev(at);
        // Stone under the pig keeps it from falling away before it is hit.
        level().setBlockAndUpdate(at.relative(Direction.SOUTH, 2).below(), Blocks.STONE.defaultBlockState());
        var pig = spawn(EntityType.PIG, at.relative(Direction.SOUTH, 2));
        Cow cow = spawn(EntityType.COW, at.east());
        assertTrue(CarryHandler.giveCarried(dev, cow));
        dev.setXRot(35); // at the pig before him
        L.tick(1);
        var keys = L.client().minecraft().options;
        float full = pig.getHealth();
        // Press and release in the same tick still counts as one click of the attack key.
        keys.keyAttack.setDown(true);
        keys.keyAttack.setDown(false);
        L.tick(2);
        assertEquals(full, pig.getHealth(), "a blow landed while carrying a cow");
        // Ends the carry and removes the cow, so the next blow is empty-handed.
        CarryHandler.takeCarried(dev);
        cow.discard();
        L.tick(1);
        keys.keyAttack.setDown(true);
        keys.keyAttack.setDown(false);
        L.tick(2);
        assertTrue(pig.getHealth() < full, "an empty-handed blow did not land");
        float first = full - pig.getHealth(), left = pig.getHealth();
        // This blow comes two ticks after the first, before the attack cooldown refills, so
        // vanilla scales its damage down.
        keys.keyAttack.setDown(true);
        keys.keyAttack.setDown(false);
        L.tick(2);
        float second = left - pig.getHealth();
        assertTrue(second > 0 && second < first, "a quick second blow hurt " + second + " of the first's " + first);
        pig.discard();
    }

    @Test
    void paintBombSplatsTheBlockACreatureAndACanvas() {
        BlockPos at = new BlockPos(60000, 64, 60000); // no player within asking distance of the sheep
        level().setBlockAndUpdate(at, Blocks.STONE.defaultBlockState());
        level().setBlockAndUpdate(at.east(), ModBlocks.CANVAS.get().defaultBlockState());
        var sheep = spawn(EntityType.SHEEP, at.above().relative(Direction.WEST));
        // The only player is 100 blocks north. It still gets the splat payload, which is decoded
        // below.
        ServerPlayer far = player(at.relative(Direction.NORTH, 100));
        int sent = NetworkRegistry.outbox().size();
        // The bomb starts 2.5 blocks above the stone's centre and falls 1 block per tick, so it
        // bursts within the 5 ticks run.
        ThrownPaintBomb bomb = new ThrownPaintBomb(level(), at.getX() + 0.5, at.getY() + 2.5, at.getZ() + 0.5);
        bomb.setItem(PaintBombItem.of(ModItems.PAINT_BOMB.get(), 0x12AB34, 1));
        bomb.setDeltaMovement(0, -1, 0);
        level().addFreshEntity(bomb);
        L.tick(5);
        assertTrue(bomb.isRemoved(), "the bomb bursts and is gone after hitting the block");
        assertNotNull(EntityPaint.of(sheep), "the sheep beside the burst was not painted");
        // Passes if any of the canvas's faces now holds a non-empty grid.
        assertTrue(java.util.Arrays.stream(Direction.values()).map(((CanvasBlockEntity) level().getBlockEntity(at.east()))::face)
                .anyMatch(g -> g != null && !g.isEmpty()), "the canvas was not painted");
        // Keeps the "paint" payloads sent to the far player after `sent`, decodes the first one's
        // raw bytes as a BlockSplats.Add and takes its splats.
        var splats = NetworkRegistry.outbox().stream().skip(sent).filter(x -> x.target() == far && x.payload().type().id().getPath().equals("paint")).map(x -> (SimpleChannel.Raw) x.payload())
                .map(raw -> new BlockSplats.Add(new FriendlyByteBuf(Unpooled.wrappedBuffer(raw.data())))).findFirst().orElseThrow().splats();
        // The stone's top face must carry a splat of the bomb's colour.
        assertTrue(splats.stream().anyMatch(x -> x.pos().equals(at) && x.face() == Direction.UP && x.rgb() == 0x12AB34), splats.toString());
    }

    @Test
    void aPaintBombBurstNearTheClientsPlayerSplatsAPigWhereTheClientTracesIt() {
        ServerPlayer dev = L.client().serverPlayer();
        // The shared player's position is saved, so it can be put back once the burst is over.
        Vec3 back = dev.position();
        BlockPos at = new BlockPos(61000, 64, 61000);
        level().setBlockAndUpdate(at, Blocks.STONE.defaultBlockState());
        // Stone below the spot 4 blocks north gives the client's player a floor while it watches
        // the burst.
        level().setBlockAndUpdate(at.relative(Direction.NORTH, 4).below(), Blocks.STONE.defaultBlockState());
        dev.moveTo(Vec3.atBottomCenterOf(at.relative(Direction.NORTH, 4)));
        var pig = spawn(EntityType.PIG, at.above().relative(Direction.WEST));
        L.tick(1);
        ThrownPaintBomb bomb = new ThrownPaintBomb(level(), at.getX() + 0.5, at.getY() + 2.5, at.getZ() + 0.5);
        bomb.setItem(PaintBombItem.of(ModItems.PAINT_BOMB.get(), 0x12AB34, 1));
        bomb.setDeltaMovement(0, -1, 0);
        level().addFreshEntity(bomb);
        L.tick(5); // well before the server would give up on the client's answer
        // Puts the shared player back where earlier tests left it.
        dev.moveTo(back);
        assertTrue(bomb.isRemoved());
        assertNotNull(EntityPaint.of(pig), "the client traced no splat on its pig");
    }

    @Test
    void aPaintBombSplatsAWallPaintingsPicture() {
        BlockPos wall = fresh();
        WallPainting painting = hang(wall, player(wall.relative(Direction.NORTH, 8)));
        // The bomb starts 2.5 blocks north of the painting and moves 1 block per tick toward +Z,
        // into its face.
        ThrownPaintBomb bomb = new ThrownPaintBomb(level(), painting.getX(), painting.getY(), painting.getZ() - 2.5);
        bomb.setItem(PaintBombItem.of(ModItems.PAINT_BOMB.get(), 0x12AB34, 1));
        bomb.setDeltaMovement(0, 0, 1);
        level().addFreshEntity(bomb);
        L.tick(5);
        assertTrue(bomb.isRemoved(), "the bomb did not burst on the painting");
        PaintGrid picture = PaintingStore.get(L.server(), painting.picture());
        // Any non-zero pixel anywhere in the picture counts as splatted.
        assertTrue(java.util.stream.IntStream.range(0, picture.width() * picture.height()).anyMatch(i -> picture.at(i) != 0), "the picture was not splatted");
    }

    @Test
    void aSecondLightCarryTakesTheOtherArmASneakClickHandsOverAndLogoutDrops() {
        BlockPos at = fresh();
        ServerPlayer p = player(at), q = player(at.east(2));
        var hen = spawn(net.lorrotix.berksheeplesson.entity.ModEntities.BERKIAN_CHICKEN.get(), at.relative(Direction.NORTH));
        var other = spawn(net.lorrotix.berksheeplesson.entity.ModEntities.BERKIAN_CHICKEN.get(), at.relative(Direction.SOUTH));
        // The interact event is posted directly. A cancelled event means the carry code handled
        // the click.
        assertTrue(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, hen)).isCanceled());
        // The second hen goes to the other arm. carriedBy still reports the first, while isHeld
        // shows the second is held too.
        assertTrue(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, other)).isCanceled(), "a player has two arms");
        assertEquals(hen.getUUID(), CarryHandler.carriedBy(p));
        assertTrue(CarryHandler.isHeld(other));
        p.setShiftKeyDown(true);
        // A sneak-click on another player hands over the first carry, the hen.
        assertTrue(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, q)).isCanceled());
        p.setShiftKeyDown(false);
        assertEquals(hen.getUUID(), CarryHandler.carriedBy(q), "the hand-over gives the carry to the other player");
        // Removing `q` from the player list is a logout, and it must drop the hen it was given.
        L.server().getPlayerList().remove(q);
        assertFalse(CarryHandler.isHeld(hen), "a carrier who logs out drops what they hold");
    }

    @Test
    void anotherCarriersCarryIsNotTakenByAClickAndTheSecondStepsUpWhenTheFirstDies() {
        BlockPos at = fresh();
        ServerPlayer p = player(at), q = player(at.east(2));
        var hen = spawn(net.lorrotix.berksheeplesson.entity.ModEntities.BERKIAN_CHICKEN.get(), at.relative(Direction.NORTH));
        var other = spawn(net.lorrotix.berksheeplesson.entity.ModEntities.BERKIAN_CHICKEN.get(), at.relative(Direction.SOUTH));
        p.interactOn(hen, InteractionHand.MAIN_HAND);
        p.interactOn(other, InteractionHand.MAIN_HAND);
        // `q` clicks a hen already held in `p`'s second arm. A plain click must not take it.
        q.interactOn(other, InteractionHand.MAIN_HAND);
        assertFalse(CarryHandler.isCarrying(q), "a plain click took another carrier's hen");
        // With the first hen dead, one tick lets the second move up into `p`'s first carry.
        hen.kill();
        L.tick(1);
        assertEquals(other.getUUID(), CarryHandler.carriedBy(p), "the second carry was not moved up");
    }

    @Test
    void pickingUpASheepAwardsShepherdsShoulder() {
        BlockPos at = fresh();
        ServerPlayer p = player(at);
        var sheep = spawn(EntityType.SHEEP, at.east());
        // A vanilla sheep is picked up through the tag, so no config entry is needed.
        assertTrue(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, sheep)).isCanceled(), "sheep are carryable by the tag");
        var shoulder = L.server().getAdvancements().get(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("berksheepmod", "shepherds_shoulder"));
        assertTrue(p.getAdvancements().isDone(shoulder));
    }

    @Test
    void aZombieStealsABerkianSheepByMeleeAndFleesWithIt() {
        BlockPos at = fresh();
        ServerPlayer p = player(at);
        var sheep = spawn(net.lorrotix.berksheeplesson.entity.ModEntities.BERKIAN_SHEEP.get(), at.east());
        assertTrue(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, sheep)).isCanceled());
        var zombie = spawn(EntityType.ZOMBIE, at.relative(Direction.WEST));
        // Spawning gives the zombie the flee goal, before it has carried anything.
        assertTrue(zombie.goalSelector.getAvailableGoals().stream().anyMatch(w -> w.getGoal() instanceof net.lorrotix.berksheeplesson.carry.ai.FleeWhileCarryingGoal),
                "a thief runs while it carries");
        // A mob-attack source naming the zombie is a melee hit, so the zombie takes the sheep from
        // the player.
        p.hurt(level().damageSources().mobAttack(zombie), 1.0F);
        assertEquals(sheep.getUUID(), CarryHandler.carriedBy(zombie), "a zombie's melee hit takes the sheep");
        assertFalse(CarryHandler.isCarrying(p));
    }

    @Test
    void aHoveredStrengthenedInsulatedPieceShowsInsulationThenStrengthUnderItsName() {
        ItemStack wool = new ItemStack(ModItems.YAK_WOOL.get());
        // Three tusks and an iron helmet give a strengthened helmet, which then goes into a second
        // recipe with three yak wool.
        var grid = net.minecraft.world.item.crafting.CraftingInput.of(2, 2, List.of(new ItemStack(ModItems.BOAR_TUSK.get()), new ItemStack(ModItems.BOAR_TUSK.get()),
                new ItemStack(ModItems.BOAR_TUSK.get()), new ItemStack(net.minecraft.world.item.Items.IRON_HELMET)));
        ItemStack strong = L.server().getRecipeManager().getRecipeFor(net.minecraft.world.item.crafting.RecipeType.CRAFTING, grid, level()).orElseThrow().value().assemble(grid, level().registryAccess());
        var warm = net.minecraft.world.item.crafting.CraftingInput.of(2, 2, List.of(strong, wool.copy(), wool.copy(), wool.copy()));
        ItemStack both = L.server().getRecipeManager().getRecipeFor(net.minecraft.world.item.crafting.RecipeType.CRAFTING, warm, level()).orElseThrow().value().assemble(warm, level().registryAccess());
        var mc = L.client().minecraft();
        // Each tooltip line becomes its translation key, or its plain text when it is not
        // translatable.
        List<String> keys = both.getTooltipLines(net.minecraft.world.item.Item.TooltipContext.of(mc.level), mc.player, net.minecraft.world.item.TooltipFlag.NORMAL).stream()
                .map(c -> c.getContents() instanceof net.minecraft.network.chat.contents.TranslatableContents t ? t.getKey() : c.getString()).toList();
        // The first three lines must be the helmet's name, then insulation, then strength.
        assertEquals(List.of("item.minecraft.iron_helmet", "tooltip.berksheepmod.viking_insulation", "tooltip.berksheepmod.berkian_strength"), keys.subList(0, 3));
    }
}
