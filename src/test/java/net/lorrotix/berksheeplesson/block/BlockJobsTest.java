/*
 * JUnit tests that drive the mod's blocks inside the shared server overworld from ModFixture. Each
 * test takes a fresh spot() with its own stone floor, 40 blocks apart along x, so that blocks,
 * drops and entities from different tests do not meet. Interactions take one of two paths. use()
 * calls the block state's useItemOn directly. click() and the item-use calls go through
 * ServerPlayerGameMode, which also covers item placement. Players are either bare server players
 * from player(), joined() players on the player list (as menus need), or the client's own player.
 * That last one is driven by pressing key mappings and ticking the loader, for behaviour that only
 * the client's input path sets off.
 */
package net.lorrotix.berksheeplesson.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.UUID;
import net.lorrotix.berksheeplesson.Item.ModItems;
import net.lorrotix.berksheeplesson.ModFixture;
import net.lorrotix.berksheeplesson.block.entity.BlowholeBlockEntity;
import net.lorrotix.berksheeplesson.block.entity.PotionBombBlockEntity;
import net.lorrotix.berksheeplesson.block.entity.SheepBucketBlockEntity;
import net.lorrotix.berksheeplesson.carry.CarryHandler;
import net.lorrotix.berksheeplesson.race.ScaleTrigger;
import net.lorrotix.berksheeplesson.race.SignalSetting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.lorrotix.berksheeplesson.block.entity.SheepLauncherBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * Tests share one world, so a test that leaves entities or blocks behind can reach another;
 * several tests discard their mobs or restore weather and time for that reason.
 */
class BlockJobsTest {
    /**
     * Counter behind spot(); its value only grows, so spots are never reused within a run.
     */
    static int next = 0;
    static final Item AXE = Items.IRON_AXE, SHEARS = Items.SHEARS;

    /** A fresh spot per test, far from the others, on a stone floor. */
    static BlockPos spot() {
        // Post-increment gives x 1000 for the first spot, 1040 for the second, 1080 for the third,
        // all at y 100 and z 1000.
        BlockPos pos = new BlockPos(1000 + 40 * next++, 100, 1000);
        // Lays a 7 by 7 stone floor one block below the spot, reaching 3 blocks each way, well
        // inside the 40-block spacing. Flag 3 both updates neighbours and sends the change to
        // clients.
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) level().setBlock(pos.offset(x, -1, z), Blocks.STONE.defaultBlockState(), 3);
        return pos;
    }

    static ServerLevel level() {
        return ModFixture.loader().server().overworld();
    }

    /**
     * Builds a server player that is neither added to the level nor to the player list. He stands
     * centred on x, two blocks south of the block's centre, holding held.
     */
    static ServerPlayer player(BlockPos at, ItemStack held) {
        ServerPlayer p = new ServerPlayer(ModFixture.loader().server(), level(), new GameProfile(UUID.randomUUID(), "tester"), ClientInformation.createDefault());
        p.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 2.5);
        p.setItemInHand(InteractionHand.MAIN_HAND, held);
        return p;
    }

    /**
     * Aims at the block's centre and reports the top face as hit, as a click from above would.
     */
    static BlockHitResult hit(BlockPos pos) {
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }

    /**
     * Goes straight to the block's own item handler, so there is no fallback to an empty-hand use
     * and no placement of the held item; the result is the block's ItemInteractionResult.
     */
    static ItemInteractionResult use(BlockPos pos, ServerPlayer p) {
        BlockState state = level().getBlockState(pos);
        return state.useItemOn(p.getMainHandItem(), level(), p, InteractionHand.MAIN_HAND, hit(pos));
    }

    /**
     * Returns the state read back from the level, which is the one the block actually holds after
     * setBlock.
     */
    static BlockState place(BlockPos pos, Block block) {
        level().setBlock(pos, block.defaultBlockState(), 3);
        return level().getBlockState(pos);
    }

    @Test
    void ripeSnowberryBushGivesSnowberriesAndStartsOver() {
        BlockPos pos = spot();
        // Age 3 is the bush's highest age, the only ripe one.
        level().setBlock(pos, ModBlocks.SNOWBERRY_BUSH.get().defaultBlockState().setValue(SweetBerryBushBlock.AGE, 3), 3);
        ServerPlayer p = player(pos, ItemStack.EMPTY);
        use(pos, p);
        var picked = level().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, new AABB(pos).inflate(2));
        int berries = picked.stream().filter(e -> e.getItem().is(ModItems.SNOWBERRIES.get())).mapToInt(e -> e.getItem().getCount()).sum();
        // A ripe bush gives two or three berries, so the count is checked as a range rather than
        // an exact value.
        assertTrue(berries >= 2 && berries <= 3, berries + " snowberries from a ripe bush");
        assertTrue(picked.stream().allMatch(e -> e.getItem().is(ModItems.SNOWBERRIES.get())), "something else dropped");
        // Picking takes the bush back to age 1 rather than 0.
        assertEquals(1, level().getBlockState(pos).getValue(SweetBerryBushBlock.AGE));
        use(pos, p);
        // At age 1 the bush gives nothing, so the number of item entities in the box must not
        // change.
        assertEquals(picked.size(), level().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, new AABB(pos).inflate(2)).size(), "an unripe bush gave berries");
    }

    /**
     * A redstone block powers whatever touches it, so placing one next to a block is a signal and
     * removing it ends the signal.
     */
    static final Block POWER = Blocks.REDSTONE_BLOCK;

    @Test
    void sheepLauncherLoadsWindsFiresOnARisingEdgeUnloadsAndDropsItsCargo() {
        BlockPos pos = spot();
        level().setBlockAndUpdate(pos, ModBlocks.SHEEP_LAUNCHER.get().defaultBlockState());
        SheepLauncherBlockEntity be = (SheepLauncherBlockEntity) level().getBlockEntity(pos);
        ServerPlayer p = player(pos, ItemStack.EMPTY);
        // The player joins the player list before picking up the sheep, as the carry round-trip
        // here goes through the server.
        ModFixture.loader().server().getPlayerList().placeNewPlayer(p);
        p.getInventory().clearContent();
        var sheep = net.lorrotix.berksheeplesson.entity.ModEntities.BERKIAN_SHEEP.get().create(level());
        sheep.setPos(Vec3.atBottomCenterOf(pos.east(2)));
        level().addFreshEntity(sheep);
        // An empty-handed interaction with the sheep picks it up, and the following use on the
        // launcher loads it from the player's arms.
        p.interactOn(sheep, InteractionHand.MAIN_HAND);
        use(pos, p);
        assertTrue(be.isLoaded(), "the carried sheep was not loaded");
        // A hit on the north face at height 0.6 is taken as a crank turn, not a load.
        BlockHitResult crank = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 0.6, pos.getZ()), Direction.NORTH, pos, false);
        // Three empty-handed turns; each goes to the block with the crank hit and not the top-face
        // hit that use() sends.
        for (int i = 0; i < 3; i++) level().getBlockState(pos).useItemOn(ItemStack.EMPTY, level(), p, InteractionHand.MAIN_HAND, crank);
        assertTrue(be.tension() > 0, "the crank did not wind");
        // Power appearing above the launcher is a rising edge, which fires at once, so the
        // assertions follow without ticking.
        level().setBlockAndUpdate(pos.above(), POWER.defaultBlockState());
        assertFalse(be.isLoaded(), "a rising edge did not fire");
        assertTrue(sheep.getDeltaMovement().length() > 0.5, "the sheep was not launched: " + sheep.getDeltaMovement());
        // Firing spends all tension.
        assertEquals(0, be.tension());

        // Clearing the power lets the next signal count as a new edge; the reload that follows
        // fires nothing.
        level().removeBlock(pos.above(), false);
        p.interactOn(sheep, InteractionHand.MAIN_HAND);
        use(pos, p);
        // A sneaking use takes the loaded sheep back out into the player's arms.
        p.setShiftKeyDown(true);
        use(pos, p);
        assertEquals(sheep.getUUID(), CarryHandler.carriedBy(p), "sneak-use did not unload into the arms");
        p.setShiftKeyDown(false);
        // A plain use loads the sheep again, so the block break below has a sheep to let go of.
        use(pos, p);
        level().removeBlock(pos, false);
        assertFalse(CarryHandler.isHeld(sheep), "breaking the launcher kept the sheep");
        level().setBlockAndUpdate(pos, ModBlocks.SHEEP_LAUNCHER.get().defaultBlockState());
        // TNT in hand is loaded as the launcher's round; breaking the launcher must drop it within
        // two blocks.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.TNT));
        use(pos, p);
        level().removeBlock(pos, false);
        assertTrue(level().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, new AABB(pos).inflate(2)).stream().anyMatch(e -> e.getItem().is(Items.TNT)), "the round was lost");
    }

    @Test
    void anAxeClickStripsAFrozenLogKeepingAxisAndWears() {
        BlockPos pos = spot();
        place(pos, ModBlocks.FROZEN_LOG.get());
        // Axis X is set on purpose, so the stripped log's axis is not just the default.
        level().setBlock(pos, level().getBlockState(pos).setValue(FrozenWood.Log.AXIS, Direction.Axis.X), 3);
        ServerPlayer p = player(pos, new ItemStack(AXE));
        // Goes through click(), because the strip is checked as the game's full item-on-block
        // path.
        assertEquals(InteractionResult.CONSUME, click(pos, p));
        BlockState now = level().getBlockState(pos);
        assertTrue(now.is(ModBlocks.STRIPPED_FROZEN_LOG.get()), now.toString());
        assertEquals(Direction.Axis.X, now.getValue(FrozenWood.Log.AXIS));
        // One strip costs the axe one point of durability.
        assertEquals(1, p.getMainHandItem().getDamageValue(), "the axe did not wear");
    }

    @Test
    void shearingAlgaeVineStopsTheWholeRun() {
        BlockPos pos = spot();
        Block vine = ModBlocks.ALGAE_COATED_VINE.get();
        // A three-high column plus a vine diagonally up and east of its top, which the shear must
        // still reach; the vine three east is unconnected to the run.
        for (int y = 0; y < 3; y++) place(pos.above(y), vine);
        place(pos.above(3).east(), vine);
        place(pos.east(3), vine);
        ServerPlayer p = player(pos, new ItemStack(SHEARS));
        assertEquals(ItemInteractionResult.CONSUME, use(pos, p));
        for (BlockPos at : new BlockPos[] {pos, pos.above(2), pos.above(3).east()}) assertTrue(level().getBlockState(at).getValue(AlgaeVineBlock.SHEARED), at.toString());
        assertFalse(level().getBlockState(pos.east(3)).getValue(AlgaeVineBlock.SHEARED));
        // A sheared vine no longer takes random ticks, so it stops growing.
        assertFalse(level().getBlockState(pos).isRandomlyTicking());
        // A sheared vine no longer reacts to shears.
        assertEquals(ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION, use(pos, p));
    }

    @Test
    void flameBallBurnsWhatStepsOnIt() {
        BlockPos pos = spot();
        // The returned state is not used; place() is called for its side effect.
        BlockState state = place(pos, ModBlocks.FLAME_BALL.get());
        ServerPlayer p = player(pos.above(), ItemStack.EMPTY);
        float health = p.getHealth();
        // Puts the player 0.2 above the top of the block cell above the ball. Moving down 0.5 runs
        // Entity.move's contact handling with the ball, which setPos alone does not.
        p.setPos(Vec3.atBottomCenterOf(pos.above()).add(0, 0.2, 0));
        p.move(MoverType.SELF, new Vec3(0, -0.5, 0));
        assertTrue(p.getHealth() < health);
        assertTrue(p.isOnFire());
    }

    @Test
    void dragonSignalTakesPaintAndRemover() {
        BlockPos pos = spot();
        place(pos, ModBlocks.DRAGON_SIGNAL.get());
        // Two paints in hand, so both the spend and the free repeat can be counted.
        ServerPlayer p = player(pos, new ItemStack(ModItems.RED_DRAGON_PAINT.get(), 2));
        use(pos, p);
        assertEquals(SignalSetting.of(DyeColor.RED), level().getBlockState(pos).getValue(DragonSignalBlock.SETTING));
        // Painting a new colour uses one paint.
        assertEquals(1, p.getMainHandItem().getCount());
        use(pos, p);
        assertEquals(1, p.getMainHandItem().getCount(), "the same colour again costs nothing");
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.DRAGON_PAINT_REMOVER.get()));
        use(pos, p);
        assertTrue(level().getBlockState(pos).getValue(DragonSignalBlock.SETTING).isDisabled());
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Cleared first, so the count below holds only what the empty-hand use sent.
        p.receivedMessages().clear();
        use(pos, p);
        // An empty-hand use on the signal sends exactly one message.
        assertEquals(1, p.receivedMessages().size());
    }

    @Test
    void copperHornWaxesAndScrapes() {
        BlockPos pos = spot();
        BlockState state = place(pos, ModBlocks.DRAGON_HORN.get());
        // WEATHERED is set so the axe's second use has a stage to scrape down from.
        level().setBlock(pos, state.setValue(CopperDragonHornBlock.OXIDATION, CopperDragonHornBlock.Oxidation.WEATHERED), 3);
        ServerPlayer p = player(pos, new ItemStack(Items.HONEYCOMB, 2));
        use(pos, p);
        assertTrue(level().getBlockState(pos).getValue(CopperDragonHornBlock.WAXED));
        assertEquals(1, p.getMainHandItem().getCount());
        // Waxing stops random ticks, which stops further oxidation.
        assertFalse(level().getBlockState(pos).isRandomlyTicking());
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AXE));
        // The first axe use only takes the wax off; oxidation stays WEATHERED until the second use
        // scrapes it to EXPOSED.
        use(pos, p);
        assertFalse(level().getBlockState(pos).getValue(CopperDragonHornBlock.WAXED));
        assertEquals(CopperDragonHornBlock.Oxidation.WEATHERED, level().getBlockState(pos).getValue(CopperDragonHornBlock.OXIDATION));
        use(pos, p);
        assertEquals(CopperDragonHornBlock.Oxidation.EXPOSED, level().getBlockState(pos).getValue(CopperDragonHornBlock.OXIDATION));
    }

    @Test
    void potionBombCyclesTriggerThenBurstsWhenArmed() {
        BlockPos pos = spot();
        BlockState state = place(pos, ModBlocks.POTION_BOMB.get());
        ServerPlayer p = player(pos, ItemStack.EMPTY);
        // Called by hand, since setBlock does not call setPlacedBy; this gives the bomb a splash
        // potion to burst with.
        state.getBlock().setPlacedBy(level(), pos, state, p, new ItemStack(Items.SPLASH_POTION));
        PotionBombBlockEntity bomb = (PotionBombBlockEntity) level().getBlockEntity(pos);
        ScaleTrigger before = bomb.trigger();
        // An empty-hand use cycles the trigger to before.next() rather than bursting.
        assertEquals(ItemInteractionResult.CONSUME, use(pos, p));
        assertEquals(before.next(), bomb.trigger());
        // ANYONE lets the bare test player set the bomb off.
        bomb.setTrigger(ScaleTrigger.ANYONE);
        p.setPos(Vec3.atBottomCenterOf(pos));
        // A zero move still runs contact handling for the block the player stands in.
        p.move(MoverType.SELF, Vec3.ZERO);
        assertTrue(level().getBlockState(pos).is(ModBlocks.POTION_BOMB.get()), "not armed yet");
        // The bomb ignores contact until ARMING_TICKS have passed since placing.
        ModFixture.loader().tick(PotionBombBlockEntity.ARMING_TICKS);
        p.move(MoverType.SELF, Vec3.ZERO);
        assertTrue(level().getBlockState(pos).isAir());
        // The burst removes the block and spawns one thrown potion tagged as coming from a potion
        // bomb.
        assertEquals(1, level().getEntitiesOfClass(ThrownPotion.class, new AABB(pos).inflate(2), t -> t.getTags().contains("berksheepmod_potion_bomb")).size());
    }

    @Test
    void shieldStandHoldsOneShield() {
        BlockPos pos = spot();
        place(pos, ModBlocks.SHIELD_STAND.get());
        ServerPlayer p = player(pos, new ItemStack(Items.SHIELD));
        // The first use takes the shield from the hand, and the comparator reads 15 while it is
        // held; the second use returns it, reading 0.
        use(pos, p);
        assertTrue(p.getMainHandItem().isEmpty());
        assertEquals(15, level().getBlockState(pos).getAnalogOutputSignal(level(), pos));
        use(pos, p);
        assertTrue(p.getMainHandItem().is(Items.SHIELD));
        assertEquals(0, level().getBlockState(pos).getAnalogOutputSignal(level(), pos));
    }

    @Test
    void waterBucketSpreadsMistAndEmpties() {
        // Three above the floor, so the mist has air around it to spread into.
        BlockPos pos = spot().above(3);
        place(pos, ModBlocks.AIR_TRACK.get());
        ServerPlayer p = player(pos, new ItemStack(Items.WATER_BUCKET));
        assertEquals(ItemInteractionResult.CONSUME, use(pos, p));
        assertTrue(p.getMainHandItem().is(Items.BUCKET));
        int mist = 0;
        // Counts mist in the 5 by 3 by 5 box around the used block, leaving that block out; spread
        // is random, so one to three are accepted.
        for (BlockPos at : BlockPos.betweenClosed(pos.offset(-2, -1, -2), pos.offset(2, 1, 2))) if (!at.equals(pos) && level().getBlockState(at).is(ModBlocks.AIR_TRACK.get())) mist++;
        assertTrue(mist >= 1 && mist <= 3, "spread " + mist);
        // Only the mist takes the bucket; a land track passes.
        place(pos.east(5), ModBlocks.LAND_TRACK.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WATER_BUCKET));
        assertEquals(ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION, use(pos.east(5), p));
    }

    @Test
    void aBucketIsNotPouredOverMistButIsWhereNoMistLies() {
        // The wall is placed so the player's look ray meets its west face directly above the mist.
        BlockPos pos = spot(), wall = pos.above().east();
        place(pos, ModBlocks.AIR_TRACK.get());
        place(wall, Blocks.STONE);
        // joined(), so gameMode.useItem runs the bucket's full use for a player on the server.
        ServerPlayer p = joined(pos, new ItemStack(Items.WATER_BUCKET));
        // Puts the player on the west edge of the mist block's x range, centred on z.
        p.setPos(pos.getX() - 1.0, pos.getY(), pos.getZ() + 0.5);
        p.setYRot(-90.0F); // looking east, at the wall's west face over the mist
        p.setXRot(0.0F);
        p.gameMode.useItem(p, level(), p.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertTrue(p.getMainHandItem().is(Items.WATER_BUCKET), "the bucket was poured onto mist");
        // With mist under it the space above stays empty and the bucket stays full.
        assertTrue(level().getBlockState(pos.above()).isAir());
        level().removeBlock(pos, false);
        p.gameMode.useItem(p, level(), p.getMainHandItem(), InteractionHand.MAIN_HAND);
        // Once the mist is gone the same aim pours water into that space.
        assertTrue(level().getBlockState(pos.above()).is(Blocks.WATER), "no mist, and still not poured");
    }

    @Test
    void aMobNeitherPicksNorKeepsATargetBehindMist() {
        BlockPos pos = spot();
        var zombie = EntityType.ZOMBIE.create(level());
        Sheep sheep = EntityType.SHEEP.create(level());
        zombie.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        sheep.setPos(pos.getX() + 4.5, pos.getY(), pos.getZ() + 0.5);
        level().addFreshEntity(zombie);
        level().addFreshEntity(sheep);
        // A two-high, two-thick mist wall on the line between the zombie at x+0.5 and the sheep at
        // x+4.5.
        List<BlockPos> mist = List.of(pos.offset(2, 0, 0), pos.offset(2, 1, 0), pos.offset(3, 0, 0), pos.offset(3, 1, 0));
        mist.forEach(at -> place(at, ModBlocks.AIR_TRACK.get()));
        zombie.setTarget(sheep);
        // With mist between them, setTarget leaves the zombie with no target at all.
        assertEquals(null, zombie.getTarget(), "picked a target behind mist");
        mist.forEach(at -> level().removeBlock(at, false));
        zombie.setTarget(sheep);
        assertEquals(sheep, zombie.getTarget());
        mist.forEach(at -> place(at, ModBlocks.AIR_TRACK.get()));
        // Ten ticks give the zombie's target checks time to drop a sheep that mist now hides.
        ModFixture.loader().tick(10);
        assertEquals(null, zombie.getTarget(), "kept a target that slipped behind mist");
        // Discarded so later tests in this shared world do not meet these mobs.
        zombie.discard();
        sheep.discard();
    }

    @Test
    void aCreatureStayingInAStormCloudIsStruckOnItsThreeHundredthTickAndInPlainMistNever() {
        // Two spots, 40 blocks apart: one in storm cloud and one in plain mist for comparison.
        BlockPos storm = spot(), mist = spot();
        List<Sheep> sheep = new java.util.ArrayList<>();
        for (BlockPos at : List.of(storm, mist)) {
            // A 3 by 3 by 3 cube from the floor up, so each sheep stands wholly inside it.
            for (BlockPos b : BlockPos.betweenClosed(at.offset(-1, 0, -1), at.offset(1, 2, 1)))
                place(b.immutable(), at == storm ? ModBlocks.STORM_CLOUD.get() : ModBlocks.AIR_TRACK.get());
            Sheep one = EntityType.SHEEP.create(level());
            one.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
            // No AI keeps the sheep from walking out of the cloud during the 300 ticks.
            one.setNoAi(true);
            level().addFreshEntity(one);
            sheep.add(one);
        }
        float full = sheep.get(0).getHealth();
        // 299 ticks without harm, then the single next tick must bring the strike, so the count is
        // exact at 300.
        ModFixture.loader().tick(299);
        assertEquals(full, sheep.get(0).getHealth(), "struck before its 300th tick in the storm");
        ModFixture.loader().tick(1);
        assertTrue(sheep.get(0).getHealth() < full && sheep.get(0).isOnFire(), "not struck on its 300th tick in the storm");
        // The mist sheep ticked all 300 as well and must still be at full health.
        assertEquals(full, sheep.get(1).getHealth(), "plain mist struck");
        sheep.forEach(Sheep::discard);
    }

    @Test
    void boneMealGrowsIslandGrassButNotMushrooms() {
        BlockPos pos = spot();
        // Dirt below so the grass has ground it can grow on.
        level().setBlock(pos.below(), Blocks.DIRT.defaultBlockState(), 3);
        BlockState grass = place(pos, ModBlocks.ALGAE_GRASS.get());
        ((IslandPlants.Grass) grass.getBlock()).performBonemeal(level(), level().getRandom(), pos, grass);
        assertTrue(level().getBlockState(pos).is(ModBlocks.ALGAE_TALL_GRASS.get()));
        // The grass becomes a two-block tall grass, lower half in place and upper half above.
        assertTrue(level().getBlockState(pos.above()).is(ModBlocks.ALGAE_TALL_GRASS.get()));

        BlockState mushroom = place(pos.east(), ModBlocks.ALGAE_MUSHROOM.get());
        // Only the validity check is asked, so nothing is grown on the mushroom.
        assertFalse(((SeaVariants.Mushroom) mushroom.getBlock()).isValidBonemealTarget(level(), pos.east(), mushroom));
    }

    @Test
    void blowholeEruptsLaunchesAndSettles() {
        BlockPos pos = spot();
        place(pos, ModBlocks.BLOWHOLE.get());
        // The item starts 1.5 above the block's bottom, within the eruption's reach.
        ItemEntity thing = new ItemEntity(level(), pos.getX() + 0.5, pos.getY() + 1.5, pos.getZ() + 0.5, new ItemStack(Items.WHEAT));
        level().addFreshEntity(thing);
        BlowholeBlockEntity hole = (BlowholeBlockEntity) level().getBlockEntity(pos);
        assertTrue(hole.eruptNow(level(), pos, level().getBlockState(pos)));
        assertEquals(BlowholeBlock.Phase.ERUPT, level().getBlockState(pos).getValue(BlowholeBlock.PHASE));
        // eruptNow returns false while an eruption is already running.
        assertFalse(hole.eruptNow(level(), pos, level().getBlockState(pos)), "already erupting");
        ModFixture.loader().tick(1);
        assertTrue(thing.getDeltaMovement().y > 1.0, thing.getDeltaMovement().toString());
        // Launched entities are marked in persistent data; the landing test below relies on this
        // mark.
        assertTrue(thing.getPersistentData().getBoolean(BlowholeBlock.LAUNCHED));
        // Thirty ticks are enough for the eruption to finish and the phase to return to IDLE.
        ModFixture.loader().tick(30);
        assertEquals(BlowholeBlock.Phase.IDLE, level().getBlockState(pos).getValue(BlowholeBlock.PHASE));
        thing.discard();
    }

    /** Ticks until the creature stands on the ground again after leaving it, at most 200 ticks. */
    static void land(Sheep sheep) {
        // Forces at least three ticks, so a sheep still counted on the ground from before leaving
        // it is not taken as landed; after that it ticks until onGround, 200 at most.
        for (int t = 0; t < 200 && (t < 3 || !sheep.onGround()); t++) ModFixture.loader().tick(1);
        assertTrue(sheep.onGround(), "never landed: " + sheep.position());
    }

    @Test
    void aBlowholesLaunchLandsSoftlyOnceAndTheNextFallHurts() {
        // The sheep starts one above the blowhole, inside the eruption's reach.
        BlockPos pos = spot();
        place(pos, ModBlocks.BLOWHOLE.get());
        Sheep sheep = EntityType.SHEEP.create(level());
        sheep.setPos(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5);
        level().addFreshEntity(sheep);
        float full = sheep.getHealth();
        ((BlowholeBlockEntity) level().getBlockEntity(pos)).eruptNow(level(), pos, level().getBlockState(pos));
        ModFixture.loader().tick(2);
        // After two ticks the sheep must be over three blocks above the blowhole.
        assertTrue(sheep.getY() > pos.getY() + 3, "not launched: " + sheep.position());
        land(sheep);
        assertEquals(full, sheep.getHealth(), "the launched sheep was hurt by its landing");
        // Twenty blocks up and three south, off the blowhole and over the stone floor, so this
        // fall is a plain one.
        sheep.setPos(pos.getX() + 0.5, pos.getY() + 20, pos.getZ() + 3.5);
        land(sheep);
        // The soft landing applies once; a second fall does harm.
        assertTrue(sheep.getHealth() < full, "only the launch's landing is soft");
        sheep.discard();
    }

    @Test
    void sheepBucketLoadsSealsAndUnloads() {
        BlockPos pos = spot();
        place(pos, ModBlocks.SHEEP_BUCKET.get());
        Sheep sheep = EntityType.SHEEP.create(level());
        sheep.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 3.5);
        level().addFreshEntity(sheep);
        ServerPlayer p = player(pos, ItemStack.EMPTY);
        // Puts the sheep into the player's arms directly, skipping the interaction.
        assertTrue(CarryHandler.giveCarried(p, sheep));
        use(pos, p);
        SheepBucketBlockEntity bucket = (SheepBucketBlockEntity) level().getBlockEntity(pos);
        assertTrue(bucket.isLoaded());
        assertFalse(CarryHandler.isCarrying(p));
        // Seals for 100; the number is passed straight to the bucket.
        bucket.sealFor(100);
        // A second block entity loads the first's saved data, so the seal is checked across a save
        // and load. The level still holds the original, which the uses below act on.
        SheepBucketBlockEntity reloaded = new SheepBucketBlockEntity(pos, bucket.getBlockState());
        reloaded.setLevel(level());
        reloaded.loadWithComponents(bucket.saveWithoutMetadata(level().registryAccess()), level().registryAccess());
        assertTrue(reloaded.sealed(), "the seal was lost on reload");
        p.setShiftKeyDown(true);
        // A sneaking use would unload, but a sealed bucket refuses.
        use(pos, p);
        assertTrue(bucket.isLoaded(), "a sealed bucket keeps its sheep");
        bucket.unseal();
        // Unsealed, the same sneaking use puts the sheep back into the player's arms.
        use(pos, p);
        assertFalse(bucket.isLoaded());
        assertTrue(CarryHandler.isCarrying(p));
        sheep.discard();
    }

    /** A player of the server, on its player list, as menus need. */
    static ServerPlayer joined(BlockPos at, ItemStack held) {
        ServerPlayer p = player(at, held);
        ModFixture.loader().server().getPlayerList().placeNewPlayer(p);
        // The position is set again after joining, so the player stands where player() put him
        // whatever placeNewPlayer did to it.
        p.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 2.5);
        return p;
    }

    @Test
    void usingAnyBlockOfACompleteMonumentOpensItsHornButALonePlatformDoesNot() {
        BlockPos signal = spot();
        level().setBlockAndUpdate(signal, ModBlocks.DRAGON_SIGNAL.get().defaultBlockState());
        // The monument is a signal, a 3 by 3 platform above it, a six-high pillar and the horn on
        // top at eight above the signal.
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) place(signal.offset(dx, 1, dz), ModBlocks.PLATFORM.get());
        for (int y = 2; y <= 7; y++) place(signal.above(y), ModBlocks.PILLAR.get());
        BlockPos horn = signal.above(8);
        place(horn, ModBlocks.DRAGON_HORN.get());
        ServerPlayer p = joined(signal.above(2), ItemStack.EMPTY);
        // Clicks a corner platform block; the menu that opens must belong to the horn eight above
        // the signal.
        assertEquals(InteractionResult.CONSUME, click(signal.offset(1, 1, 1), p));
        var menu = (net.lorrotix.berksheeplesson.race.menu.DragonHornMenu) p.containerMenu;
        assertEquals(horn, menu.pos());
        p.closeContainer();
        assertEquals(InteractionResult.CONSUME, click(signal.above(4), p), "the pillar opens it too");
        p.closeContainer();
        // Five east, a platform on its own with no monument over it.
        BlockPos lone = signal.east(5);
        place(lone, ModBlocks.PLATFORM.get());
        // The result is not checked; only the absence of a horn menu matters.
        click(lone, p);
        assertFalse(p.containerMenu instanceof net.lorrotix.berksheeplesson.race.menu.DragonHornMenu, "a platform with no horn opened a menu");
    }

    @Test
    void placingAHornOnItsMonumentWiresItsSignalAndOnlyItsChiefMayPutRaceBlocksOnItsTrack() {
        BlockPos signal = spot(), track = signal.east(6);
        // The signal and the track share the red setting, which links them.
        BlockState red = ModBlocks.DRAGON_SIGNAL.get().defaultBlockState().setValue(DragonSignalBlock.SETTING, SignalSetting.of(DyeColor.RED));
        level().setBlockAndUpdate(signal, red);
        level().setBlockAndUpdate(track, red);
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) place(signal.offset(dx, 1, dz), ModBlocks.PLATFORM.get());
        for (int y = 2; y <= 7; y++) place(signal.above(y), ModBlocks.PILLAR.get());
        // The chief stands on the horn's spot; the stranger stands on the track holding a shield
        // stand, a race block.
        ServerPlayer chief = joined(signal.above(8), new ItemStack(ModBlocks.DRAGON_HORN.get())), stranger = joined(track, new ItemStack(ModBlocks.SHIELD_STAND.get()));
        // Clicking the top face of the pillar's top block places the horn at eight above the
        // signal, wiring the signal as a station.
        click(signal.above(7), chief);
        var network = net.lorrotix.berksheeplesson.race.SignalNetwork.get(level());
        assertTrue(network.allStations().contains(signal), "the monument's signal was not wired by the horn's placing");

        // The stranger's placement fails, leaves the block above the track empty, costs nothing
        // and sends a message with the track_not_yours key.
        assertEquals(InteractionResult.FAIL, click(track, stranger));
        assertTrue(level().getBlockState(track.above()).isAir(), "a stranger set a race block on the chief's track");
        assertEquals(1, stranger.getMainHandItem().getCount());
        assertTrue(stranger.receivedMessages().toString().contains("track_not_yours"), stranger.receivedMessages().toString());
        chief.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.SHIELD_STAND.get()));
        // The horn's placer may place on a track of the same channel.
        click(track, chief);
        assertTrue(level().getBlockState(track.above()).is(ModBlocks.SHIELD_STAND.get()));
        assertTrue(network.allStations().contains(track), "the track's signal was not wired to the placed stand");
        // The placed stand resolves to the monument's horn through the shared red channel.
        assertEquals(signal.above(8), net.lorrotix.berksheeplesson.race.Races.hornOn(level(), track.above()));
        level().removeBlock(signal.above(8), false); // no horn left on the red channel for other classes' tests
    }

    @Test
    void aHornFallsWhenTheTopPillarOfItsMonumentIsBroken() {
        BlockPos signal = spot(), horn = signal.above(8);
        level().setBlockAndUpdate(signal, ModBlocks.DRAGON_SIGNAL.get().defaultBlockState());
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) place(signal.offset(dx, 1, dz), ModBlocks.PLATFORM.get());
        for (int y = 2; y <= 7; y++) place(signal.above(y), ModBlocks.PILLAR.get());
        ServerPlayer chief = joined(horn, new ItemStack(ModBlocks.DRAGON_HORN.get()));
        // Places the horn by its placer, as in the test above.
        click(signal.above(7), chief);
        assertTrue(level().getBlockState(horn).is(ModBlocks.DRAGON_HORN.get()));
        // Broken by the chief's game mode, so the block drops as a mined block would.
        assertTrue(chief.gameMode.destroyBlock(signal.above(7)));
        assertTrue(level().getBlockState(horn).isAir(), "the horn stayed on a broken monument");
        assertTrue(level().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, new AABB(horn).inflate(1))
                .stream().anyMatch(e -> e.getItem().is(ModBlocks.DRAGON_HORN.get().asItem())), "the horn did not drop");
    }

    @Test
    void aPlacedBracketBoardRaisesItsPlacersBracketOpensItAndBreakingRazesIt() {
        BlockPos pos = spot();
        ServerPlayer p = joined(pos, new ItemStack(ModBlocks.BRACKET_BOARD.get()));
        // Clicking the top of the floor places the board at pos and raises a bracket owned by its
        // placer.
        click(pos.below(), p);
        var brackets = net.lorrotix.berksheeplesson.race.Brackets.get(level());
        assertTrue(brackets.exists(pos), "no bracket raised");
        assertTrue(brackets.at(pos).isJarl(p.getUUID()), "the placer is not its jarl");
        assertEquals(InteractionResult.CONSUME, click(pos, p));
        assertTrue(p.containerMenu instanceof net.lorrotix.berksheeplesson.race.menu.BracketBoardMenu, String.valueOf(p.containerMenu));
        p.closeContainer();
        // Destroying the board must also remove its bracket.
        level().destroyBlock(pos, true);
        assertFalse(brackets.exists(pos), "the bracket outlived its board");
    }

    @Test
    void aDragonScaleBarrelOpensAsAChestAndDropsItsStockWhenBroken() {
        BlockPos pos = spot();
        place(pos, ModBlocks.DRAGON_SCALE_BARREL.get());
        ServerPlayer p = joined(pos, ItemStack.EMPTY);
        assertEquals(InteractionResult.CONSUME, click(pos, p));
        // The barrel must open a vanilla ChestMenu; slot 0 is set through the menu, which fills
        // the barrel's own stock.
        var chest = (net.minecraft.world.inventory.ChestMenu) p.containerMenu;
        chest.getSlot(0).set(new ItemStack(Items.TNT, 5));
        p.closeContainer();
        // With the drop flag false the barrel's own loot is skipped, so the five TNT counted come
        // from its stock.
        level().destroyBlock(pos, false);
        assertEquals(5, dropped(pos, Items.TNT), "the barrel's stock was lost");
    }

    @Test
    void theScaleDispenserShootsOnARedstoneSignalAndClicksWhenEmpty() {
        BlockPos pos = spot();
        // Facing east, so the shot item must appear in front of the east face.
        level().setBlockAndUpdate(pos, ModBlocks.DRAGON_SCALE_DISPENSER.get().defaultBlockState().setValue(net.minecraft.world.level.block.DispenserBlock.FACING, Direction.EAST));
        var stock = (net.lorrotix.berksheeplesson.block.entity.DragonScaleDispenserBlockEntity) level().getBlockEntity(pos);
        stock.setItem(0, new ItemStack(Items.OAK_PLANKS, 2));
        place(pos.above(), POWER);
        // Five ticks leave time for the scheduled shot after the signal arrives.
        ModFixture.loader().tick(5);
        assertEquals(1, stock.getItem(0).getCount(), "nothing was shot");
        assertEquals(1, level().getEntitiesOfClass(ItemEntity.class, new AABB(pos.east()).inflate(1.5)).size(), "not shot out of its face");
        // Power is removed first so the next power is a new signal; with an empty stock it shoots
        // nothing.
        level().removeBlock(pos.above(), false);
        stock.setItem(0, ItemStack.EMPTY);
        place(pos.above(), POWER);
        ModFixture.loader().tick(5);
        assertTrue(stock.getItem(0).isEmpty());
    }

    @Test
    void theScaleDispenserOnASignalShootsOncePerVisitAndWaitsOutItsCooldown() {
        BlockPos pos = spot();
        // A red signal under the dispenser makes it fire at players in reach rather than on
        // redstone.
        level().setBlockAndUpdate(pos.below(), ModBlocks.DRAGON_SIGNAL.get().defaultBlockState().setValue(DragonSignalBlock.SETTING, SignalSetting.of(DyeColor.RED)));
        level().setBlockAndUpdate(pos, ModBlocks.DRAGON_SCALE_DISPENSER.get().defaultBlockState());
        var stock = (net.lorrotix.berksheeplesson.block.entity.DragonScaleDispenserBlockEntity) level().getBlockEntity(pos);
        stock.setItem(0, new ItemStack(Items.OAK_PLANKS, 9));
        ServerPlayer p = joined(pos, ItemStack.EMPTY);
        // Stone at the far spot so the player waiting 12 blocks south has ground, as the spot
        // floor only reaches 3 blocks.
        level().setBlockAndUpdate(pos.offset(0, -1, 12), Blocks.STONE.defaultBlockState());
        p.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 12.5);
        ModFixture.loader().tick(20);
        // Twelve blocks south is out of reach, so nothing is spent.
        assertEquals(9, stock.getItem(0).getCount(), "shot with nobody in reach");
        // Each entry is the stock expected after each visit. Visit 0 fires (9 to 8), visit 1 falls
        // inside the cooldown (still 8), and before visit 2 the cooldown is set to 0 so it fires
        // again (7). After visit 2 the signal is replaced by stone, so visit 3 shoots nothing
        // (still 7).
        int[] left = {8, 8, 7, 7}; // fired; within its cooldown; cooldown 0; no signal under it
        for (int visit = 0; visit < 4; visit++) {
            // Keeps reach, trigger and radius as they are and only sets the cooldown to 0.
            if (visit == 2) stock.configure(stock.reach(), stock.trigger(), stock.radius(), 0);
            // Each visit is 40 ticks at 3.5 blocks south, followed by 20 ticks out of reach, so
            // the next visit counts as a new arrival.
            p.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 3.5);
            ModFixture.loader().tick(40);
            assertEquals(left[visit], stock.getItem(0).getCount(), "visit " + visit);
            p.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 12.5);
            ModFixture.loader().tick(20);
            if (visit == 2) level().setBlockAndUpdate(pos.below(), Blocks.STONE.defaultBlockState());
        }
    }

    @Test
    void aRedstoneBlowholeEruptsWhileHeldOpenAndSettlesWhenTheSignalDrops() {
        BlockPos pos = spot();
        place(pos, ModBlocks.REDSTONE_BLOWHOLE.get());
        // Two hundred ticks without a signal: a redstone blowhole must not erupt by itself.
        ModFixture.loader().tick(200);
        assertEquals(BlowholeBlock.Phase.IDLE, level().getBlockState(pos).getValue(BlowholeBlock.PHASE), "a redstone blowhole ran its own cycle");
        place(pos.relative(Direction.WEST), POWER);
        // Checked on every tick, so a single tick of the phase falling back fails the test.
        for (int t = 0; t < 60; t++) {
            ModFixture.loader().tick(1);
            assertEquals(BlowholeBlock.Phase.ERUPT, level().getBlockState(pos).getValue(BlowholeBlock.PHASE), "the signal does not hold it open, tick " + t);
        }
        level().removeBlock(pos.relative(Direction.WEST), false);
        // Eight ticks after the signal drops, the blowhole must be IDLE again.
        ModFixture.loader().tick(8);
        assertEquals(BlowholeBlock.Phase.IDLE, level().getBlockState(pos).getValue(BlowholeBlock.PHASE));
    }

    @Test
    void aNaturalBlowholeRumblesThenEruptsOnItsOwnAndGoesQuiet() {
        BlockPos pos = spot();
        place(pos, ModBlocks.BLOWHOLE.get());
        List<BlowholeBlock.Phase> seen = new java.util.ArrayList<>();
        // IDLE_MAX plus 80 ticks is taken as long enough for a full cycle to start and finish.
        for (int t = 0; t < BlowholeBlock.IDLE_MAX + 80; t++) {
            ModFixture.loader().tick(1);
            BlowholeBlock.Phase now = level().getBlockState(pos).getValue(BlowholeBlock.PHASE);
            // Records only changes of phase, so a run of IDLE, IDLE, RUMBLE becomes IDLE, RUMBLE.
            if (seen.isEmpty() || seen.get(seen.size() - 1) != now) seen.add(now);
        }
        // Only the first four changes are compared, so further cycles in the window do not matter.
        assertEquals(List.of(BlowholeBlock.Phase.IDLE, BlowholeBlock.Phase.RUMBLE, BlowholeBlock.Phase.ERUPT, BlowholeBlock.Phase.IDLE), seen.subList(0, 4));
    }

    @Test
    void newcomersOverABlowholeSetItOffWithoutARumble() {
        BlockPos pos = spot();
        place(pos, ModBlocks.BLOWHOLE.get());
        // One tick first, so the items below arrive as newcomers after the block is in place.
        ModFixture.loader().tick(1);
        // A hundred wheat items dropped two above the blowhole.
        for (int i = 0; i < 100; i++) level().addFreshEntity(new ItemEntity(level(), pos.getX() + 0.5, pos.getY() + 2, pos.getZ() + 0.5, new ItemStack(Items.WHEAT)));
        ModFixture.loader().tick(4);
        // Within four ticks it goes to ERUPT directly; the test only reads the phase at the end.
        assertEquals(BlowholeBlock.Phase.ERUPT, level().getBlockState(pos).getValue(BlowholeBlock.PHASE));
        // Removes all items within 40 blocks, so the wheat, launched or not, does not reach later
        // tests.
        level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(40)).forEach(ItemEntity::discard);
    }

    @Test
    void aSeaTrackGoesOnTheWaterSurfaceAndALandTrackDoesNotTakeTheWater() {
        BlockPos pos = spot();
        // Three blocks of water above the floor, so the surface is the top of pos.above(2).
        for (int y = 0; y < 3; y++) level().setBlockAndUpdate(pos.above(y), Blocks.WATER.defaultBlockState());
        ServerPlayer p = joined(pos.above(5), new ItemStack(ModBlocks.SEA_TRACK.get(), 2));
        p.setPos(pos.getX() + 0.5, pos.getY() + 4, pos.getZ() + 0.5);
        // A pitch of 90 looks straight down onto the water from four above the floor.
        p.setXRot(90.0F);
        p.gameMode.useItem(p, level(), p.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertTrue(level().getBlockState(pos.above(3)).is(ModBlocks.SEA_TRACK.get()), "not on the surface: " + level().getBlockState(pos.above(3)));
        assertTrue(level().getBlockState(pos.above(2)).is(Blocks.WATER));
        // Two in hand, so one placement leaves one.
        assertEquals(1, p.getMainHandItem().getCount());
        level().removeBlock(pos.above(3), false);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.LAND_TRACK.get()));
        // A land track cannot be placed on water, so its use passes.
        assertEquals(InteractionResult.PASS, p.gameMode.useItem(p, level(), p.getMainHandItem(), InteractionHand.MAIN_HAND));
        assertTrue(level().getBlockState(pos.above(3)).isAir());
        // Under ice there is no surface: the track goes neither on the ice nor in the water.
        level().setBlockAndUpdate(pos.above(3), Blocks.ICE.defaultBlockState());
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.SEA_TRACK.get()));
        // A click on the floor: the item finds the surface itself and does not place at the
        // clicked face.
        p.gameMode.useItemOn(p, level(), p.getMainHandItem(), InteractionHand.MAIN_HAND, hit(pos.below()));
        assertTrue(level().getBlockState(pos.above(4)).isAir(), "a sea track went on top of the ice");
        // A phantom track on the surface is placed over, as a click on it would.
        level().setBlockAndUpdate(pos.above(3), ModBlocks.PHANTOM_TRACK.get().defaultBlockState());
        // The phantom track is replaced by the sea track.
        p.gameMode.useItemOn(p, level(), p.getMainHandItem(), InteractionHand.MAIN_HAND, hit(pos.below()));
        assertTrue(level().getBlockState(pos.above(3)).is(ModBlocks.SEA_TRACK.get()), level().getBlockState(pos.above(3)).toString());
    }

    @Test
    void aLandTrackLaidUnderAnotherTakesItsPlace() {
        BlockPos pos = spot();
        place(pos.above(), ModBlocks.LAND_TRACK.get());
        // The lower track is placed second, and the upper one must give way.
        place(pos, ModBlocks.LAND_TRACK.get());
        assertTrue(level().getBlockState(pos.above()).isAir(), "two land tracks stand stacked");
    }

    @Test
    void blowingTheDragonHornLightsAnAlgaePortalFrameNearby() {
        BlockPos base = spot().above(2);
        var frame = ModBlocks.ALGAE_MOSS_BLOCK.get().defaultBlockState();
        // Bottom and top frame rows at four above each other, and a left column between; the right
        // side stays open.
        for (int i = 0; i <= 3; i++) {
            level().setBlockAndUpdate(base.offset(i, 0, 0), frame);
            level().setBlockAndUpdate(base.offset(i, 4, 0), frame);
        }
        for (int up = 1; up <= 3; up++) level().setBlockAndUpdate(base.offset(0, up, 0), frame);
        ServerPlayer p = joined(base.offset(1, 1, 2), new ItemStack(ModBlocks.DRAGON_HORN.get()));
        // The horn is used as an item (blown), not placed; with the frame open, nothing is lit.
        p.gameMode.useItem(p, level(), p.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertTrue(level().getBlockState(base.offset(1, 1, 0)).isAir(), "an open frame was lit");
        // The right column closes the frame, leaving an opening of x 1 to 2 and y 1 to 3.
        level().setBlockAndUpdate(base.offset(3, 1, 0), frame);
        level().setBlockAndUpdate(base.offset(3, 2, 0), frame);
        level().setBlockAndUpdate(base.offset(3, 3, 0), frame);
        // A new joined player holding a fresh horn.
        p = joined(base.offset(2, 1, 2), new ItemStack(ModBlocks.DRAGON_HORN.get()));
        p.gameMode.useItem(p, level(), p.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertTrue(level().getBlockState(base.offset(1, 1, 0)).is(ModBlocks.ALGAE_PORTAL.get()), "the closed frame was not lit");
        assertTrue(level().getBlockState(base.offset(2, 3, 0)).is(ModBlocks.ALGAE_PORTAL.get()));
    }

    @Test
    void algaeMossGlowsAtNightOnly() {
        BlockPos pos = spot();
        place(pos, ModBlocks.ALGAE_MOSS_BLOCK.get());
        // Saved so the finally block returns the shared level's time for later tests.
        long time = level().getDayTime();
        try {
            // 18000 is midnight and 6000 is noon in the game's day cycle.
            level().getLevelData().setDayTime(18000);
            // One random tick is enough for the block to switch to lit.
            level().getBlockState(pos).randomTick(level(), pos, level().getRandom());
            assertTrue(level().getBlockState(pos).getValue(NightGlow.LIT));
            assertEquals(NightGlow.LIGHT, level().getBlockState(pos).getLightEmission());
            level().getLevelData().setDayTime(6000);
            level().getBlockState(pos).randomTick(level(), pos, level().getRandom());
            assertFalse(level().getBlockState(pos).getValue(NightGlow.LIT));
            // AGE 25 is the growing plant head's top age; the curtain tip must still take random
            // ticks.
            assertTrue(ModBlocks.ALGAE_CURTAIN.get().defaultBlockState().setValue(net.minecraft.world.level.block.GrowingPlantHeadBlock.AGE, 25).isRandomlyTicking(), "a full-grown curtain tip no longer follows the night");
        } finally {
            level().getLevelData().setDayTime(time);
        }
    }

    @Test
    void mistChargesInThunderAndSettlesAfter() {
        BlockPos pos = spot();
        // Three mist blocks in a row, so charging and settling must pass along the whole row.
        for (int x = 0; x < 3; x++) place(pos.east(x), ModBlocks.AIR_TRACK.get());
        boolean rain = level().isRaining(), thunder = level().isThundering();
        try {
            level().getLevelData().setRaining(true);
            level().getLevelData().setThundering(true);
            // A random tick on one end charges all three.
            level().getBlockState(pos).randomTick(level(), pos, level().getRandom());
            for (int x = 0; x < 3; x++) assertTrue(level().getBlockState(pos.east(x)).is(ModBlocks.CHARGED_MIST.get()), "x " + x);
            level().getLevelData().setThundering(false);
            // A random tick on the other end, once thunder stops, settles all three.
            level().getBlockState(pos.east(2)).randomTick(level(), pos.east(2), level().getRandom());
            for (int x = 0; x < 3; x++) assertTrue(level().getBlockState(pos.east(x)).is(ModBlocks.AIR_TRACK.get()), "x " + x);
        } finally {
            level().getLevelData().setRaining(rain);
            level().getLevelData().setThundering(thunder);
        }
    }

    @Test
    void dragonTargetPowersByHitSpeedThenResets() {
        BlockPos pos = spot();
        place(pos, ModBlocks.DRAGON_TARGET.get());
        // Arguments are the level, position, a null striker, a hit speed and a reset delay of 8
        // ticks. A speed of 1.0 gives power 5, while 9.0 gives 15.
        DragonTargetBlock.struck(level(), pos, null, 1.0, 8);
        assertEquals(5, level().getBlockState(pos).getValue(DragonTargetBlock.POWER));
        // A second hit while the reset is pending keeps the first power.
        DragonTargetBlock.struck(level(), pos, null, 9.0, 8);
        assertEquals(5, level().getBlockState(pos).getValue(DragonTargetBlock.POWER));
        // Nine ticks pass the reset delay of 8, so power is back to 0 and the next hit counts.
        ModFixture.loader().tick(9);
        assertEquals(0, level().getBlockState(pos).getValue(DragonTargetBlock.POWER));
        DragonTargetBlock.struck(level(), pos, null, 9.0, 8);
        assertEquals(15, level().getBlockState(pos).getValue(DragonTargetBlock.POWER));
    }

    @Test
    void aPunchOnATargetPowersItByTheAttacksChargeSoAQuickSecondPunchPowersLess() {
        // The two targets stand one block up, one north and one south of the player's block.
        BlockPos at = spot(), first = at.above().relative(Direction.NORTH), second = at.above().relative(Direction.SOUTH);
        place(first, ModBlocks.DRAGON_TARGET.get());
        place(second, ModBlocks.DRAGON_TARGET.get());
        var client = ModFixture.loader().client();
        ServerPlayer dev = client.serverPlayer();
        // Yaw 180 faces north toward the first target.
        dev.teleportTo(level(), at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 180.0F, 0.0F);
        dev.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Ten ticks let the teleport settle and the attack charge fill before the first punch.
        ModFixture.loader().tick(10);
        // Each pass turns the player, waits a tick for the client to see it, presses and releases
        // attack within one tick, then ticks once more.
        for (float yaw : new float[] {180.0F, 0.0F}) { // north at the first, then south at the second
            dev.setYRot(yaw);
            ModFixture.loader().tick(1);
            // Press and release within the same tick register as a single click.
            client.minecraft().options.keyAttack.setDown(true);
            client.minecraft().options.keyAttack.setDown(false);
            ModFixture.loader().tick(1);
        }
        ModFixture.loader().tick(1);
        assertEquals(15, level().getBlockState(first).getValue(DragonTargetBlock.POWER), "a full punch is a full hit");
        int quick = level().getBlockState(second).getValue(DragonTargetBlock.POWER);
        // The second punch comes two ticks after the first, before the charge refills, so its
        // power lies strictly between 0 and 15.
        assertTrue(quick > 0 && quick < 15, "a punch two ticks after the last powered the target " + quick);
    }

    @Test
    void aSnowballThrownAtTheTargetPowersItByItsSpeed() {
        BlockPos pos = spot();
        place(pos, ModBlocks.DRAGON_TARGET.get());
        ServerPlayer p = player(pos, new ItemStack(Items.SNOWBALL));
        // Facing north from 2.5 south, pitched 29 down toward the target.
        p.setYRot(180.0F);
        p.setXRot(29.0F);
        p.gameMode.useItem(p, level(), p.getMainHandItem(), InteractionHand.MAIN_HAND);
        ModFixture.loader().tick(4);
        // The snowball's speed gives power 8 within four ticks.
        assertEquals(8, level().getBlockState(pos).getValue(DragonTargetBlock.POWER), "the snowball did not power the target by its speed");
    }

    /** The client's player, standing 2 south of the block at {@code pos}, looking at it with {@code held} in hand. */
    static ServerPlayer devFacing(BlockPos pos, ItemStack held) {
        ServerPlayer dev = ModFixture.loader().client().serverPlayer();
        // Stops riding, which a teleport alone might not end.
        dev.stopRiding();
        dev.teleportTo(level(), pos.getX() + 0.5, pos.getY(), pos.getZ() + 2.5, 180.0F, 29.0F);
        dev.getInventory().clearContent();
        dev.setItemInHand(InteractionHand.MAIN_HAND, held);
        // One tick lets the client pick up the new position and hand.
        ModFixture.loader().tick(1);
        return dev;
    }

    @Test
    void anArrowShotFromADrawnBowKeepsTheTargetPoweredLonger() {
        BlockPos pos = spot();
        place(pos, ModBlocks.DRAGON_TARGET.get());
        ServerPlayer p = devFacing(pos, new ItemStack(Items.BOW));
        // A single arrow, so the check below can see it taken.
        p.getInventory().add(new ItemStack(Items.ARROW));
        var use = ModFixture.loader().client().minecraft().options.keyUse;
        use.setDown(true);
        // Twenty-one ticks of holding use is past a full bow draw of twenty.
        ModFixture.loader().tick(21);
        use.setDown(false);
        ModFixture.loader().tick(2);
        assertTrue(java.util.stream.IntStream.range(0, p.getInventory().getContainerSize()).noneMatch(i -> p.getInventory().getItem(i).is(Items.ARROW)), "the arrow was not taken");
        // Ten ticks after the shot the power must still be 15, longer than a snowball keeps it.
        ModFixture.loader().tick(10);
        assertEquals(15, level().getBlockState(pos).getValue(DragonTargetBlock.POWER), "a full draw's arrow did not power the target fully, past a snowball's time");
        // Eleven more ticks and the arrow's power must have ended.
        ModFixture.loader().tick(11);
        assertEquals(0, level().getBlockState(pos).getValue(DragonTargetBlock.POWER), "the arrow's power did not end");
        // Leaves the shared client player empty-handed.
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    @Test
    void boilingBlowholeScaldsWhatStandsOverIt() {
        BlockPos pos = spot();
        place(pos, ModBlocks.BOILING_BLOWHOLE.get());
        Sheep sheep = EntityType.SHEEP.create(level());
        sheep.setPos(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5);
        level().addFreshEntity(sheep);
        float full = sheep.getHealth();
        BlowholeBlockEntity hole = (BlowholeBlockEntity) level().getBlockEntity(pos);
        assertTrue(hole.eruptNow(level(), pos, level().getBlockState(pos)));
        ModFixture.loader().tick(1);
        // One tick of a boiling eruption hurts the sheep standing above it.
        assertTrue(sheep.getHealth() < full, "a boiling eruption scalds");
        sheep.discard();
    }

    /**
     * Sums the stack counts of matching item entities within one block of pos, so one stack of
     * five counts as five.
     */
    static int dropped(BlockPos pos, Item item) {
        return level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1)).stream()
                .filter(e -> e.getItem().is(item)).mapToInt(e -> e.getItem().getCount()).sum();
    }

    @Test
    void brokenBlocksDropTheirItemsAndADoorOnlyOnce() {
        BlockPos pos = spot();
        level().setBlock(pos, ModBlocks.FROZEN_PLANKS.get().defaultBlockState(), 3);
        // True drops the block's loot.
        level().destroyBlock(pos, true);
        assertEquals(1, dropped(pos, ModBlocks.FROZEN_PLANKS.get().asItem()));
        BlockPos door = pos.offset(3, 0, 0);
        BlockState lower = ModBlocks.FROZEN_DOOR.get().defaultBlockState();
        level().setBlock(door, lower, 3);
        // Both door halves are set by hand, since setBlock does not place the upper half.
        level().setBlock(door.above(), lower.setValue(net.minecraft.world.level.block.DoorBlock.HALF,
                net.minecraft.world.level.block.state.properties.DoubleBlockHalf.UPPER), 3);
        // Upper half first, then lower; together they must drop one door.
        level().destroyBlock(door.above(), true);
        level().destroyBlock(door, true);
        assertEquals(1, dropped(door, ModBlocks.FROZEN_DOOR.get().asItem()), "a door drops once, from its lower half");
    }

    /** Mines the block at {@code pos} as the client's survival player holding the attack key down until it breaks; what it dropped. */
    static int mined(BlockPos pos, ItemStack tool, int ticks, Item drop) {
        // devFacing puts the client's player in front of the block with the tool in hand.
        devFacing(pos, tool);
        var attack = ModFixture.loader().client().minecraft().options.keyAttack;
        attack.setDown(true);
        // Ticks while the key is held, stopping as soon as the block is gone or after ticks ticks.
        for (int i = 0; i < ticks && !level().getBlockState(pos).isAir(); i++) ModFixture.loader().tick(1);
        attack.setDown(false);
        // One more tick after release so the drop reaches the world.
        ModFixture.loader().tick(1);
        assertTrue(level().getBlockState(pos).isAir(), "the block was not broken");
        return dropped(pos, drop);
    }

    @Test
    void anOreMinedWithAFitPickaxeDropsAndWithTooLowATierOrByHandDoesNot() {
        BlockPos pos = spot();
        // Looked up by id in the block registry.
        Block ore = BuiltInRegistries.BLOCK.get(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("berksheepmod", "frozen_iron_ore"));
        place(pos, ore);
        ItemStack pickaxe = new ItemStack(Items.IRON_PICKAXE);
        assertEquals(1, mined(pos, pickaxe, 30, Items.RAW_IRON));
        assertEquals(1, pickaxe.getDamageValue(), "the pickaxe did not wear");
        // Fresh spots for each test ore, so drops from the first ore do not count again.
        BlockPos wood = spot(), hand = spot(); // apart, out of reach of the first ore's rolling drop
        place(wood, ore);
        // A wooden pickaxe and a bare hand get longer limits, 240 and 460 ticks, as they mine
        // slower; the block must still break.
        assertEquals(0, mined(wood, new ItemStack(Items.WOODEN_PICKAXE), 240, Items.RAW_IRON), "a wooden pickaxe got iron");
        place(hand, ore);
        assertEquals(0, mined(hand, ItemStack.EMPTY, 460, Items.RAW_IRON), "a bare hand got iron");
    }

    @Test
    void theClientsModelBakeWrapsTheMistTracksInPuffs() {
        var mc = net.minecraft.client.Minecraft.getInstance();
        // Only the mist block's baked model is wrapped; stone keeps its own.
        assertTrue(mc.getBlockRenderer().getBlockModel(ModBlocks.AIR_TRACK.get().defaultBlockState()) instanceof net.lorrotix.berksheeplesson.block.client.MistPuffs);
        assertFalse(mc.getBlockRenderer().getBlockModel(net.minecraft.world.level.block.Blocks.STONE.defaultBlockState()) instanceof net.lorrotix.berksheeplesson.block.client.MistPuffs);
    }

    @Test
    void boneMealGrowsAFrozenSaplingIntoItsTree() {
        BlockPos pos = spot();
        level().setBlock(pos.below(), Blocks.DIRT.defaultBlockState(), 3);
        place(pos, ModBlocks.FROZEN_SAPLING.get());
        ServerPlayer p = player(pos, new ItemStack(Items.BONE_MEAL, 64));
        // Up to 64 tries, stopping once the sapling is gone, as each try is random.
        for (int i = 0; i < 64 && level().getBlockState(pos).is(ModBlocks.FROZEN_SAPLING.get()); i++) {
            net.minecraft.world.item.BoneMealItem.applyBonemeal(p.getMainHandItem(), level(), pos, p);
        }
        assertTrue(level().getBlockState(pos).is(ModBlocks.FROZEN_LOG.get()), "the frozen tree's trunk: " + level().getBlockState(pos));
        boolean leaves = false;
        // Looks for frozen leaves in a 9 by 14 by 9 box above the trunk.
        for (BlockPos at : BlockPos.betweenClosed(pos.offset(-4, 1, -4), pos.offset(4, 14, 4))) leaves |= level().getBlockState(at).is(ModBlocks.FROZEN_LEAVES.get());
        assertTrue(leaves, "and its leaves");
    }

    /** A right click on the block's top face with the held item, as the game hands it over. */
    static InteractionResult click(BlockPos pos, ServerPlayer p) {
        // Goes through ServerPlayerGameMode, so block use, the empty-hand fallback and item
        // placement all apply as in the game.
        return p.gameMode.useItemOn(p, level(), p.getMainHandItem(), InteractionHand.MAIN_HAND, hit(pos));
    }

    @Test
    void aWallSignOnAWallsSouthFaceFacesSouthAndGoesWithTheWallAndAHangingSignNeedsABlockToHangFrom() {
        BlockPos pos = spot(), wall = pos.relative(Direction.NORTH);
        level().setBlockAndUpdate(wall, Blocks.STONE.defaultBlockState());
        ServerPlayer p = player(pos, new ItemStack(ModItems.FROZEN_SIGN.get()));
        // A hit on the wall's south face places a wall sign into pos, south of the wall.
        p.gameMode.useItemOn(p, level(), p.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(wall), Direction.SOUTH, wall, false));
        assertTrue(level().getBlockState(pos).is(ModBlocks.FROZEN_WALL_SIGN.get()), level().getBlockState(pos).toString());
        assertEquals(Direction.SOUTH, level().getBlockState(pos).getValue(net.minecraft.world.level.block.WallSignBlock.FACING));
        // Breaking the wall must also take the sign.
        p.gameMode.destroyBlock(wall);
        assertTrue(level().getBlockState(pos).isAir(), "the sign outlived its wall: " + level().getBlockState(pos));
        BlockPos post = pos.offset(-2, 0, 0);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.FROZEN_SIGN.get()));
        // Clicking the floor's top face places a standing sign on it.
        click(post.below(), p);
        assertTrue(level().getBlockState(post).is(ModBlocks.FROZEN_SIGN.get()), level().getBlockState(post).toString());
        p.gameMode.destroyBlock(post.below());
        assertTrue(level().getBlockState(post).isAir(), "the sign stood on nothing: " + level().getBlockState(post));
        BlockPos open = pos.east(2);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.FROZEN_HANGING_SIGN.get()));
        // Clicking the floor under open must fail, as nothing is above open to hang from.
        assertEquals(InteractionResult.FAIL, click(open.below(), p));
        assertTrue(level().getBlockState(open).isAir(), "hung from nothing: " + level().getBlockState(open));
        // Stone above open gives the hanging sign support.
        level().setBlockAndUpdate(open.above(), Blocks.STONE.defaultBlockState());
        assertEquals(InteractionResult.CONSUME, click(open.below(), p));
        assertTrue(level().getBlockState(open).is(ModBlocks.FROZEN_HANGING_SIGN.get()), level().getBlockState(open).toString());
    }

    @Test
    void boneMealOnIslandGroundSpreadsItOverDirt() {
        BlockPos pos = spot();
        // Dirt under the whole 5 by 5 area, with the grass block in the centre.
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) level().setBlock(pos.offset(x, -1, z), Blocks.DIRT.defaultBlockState(), 3);
        level().setBlock(pos.below(), ModBlocks.ALGAE_GRASS_BLOCK.get().defaultBlockState(), 3);
        ServerPlayer p = player(pos, new ItemStack(Items.BONE_MEAL, 2));
        // Bone meal on the grass block itself, not on the space above.
        assertEquals(InteractionResult.CONSUME, click(pos.below(), p));
        assertEquals(1, p.getMainHandItem().getCount(), "the meal was not spent");
        int spread = 0;
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) if (level().getBlockState(pos.offset(x, -1, z)).is(ModBlocks.ALGAE_GRASS_BLOCK.get())) spread++;
        // More than one grass block in the area, counting the first, means it spread.
        assertTrue(spread > 1, "spread " + spread);
    }

    @Test
    void islandFlowerPlantsOnModGroundAndGoesIntoAPot() {
        BlockPos pos = spot();
        level().setBlock(pos.below(), ModBlocks.ALGAE_GRASS_BLOCK.get().defaultBlockState(), 3);
        // Two flowers: one to plant on the ground and one to pot.
        ServerPlayer p = player(pos, new ItemStack(ModBlocks.TIDEBLOOM.get(), 2));
        assertEquals(InteractionResult.CONSUME, click(pos.below(), p));
        assertTrue(level().getBlockState(pos).is(ModBlocks.TIDEBLOOM.get()), "the flower does not stand on its own ground");
        // Two east stands on the spot's stone floor, where the flower may not be placed.
        assertEquals(InteractionResult.FAIL, click(pos.east(2).below(), p), "the flower stood on stone");
        place(pos.east(), Blocks.FLOWER_POT);
        // Clicking the pot takes the second flower, leaving the hand empty.
        click(pos.east(), p);
        assertTrue(level().getBlockState(pos.east()).is(ModBlocks.POTTED_TIDEBLOOM.get()));
        assertTrue(p.getMainHandItem().isEmpty());
    }

    // --- slips mended ---

    @Test
    void aLauncherFiresTheSheepAndKeepsTheRoundLoadedBeforeIt() {
        // Drives the launcher's block entity directly, without player interaction.
        BlockPos pos = spot();
        place(pos, ModBlocks.SHEEP_LAUNCHER.get());
        var launcher = (net.lorrotix.berksheeplesson.block.entity.SheepLauncherBlockEntity) level().getBlockEntity(pos);
        assertTrue(launcher.loadAmmo(new ItemStack(Items.TNT)));
        var sheep = net.minecraft.world.entity.EntityType.SHEEP.create(level());
        sheep.setPos(Vec3.atCenterOf(pos.above()));
        level().addFreshEntity(sheep);
        assertTrue(launcher.load(sheep));
        // Four one-step cranks before firing.
        for (int i = 0; i < 4; i++) launcher.crankGearS(1);
        // Fired with null, no player.
        assertTrue(launcher.fire(null));
        assertFalse(launcher.isLoaded());
        // The TNT round loaded before the sheep is still in place after firing.
        assertTrue(launcher.ammo().is(Items.TNT), "the round was lost");
    }

    @Test
    void aTurnedLauncherTurnsItsCrankWithTheWorld() {
        var block = ModBlocks.SHEEP_LAUNCHER.get();
        var cw = net.minecraft.world.level.block.Rotation.CLOCKWISE_90;
        BlockState up = block.defaultBlockState();
        // Two starting states: the default mount and a north mount, so both cases are checked.
        BlockState north = up.setValue(net.lorrotix.berksheeplesson.block.SheepLauncherBlock.MOUNT, Direction.NORTH);
        for (BlockState before : List.of(up, north)) {
            BlockState after = before.rotate(cw);
            // Works out where the crank points before the turn, given the mount, spin and SOUTH.
            Direction crank = net.lorrotix.berksheeplesson.block.LauncherMount.turn(before.getValue(net.lorrotix.berksheeplesson.block.SheepLauncherBlock.MOUNT),
                    before.getValue(net.lorrotix.berksheeplesson.block.SheepLauncherBlock.SPIN), Direction.SOUTH);
            // The block state turned clockwise must yield the same crank direction turned
            // clockwise.
            assertEquals(cw.rotate(crank), net.lorrotix.berksheeplesson.block.LauncherMount.turn(after.getValue(net.lorrotix.berksheeplesson.block.SheepLauncherBlock.MOUNT),
                    after.getValue(net.lorrotix.berksheeplesson.block.SheepLauncherBlock.SPIN), Direction.SOUTH), before.toString());
        }
    }

    @Test
    void anExplosionBurstsAPotionBomb() {
        BlockPos pos = spot();
        BlockState state = place(pos, ModBlocks.POTION_BOMB.get());
        // Null placer: the bomb needs only the potion to burst.
        state.getBlock().setPlacedBy(level(), pos, state, null, new ItemStack(Items.SPLASH_POTION));
        // A TNT-type explosion of strength 3 at the bomb's centre.
        level().explode(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 3.0F, net.minecraft.world.level.Level.ExplosionInteraction.TNT);
        assertTrue(level().getBlockState(pos).isAir());
        assertEquals(1, level().getEntitiesOfClass(ThrownPotion.class, new AABB(pos).inflate(2), t -> t.getTags().contains("berksheepmod_potion_bomb")).size());
    }

    @Test
    void aColouredTargetPlacesInItsColoursAndDropsWithThem() {
        BlockPos pos = spot();
        // Red fleece with three drawn colours, only the first being blue; the array's first entry
        // is read back through drawn(1).
        ItemStack target = net.lorrotix.berksheeplesson.Item.DragonTargetItem.of(net.minecraft.world.item.DyeColor.RED,
                new net.minecraft.world.item.DyeColor[] {net.minecraft.world.item.DyeColor.BLUE, null, null});
        ServerPlayer p = player(pos, target);
        p.gameMode.useItemOn(p, level(), target, InteractionHand.MAIN_HAND, hit(pos.below()));
        var placed = (net.lorrotix.berksheeplesson.block.entity.DragonTargetBlockEntity) level().getBlockEntity(pos);
        assertEquals(net.minecraft.world.item.DyeColor.RED, placed.fleece());
        assertEquals(net.minecraft.world.item.DyeColor.BLUE, placed.drawn(1));
        p.gameMode.destroyBlock(pos);
        // Takes the first item entity found near the broken target; it must keep the drawn colour.
        ItemStack drop = level().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, new AABB(pos).inflate(2), e -> true).get(0).getItem();
        assertEquals(net.minecraft.world.item.DyeColor.BLUE, net.lorrotix.berksheeplesson.Item.DragonTargetItem.drawn(drop, 1));
    }

    // --- the fish basket catches swimming fish ---

    @Test
    void aBasketSetInWaterStandsWaterloggedAndCatchesFishSwimmingNearIt() {
        BlockPos pos = spot();
        // Water at pos so the basket is placed into it.
        level().setBlockAndUpdate(pos, Blocks.WATER.defaultBlockState());
        ItemStack basket = new ItemStack(ModBlocks.FISH_BASKET.get().asItem());
        ServerPlayer p = player(pos, basket);
        // A click on the floor's top face places the basket into the water block above.
        p.gameMode.useItemOn(p, level(), basket, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos.below()), Direction.UP, pos.below(), false));
        BlockState state = level().getBlockState(pos);
        assertTrue(state.getValue(net.lorrotix.berksheeplesson.block.FishBasketBlock.WATERLOGGED));
        // Opened by state, so the catch only depends on the fish.
        level().setBlockAndUpdate(pos, state.setValue(net.lorrotix.berksheeplesson.block.FishBasketBlock.OPEN, true));
        var fish = net.lorrotix.berksheeplesson.entity.ModEntities.NORTHERN_FISH.get().create(level());
        // The fish starts one block east, in the water next to the basket.
        fish.setPos(pos.getX() + 1.5, pos.getY() + 0.5, pos.getZ() + 0.5);
        level().addFreshEntity(fish);
        // Twenty-one ticks for the basket to catch the fish near it.
        ModFixture.loader().tick(21);
        assertTrue(((net.lorrotix.berksheeplesson.block.entity.FishBasketBlockEntity) level().getBlockEntity(pos)).total() > 0, "no fish caught");
    }

    @Test
    void aBasketSetAgainstAWallLiesOnItsSide() {
        BlockPos pos = spot().above();
        ItemStack basket = new ItemStack(ModBlocks.FISH_BASKET.get().asItem());
        ServerPlayer p = player(pos, basket);
        BlockPos wall = pos.relative(Direction.WEST);
        level().setBlockAndUpdate(wall, Blocks.STONE.defaultBlockState());
        // A click on the wall's east face places the basket at pos, against the wall.
        p.gameMode.useItemOn(p, level(), basket, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(wall), Direction.EAST, wall, false));
        BlockState state = level().getBlockState(pos);
        assertTrue(state.getValue(net.lorrotix.berksheeplesson.block.FishBasketBlock.SIDEWAYS));
        assertEquals(Direction.EAST, state.getValue(net.lorrotix.berksheeplesson.block.FishBasketBlock.FACING));
        AABB box = state.getShape(level(), pos).bounds();
        // The shape's west edge sits at 0, against the wall.
        assertEquals(0, box.minX, 1e-6, "lying from the wall");
        // Lying on its side, it is less than a full block high.
        assertTrue(box.maxY - box.minY < 1, "standing upright: " + box);
    }
}
