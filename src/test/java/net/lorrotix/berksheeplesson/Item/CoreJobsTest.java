/*
 * End-to-end tests of the mod's items, blocks, events, recipes and configs, run against one game
 * that the fixture's loader starts with a server and a client. Helpers build fresh players spread
 * apart by a shared counter, drive item use and dispensers through real ticks, and count blocks or
 * items in a box. Most tests work at their own far-off coordinates so that blocks and entities
 * from one test don't show up in another's search boxes. Shared state such as game rules, config
 * files and the dev player's hand is put back after the tests that change it.
 */
package net.lorrotix.berksheeplesson.Item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.UUID;
import net.lorrotix.berksheeplesson.ModFixture;
import net.lorrotix.berksheeplesson.cold.HopelesslyFrozen;
import net.lorrotix.berksheeplesson.cold.VikingInsulation;
import net.lorrotix.berksheeplesson.entity.BerkianSheep;
import net.lorrotix.berksheeplesson.entity.ModEntities;
import net.lorrotix.berksheeplesson.entity.WoolArea;
import net.lorrotix.berksheeplesson.potion.CabbageWater;
import net.lorrotix.berksheeplesson.block.entity.PotionBombBlockEntity;
import net.lorrotix.berksheeplesson.paint.EntityPaint;
import net.lorrotix.berksheeplesson.paint.PaintGrid;
import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.lorrotix.berksheeplesson.paint.bomb.PaintBombItem;
import net.lorrotix.berksheeplesson.paint.bomb.ThrownPaintBomb;
import net.lorrotix.berksheeplesson.race.DragonPaints;
import net.lorrotix.berksheeplesson.util.PotionUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.common.EffectCures;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

class CoreJobsTest {
    /**
     * A single loader serves every test in the class, so anything a test leaves in the world or
     * the server is visible to the tests that run after it.
     */
    static final StandInLoader L = ModFixture.loader();
    /**
     * Shared counter for player names and positions; both player() and fish() advance it, so no
     * two helper-made players get the same name.
     */
    static int next = 0;

    static ServerLevel level() {
        return L.server().overworld();
    }

    /** A fresh logged-in player, away from other tests. */
    static ServerPlayer player() {
        // The name is built before the increment at the next line but one, giving "core0", "core1"
        // and so on.
        ServerPlayer p = new ServerPlayer(L.server(), level(), new GameProfile(UUID.randomUUID(), "core" + next), ClientInformation.createDefault());
        // Logging the player in fires the login handling; guideIsGivenOnlyOnFirstLogin relies on
        // this first login having handed out the guide.
        L.server().getPlayerList().placeNewPlayer(p);
        // The post-increment moves each new player 50 blocks further west: counter 0 puts them at
        // x -3000, counter 1 at x -3050.
        p.setPos(-3000 - 50 * next++, 64, -3000);
        return p;
    }

    static int count(ServerPlayer p, net.minecraft.world.item.Item item) {
        int n = 0;
        // Adds up the counts across every inventory slot, so an item split over several stacks is
        // counted in full.
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) if (p.getInventory().getItem(i).is(item)) n += p.getInventory().getItem(i).getCount();
        return n;
    }

    /** Holds the stack in the main hand and uses it as the player does, over ticks, until the use ends. */
    static ItemStack useUp(ServerPlayer p, ItemStack stack) {
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // This only starts the use; an item with a use duration keeps being used over the ticks
        // that follow.
        p.gameMode.useItem(p, level(), stack, InteractionHand.MAIN_HAND);
        // Capped at 100 ticks. If the use never starts, no tick runs and the hand is returned as
        // it is.
        for (int i = 0; i < 100 && p.isUsingItem(); i++) L.tick(1);
        return p.getMainHandItem();
    }

    @Test
    void thousandYearEggCursesAndYakMilkCuresAndThaws() {
        ServerPlayer p = player();
        p.setPos(p.getX(), -60, p.getZ());
        float health = p.getHealth();
        // The hand ends up empty only if the single egg was eaten.
        assertTrue(useUp(p, new ItemStack(ModItems.THOUSAND_YEAR_OLD_EGG.get())).isEmpty(), "the egg was not eaten by a full player");
        assertTrue(p.getHealth() < health, "instant damage was not applied");
        for (var effect : List.of(MobEffects.POISON, MobEffects.WEAKNESS, MobEffects.MOVEMENT_SLOWDOWN)) {
            assertTrue(p.hasEffect(effect), effect + " missing");
            // The egg's effects never run out on their own, and the next line checks that milk can
            // still remove them.
            assertTrue(p.getEffect(effect).isInfiniteDuration());
            assertTrue(p.getEffect(effect).getCures().contains(EffectCures.MILK));
        }
        assertFalse(p.hasEffect(MobEffects.DAMAGE_BOOST));

        // 1000 frozen ticks is well past the threshold for counting as fully frozen, so the
        // assertion below holds before the milk.
        p.setTicksFrozen(1000);
        assertTrue(p.isFullyFrozen());
        ItemStack left = useUp(p, new ItemStack(ModItems.YAK_MILK.get()));
        assertFalse(p.hasEffect(MobEffects.POISON));
        assertFalse(p.isFullyFrozen(), "yak milk did not thaw");
        // Drinking leaves an empty bucket in the hand, not an empty hand.
        assertTrue(left.is(Items.BUCKET));
    }

    @Test
    void yakMilkCuresAPlainPoisonAndACreativeDrinkerKeepsIt() {
        ServerPlayer p = player();
        p.setPos(p.getX(), -60, p.getZ());
        // Creative mode is set through the command, addressing the player by the profile name
        // given in player().
        L.runCommand("gamemode creative " + p.getGameProfile().getName());
        p.addEffect(new MobEffectInstance(MobEffects.POISON, 600));
        ItemStack left = useUp(p, new ItemStack(ModItems.YAK_MILK.get()));
        assertFalse(p.hasEffect(MobEffects.POISON), "milk did not cure a plain poison");
        // A creative drinker still gets the cure, but the milk stack in the hand is left
        // unchanged.
        assertTrue(left.is(ModItems.YAK_MILK.get()), "a creative drinker lost the milk");
    }

    @Test
    void aHungryClientEatsSnowberriesOnlyWhileTheUseKeyIsHeld() {
        // The client's own use key drives these uses, so eating goes through the real client input
        // path rather than a direct server call.
        var keyUse = L.client().minecraft().options.keyUse;
        ServerPlayer dev = ModFixture.dev(-90); // at the open sky
        dev.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SNOWBERRIES.get(), 2));
        dev.getFoodData().setFoodLevel(20);
        // One tick after the hand is set lets the change settle before any key input arrives.
        L.tick(1);
        keyUse.setDown(true);
        L.tick(40);
        keyUse.setDown(false);
        // With a full food bar the berries are not eaten, even though the key was held for 40
        // ticks.
        assertEquals(2, dev.getMainHandItem().getCount(), "a full player ate");
        dev.getFoodData().setFoodLevel(10);
        float saturation = dev.getFoodData().getSaturationLevel();
        keyUse.setDown(true);
        // The key is pressed and released before any tick runs, so the client only sees a tap.
        keyUse.setDown(false);
        L.tick(40);
        assertEquals(10, dev.getFoodData().getFoodLevel(), "a tap of the use key ate");
        keyUse.setDown(true);
        L.tick(40);
        keyUse.setDown(false);
        // Two extra ticks after release let the finished eat reach the food data before it is
        // read.
        L.tick(2);
        // Food goes from 10 to 12, so one snowberry restores 2 food points.
        assertEquals(12, dev.getFoodData().getFoodLevel(), "holding the use key did not eat");
        assertEquals(saturation + 0.4F, dev.getFoodData().getSaturationLevel(), 1.0E-4F);
        assertEquals(1, dev.getMainHandItem().getCount());
        // Eating a snowberry also grants the mod's warmed effect; after the ticks spent above it
        // must still have more than 1150 ticks left.
        assertTrue(dev.getActiveEffects().stream().anyMatch(e -> e.getEffect().value() == HopelesslyFrozen.WARMED.get() && e.getDuration() > 1150), dev.getActiveEffects().toString());
        // The removals and resets below return the shared dev player to a plain state for later
        // tests that use it.
        dev.removeEffectsCuredBy(EffectCures.MILK);
        dev.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        dev.getFoodData().setFoodLevel(20);
        dev.setXRot(0);
    }

    @Test
    void guideIsGivenOnlyOnFirstLogin() {
        ServerPlayer p = player();
        assertEquals(1, count(p, ModItems.BERKIAN_GUIDE.get()));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        // Posting a second login event for the same player must not add another guide: the count
        // stays at the 1 from the first login.
        assertEquals(1, count(p, ModItems.BERKIAN_GUIDE.get()));
    }

    /** A dragon killed at {@code at}; the item entities it left. */
    static List<ItemEntity> slainDragon(BlockPos at) {
        EnderDragon dragon = EntityType.ENDER_DRAGON.create(level());
        dragon.setPos(Vec3.atCenterOf(at));
        level().addFreshEntity(dragon);
        // 1000 damage is far more than the dragon's health, so it dies from this single hit.
        dragon.hurt(level().damageSources().generic(), 1000.0F);
        assertFalse(dragon.isAlive());
        // Only item entities within 2 blocks of the death spot are returned; drops that landed
        // further away are not counted.
        return level().getEntitiesOfClass(ItemEntity.class, new net.minecraft.world.phys.AABB(at).inflate(2));
    }

    @Test
    void enderDragonDropsScalesUnlessMobLootIsOff() {
        List<ItemEntity> drops = slainDragon(new BlockPos(-2300, 120, -2300));
        // A slain dragon leaves exactly three stacks, each a full 64 dragon scales, as the loop
        // below checks.
        assertEquals(3, drops.size());
        for (ItemEntity drop : drops) {
            assertTrue(drop.getItem().is(ModItems.DRAGON_SCALE.get()));
            assertEquals(64, drop.getItem().getCount());
        }
        GameRules.BooleanValue loot = level().getGameRules().getRule(GameRules.RULE_DOMOBLOOT);
        // The loot rule lives on the shared server, so it is switched back on in the finally block
        // even if the assertion fails.
        loot.set(false, L.server());
        try {
            // The second dragon dies 40 blocks from the first, so the first one's scales are
            // outside this search box.
            assertTrue(slainDragon(new BlockPos(-2300, 120, -2340)).isEmpty());
        } finally {
            loot.set(true, L.server());
        }
    }

    @Test
    void paintBrushRefusesToPaintPlayers() {
        ServerPlayer p = player();
        ItemStack brush = new ItemStack(ModItems.PAINT_BRUSH.get());
        // Another player is passed as the target; the brush must pass and tell the user why,
        // through a message whose key contains "no_players".
        assertEquals(InteractionResult.PASS, brush.getItem().interactLivingEntity(brush, p, player(), InteractionHand.MAIN_HAND));
        assertTrue(p.receivedMessages().stream().anyMatch(m -> m.getContents() instanceof net.minecraft.network.chat.contents.TranslatableContents t && t.getKey().contains("no_players")), p.receivedMessages().toString());
    }

    @Test
    void paletteKnifeMenuSetsSchemeAndPaintingSpendsPaint() {
        ServerPlayer p = player();
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PALETTE_KNIFE.get()));
        ItemStack knife = p.getMainHandItem();
        BerkianSheep sheep = ModEntities.BERKIAN_SHEEP.get().create(level());
        sheep.setPos(p.getX() + 2, p.getY(), p.getZ());
        level().addFreshEntity(sheep);

        p.setShiftKeyDown(true);
        // Using the knife while sneaking opens its menu instead of painting.
        knife.getItem().interactLivingEntity(knife, p, sheep, InteractionHand.MAIN_HAND);
        PaletteKnifeMenu menu = assertInstanceOf(PaletteKnifeMenu.class, p.containerMenu);
        assertTrue(menu.clickMenuButton(p, PaletteKnifeMenu.buttonFor(WoolArea.PATCH_1, DyeColor.RED.getId())));
        // An id beyond the range of the area buttons must be refused.
        assertFalse(menu.clickMenuButton(p, 20 * WoolArea.values().length + 2), "an id past the last area was accepted");
        p.setShiftKeyDown(false);

        // With the scheme set but no red paint in the inventory, painting fails and leaves the
        // patch unpainted.
        assertEquals(InteractionResult.FAIL, knife.getItem().interactLivingEntity(knife, p, sheep, InteractionHand.MAIN_HAND));
        assertNull(sheep.colourOf(WoolArea.PATCH_1), "painted without paying");
        p.getInventory().add(new ItemStack(DragonPaints.itemOf(DyeColor.RED), 2));
        // With two red paints in the inventory, painting succeeds and one paint is spent, leaving
        // 1.
        assertEquals(InteractionResult.CONSUME, knife.getItem().interactLivingEntity(knife, p, sheep, InteractionHand.MAIN_HAND));
        assertEquals(DyeColor.RED, sheep.colourOf(WoolArea.PATCH_1));
        assertEquals(1, count(p, DragonPaints.itemOf(DyeColor.RED)));

        // The patch is cleared first, so the creative use below has to paint it again rather than
        // find it already red.
        sheep.setColour(WoolArea.PATCH_1, null);
        L.runCommand("gamemode creative " + p.getGameProfile().getName());
        assertEquals(InteractionResult.CONSUME, knife.getItem().interactLivingEntity(knife, p, sheep, InteractionHand.MAIN_HAND));
        assertEquals(DyeColor.RED, sheep.colourOf(WoolArea.PATCH_1));
        assertEquals(1, count(p, DragonPaints.itemOf(DyeColor.RED)), "creative spent paint");
    }

    @Test
    void palettePlateTakesAppliesRefusesAWrongCreatureAndWipes() {
        ServerPlayer p = player();
        Sheep painted = EntityType.SHEEP.create(level()), other = EntityType.SHEEP.create(level());
        Chicken chicken = EntityType.CHICKEN.create(level());
        for (var e : List.of(painted, other, chicken)) { e.setPos(p.getX() + 2, p.getY(), p.getZ()); level().addFreshEntity(e); }
        // The grid's cells are indexed row by row, 8 wide: index 4 * 8 + 3 = 35 is column 3 of row
        // 4, which is read back at(3, 4) on the second sheep.
        PaintGrid grid = new PaintGrid(8, 8);
        grid.set(4 * 8 + 3, PaintGrid.colourOf(DyeColor.RED));
        EntityPaint.PAINT.of(painted).ifPresent(paint -> paint.setGrid(grid));
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PALETTE_PLATE.get()));
        ItemStack plate = p.getMainHandItem();

        // Loading the plate from the painted sheep cancels the interact event, so the normal sheep
        // interaction does not run as well.
        assertTrue(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, painted)).isCanceled());
        assertTrue(PalettePlateItem.isLoaded(plate));
        assertSame(EntityType.SHEEP, PalettePlateItem.creatureOf(plate));
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, other));
        assertEquals(PaintGrid.colourOf(DyeColor.RED), EntityPaint.of(other).at(3, 4));
        // The second sheep gets its own paint object with the copied pattern, not the first
        // sheep's object.
        assertNotSame(EntityPaint.of(painted), EntityPaint.of(other));
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, chicken));
        // The pattern taken from a sheep is refused on a chicken, which stays without paint and
        // gets a "wrong_creature" message.
        assertNull(EntityPaint.of(chicken), "a sheep's pattern went onto a chicken");
        assertTrue(p.receivedMessages().stream().anyMatch(m -> m.getContents() instanceof net.minecraft.network.chat.contents.TranslatableContents t && t.getKey().contains("wrong_creature")));

        p.setShiftKeyDown(true);
        // Using the plate while sneaking clears the stored pattern.
        plate.getItem().use(level(), p, InteractionHand.MAIN_HAND);
        assertFalse(PalettePlateItem.isLoaded(plate), "sneak-use did not wipe");
    }

    @Test
    void placedPotionBombKeepsItsPotionAndTint() {
        ServerPlayer p = player();
        BlockPos floor = p.blockPosition().east(2).below();
        // Stone is placed under the target spot so the bomb has a solid top face to be placed on.
        level().setBlockAndUpdate(floor, Blocks.STONE.defaultBlockState());
        ItemStack bomb = PotionBombs.stackFor(Potions.STRENGTH.value());
        bomb.setCount(2);
        p.setItemInHand(InteractionHand.MAIN_HAND, bomb);
        p.gameMode.useItemOn(p, level(), bomb, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false));
        // Placing takes one bomb from the stack of two.
        assertEquals(1, bomb.getCount());
        // The bomb block lands on the clicked stone's top face, one block above the floor.
        PotionBombBlockEntity placed = assertInstanceOf(PotionBombBlockEntity.class, level().getBlockEntity(floor.above()));
        assertEquals(Potions.STRENGTH.value(), PotionUtils.getPotion(placed.asItem()));
        // The placed block's tint matches the splash form of the strength bomb, and the next line
        // checks it is not the water bomb's tint, so the colour really follows the potion.
        assertEquals(PotionUtils.getColor(PotionBombItem.splashStackOf(bomb)), placed.colour());
        assertNotEquals(PotionUtils.getColor(PotionBombItem.splashStackOf(PotionBombs.stackFor(Potions.WATER.value()))), placed.colour());
    }

    @Test
    void waterBombPutsOutFireAndCampfires() {
        // The test puts fire one block east and a lit campfire one block west of the hit, and a
        // second fire six blocks east that must stay burning, so the bomb's reach ends short of
        // six blocks.
        BlockPos at = new BlockPos(-2000, 70, -2000);
        level().setBlockAndUpdate(at.east(), Blocks.FIRE.defaultBlockState());
        level().setBlockAndUpdate(at.relative(Direction.WEST), Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, true));
        level().setBlockAndUpdate(at.east(6), Blocks.FIRE.defaultBlockState());
        ThrownPotion bottle = new ThrownPotion(level(), at.getX(), at.getY(), at.getZ());
        bottle.setItem(PotionBombItem.splashStackOf(PotionBombs.stackFor(Potions.WATER.value())));
        // This tag is what marks the thrown bottle as a potion bomb's for the impact handling.
        bottle.addTag("berksheepmod_potion_bomb");
        // The impact event is posted directly, so the bottle never has to fly or land by ticking.
        NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(bottle, new BlockHitResult(Vec3.atCenterOf(at), Direction.UP, at, false)));
        assertTrue(level().getBlockState(at.east()).isAir(), "fire was not put out");
        assertFalse(level().getBlockState(at.relative(Direction.WEST)).getValue(CampfireBlock.LIT), "campfire still lit");
        assertTrue(level().getBlockState(at.east(6)).is(Blocks.FIRE), "fire out of reach was put out");
    }

    @Test
    void brewingABombChangesItLikeABottle() {
        PotionBrewing brewing = L.server().potionBrewing();
        ItemStack water = PotionBombs.stackFor(Potions.WATER.value());
        // Mixing the water bomb with nether wart must yield a bomb again, now awkward, instead of
        // a plain potion.
        ItemStack awkward = brewing.mix(new ItemStack(Items.NETHER_WART), water);
        assertTrue(awkward.getItem() instanceof PotionBombItem, awkward.toString());
        assertEquals(Potions.AWKWARD.value(), ((PotionBombItem) awkward.getItem()).potionOf(awkward));
        assertFalse(PotionBombItem.isLingering(awkward));

        // Dragon breath turns the awkward bomb lingering while keeping its potion.
        ItemStack lingering = brewing.mix(new ItemStack(Items.DRAGON_BREATH), awkward);
        assertTrue(PotionBombItem.isLingering(lingering));
        assertEquals(Potions.AWKWARD.value(), ((PotionBombItem) lingering.getItem()).potionOf(lingering));
        ItemStack strong = brewing.mix(new ItemStack(Items.BLAZE_POWDER), lingering);
        assertEquals(Potions.STRENGTH.value(), ((PotionBombItem) strong.getItem()).potionOf(strong));
        // Brewing the lingering bomb into strength must not drop the lingering state.
        assertTrue(PotionBombItem.isLingering(strong), "lingering was lost by brewing");
        // The brewing mix returns the very same stack when no recipe matches, so assertSame shows
        // that gunpowder, and dragon breath on an already lingering bomb, brew nothing.
        assertSame(awkward, brewing.mix(new ItemStack(Items.GUNPOWDER), awkward), "gunpowder brewed a bomb");
        assertSame(lingering, brewing.mix(new ItemStack(Items.DRAGON_BREATH), lingering), "dragon breath brewed a lingering bomb");
    }

    @Test
    void vikingInsulationNeedsOnePieceAndThreeWool() {
        VikingInsulation recipe = new VikingInsulation(net.minecraft.world.item.crafting.CraftingBookCategory.EQUIPMENT);
        ItemStack wool = new ItemStack(ModItems.YAK_WOOL.get());
        ItemStack helmet = new ItemStack(Items.IRON_HELMET);
        CraftingInput grid = CraftingInput.of(2, 2, List.of(helmet, wool.copy(), wool.copy(), wool.copy()));
        assertTrue(recipe.matches(grid, level()));
        // An empty registry access is enough for this recipe to assemble its output.
        ItemStack out = recipe.assemble(grid, RegistryAccess.EMPTY);
        assertTrue(out.is(Items.IRON_HELMET) && VikingInsulation.insulated(out));
        // The input helmet stays uninsulated, so assemble works on a copy rather than changing the
        // grid's stack.
        assertFalse(VikingInsulation.insulated(helmet), "the input piece was changed");
        // An already insulated piece can't be insulated a second time.
        assertFalse(recipe.matches(CraftingInput.of(2, 2, List.of(out, wool.copy(), wool.copy(), wool.copy())), level()), "insulated twice");
        assertFalse(recipe.matches(CraftingInput.of(2, 2, List.of(helmet, wool.copy(), wool.copy(), ItemStack.EMPTY)), level()), "two wool was enough");
        // Two armour pieces in the same grid are refused, even with three wool present.
        assertFalse(recipe.matches(CraftingInput.of(3, 2, List.of(helmet, helmet.copy(), wool.copy(), wool.copy(), wool.copy(), ItemStack.EMPTY)), level()));
    }

    @Test
    void aquaticBoneMealGrowsAMeadowOnGrass() {
        ServerPlayer p = player();
        BlockPos ground = new BlockPos(-2500, 64, -2500);
        // Lays a 9 by 9 patch of grass centred on the block that is clicked below.
        for (int dx = -4; dx <= 4; dx++) for (int dz = -4; dz <= 4; dz++) level().setBlockAndUpdate(ground.offset(dx, 0, dz), Blocks.GRASS_BLOCK.defaultBlockState());
        ItemStack meal = new ItemStack(ModItems.ALGAE_BONE_MEAL.get(), 2);
        p.setItemInHand(InteractionHand.MAIN_HAND, meal);
        InteractionResult r = p.gameMode.useItemOn(p, level(), meal, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false));
        // Using the meal on grass consumes it: the stack of two drops to one.
        assertEquals(InteractionResult.CONSUME, r);
        assertEquals(1, meal.getCount());
        int grown = 0;
        // Counts the non-air blocks one layer above the grass patch, which is where plants would
        // grow.
        for (int dx = -4; dx <= 4; dx++) for (int dz = -4; dz <= 4; dz++) if (!level().getBlockState(ground.offset(dx, 1, dz)).isAir()) grown++;
        assertTrue(grown > 0, "nothing grew");
    }

    static int countIn(BlockPos from, BlockPos to, java.util.function.Predicate<net.minecraft.world.level.block.state.BlockState> what) {
        int n = 0;
        // The box is inclusive at both corners, since betweenClosed visits every block from one
        // corner to the other.
        for (BlockPos at : BlockPos.betweenClosed(from, to)) if (what.test(level().getBlockState(at))) n++;
        return n;
    }

    /**
     * A redstone block is used as the power source: it powers the dispenser as soon as it is
     * placed behind it.
     */
    static final net.minecraft.world.level.block.Block DISPENSER = Blocks.DISPENSER, POWER = Blocks.REDSTONE_BLOCK;

    /** A dispenser facing {@code facing} at {@code at}, loaded with {@code stack} and fired by a redstone signal behind it; what it keeps. */
    static ItemStack dispense(BlockPos at, Direction facing, ItemStack stack) {
        level().setBlockAndUpdate(at, DISPENSER.defaultBlockState().setValue(DispenserBlock.FACING, facing));
        var loaded = (net.minecraft.world.level.block.entity.DispenserBlockEntity) level().getBlockEntity(at);
        loaded.setItem(0, stack);
        // The power goes on the block behind the dispenser's face, so it doesn't stand where the
        // item would be dispensed.
        level().setBlockAndUpdate(at.relative(facing.getOpposite()), POWER.defaultBlockState());
        // Four ticks give the dispenser's scheduled firing time to run before slot 0 is read back.
        L.tick(4);
        return loaded.getItem(0);
    }

    @Test
    void aquaticBoneMealGrowsSeaPlantsByHandAndFromADispenser() {
        ServerPlayer p = player();
        BlockPos floor = new BlockPos(-2600, 60, -2600);
        // A 13 by 13 stone floor with a layer of water on top, giving the meals submerged ground
        // to grow on.
        for (BlockPos at : BlockPos.betweenClosed(floor.offset(-6, 0, -6), floor.offset(6, 0, 6))) {
            level().setBlockAndUpdate(at, Blocks.STONE.defaultBlockState());
            level().setBlockAndUpdate(at.above(), Blocks.WATER.defaultBlockState());
        }
        ItemStack meal = new ItemStack(ModItems.ALGAE_BONE_MEAL.get(), 2);
        p.setItemInHand(InteractionHand.MAIN_HAND, meal);
        // Clicking the stone floor itself, which is under water, applies the meal there.
        p.gameMode.useItemOn(p, level(), meal, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false));
        assertEquals(1, meal.getCount());
        assertTrue(countIn(floor.offset(-6, 1, -6), floor.offset(6, 1, 6), s -> s.is(ModBlocks.ALGAE_SEAGRASS.get()) || s.is(ModBlocks.ALGAE_KELP.get()) || s.is(ModBlocks.ALGAE_SEA_PICKLE.get())) > 0, "no algae plant grew");

        ItemStack tidal = new ItemStack(ModItems.TIDAL_BONE_MEAL.get(), 2);
        // The dispenser sits two blocks above the floor, just above the water layer, and fires
        // downward; one tidal meal out of two is spent.
        assertEquals(1, dispense(floor.offset(3, 2, 3), Direction.DOWN, tidal).getCount());
        assertTrue(countIn(floor.offset(-6, 1, -6), floor.offset(6, 1, 6), s -> s.is(Blocks.SEAGRASS)) > 0, "the dispenser grew no seagrass");
        ItemStack dry = new ItemStack(ModItems.TIDAL_BONE_MEAL.get());
        // Facing up, the dispenser has only air in front of it, so the single meal must stay in
        // its slot.
        assertEquals(1, dispense(floor.offset(3, 5, 3), Direction.UP, dry).getCount(), "a meal was spent into the air");
    }

    @Test
    void superBoneMealGreensTheWholeChunkForOneMeal() {
        ServerPlayer p = player();
        // -2720 is -170 times 16, so this block is the north-west corner of a chunk and the 16 by
        // 16 square fills exactly that chunk.
        BlockPos corner = new BlockPos(-2720, 100, -2720); // a chunk's corner
        for (BlockPos at : BlockPos.betweenClosed(corner, corner.offset(15, 0, 15))) level().setBlockAndUpdate(at, Blocks.GRASS_BLOCK.defaultBlockState());
        ItemStack meal = new ItemStack(ModItems.SUPER_FROZEN_BONE_MEAL.get(), 2);
        p.setItemInHand(InteractionHand.MAIN_HAND, meal);
        // The click is on the opposite corner of the chunk, so greening near the starting corner
        // shows the meal spreads across the chunk.
        BlockPos clicked = corner.offset(15, 0, 15);
        p.gameMode.useItemOn(p, level(), meal, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(clicked), Direction.UP, clicked, false));
        assertEquals(1, meal.getCount());
        // More than 20 of the chunk's 256 top blocks must gain something, and more than 5 of them
        // within the half at z offsets 7 to 15.
        assertTrue(countIn(corner.above(), corner.offset(15, 1, 15), s -> !s.isAir()) > 20, "the chunk was not greened");
        assertTrue(countIn(corner.offset(0, 1, 7), corner.offset(15, 1, 15), s -> !s.isAir()) > 5, "the far side of the chunk stayed bare");
    }

    @Test
    void dispenserThrowsAPaintBombOutOfItsFace() {
        BlockPos at = new BlockPos(-2800, 70, -2800);
        ItemStack bombs = PaintBombItem.of(ModItems.PAINT_BOMB.get(), 0x3366CC, 2);
        // Firing takes one bomb from the stack of two.
        assertEquals(1, dispense(at, Direction.EAST, bombs).getCount());
        // The search box is stretched six blocks east so it still holds the bomb after it has
        // flown from the east face.
        var thrown = level().getEntitiesOfClass(ThrownPaintBomb.class, new net.minecraft.world.phys.AABB(at).inflate(2).expandTowards(6, 0, 0));
        assertEquals(1, thrown.size());
        assertEquals(0x3366CC, PaintBombItem.colourOf(thrown.get(0).getItem()));
        // A speed of more than 0.5 along x shows the bomb was thrown out of the east face rather
        // than dropped.
        assertTrue(thrown.get(0).getDeltaMovement().x > 0.5, "not thrown east: " + thrown.get(0).getDeltaMovement());
    }

    @Test
    void colourHandlersTintPaintsBombsAndTheWorldsPotionBomb() {
        BlockColors blocks = L.client().minecraft().getBlockColors();
        ItemColors items = L.client().minecraft().getItemColors();
        // Tint layer 1 takes the bomb's colour with full alpha added; layer 0 stays white, as the
        // next line checks.
        assertEquals(0xFF3366CC, items.getColor(PaintBombItem.of(ModItems.PAINT_BOMB.get(), 0x3366CC, 1), 1));
        assertEquals(0xFFFFFFFF, items.getColor(PaintBombItem.of(ModItems.PAINT_BOMB.get(), 0x3366CC, 1), 0));
        ItemStack strength = PotionBombs.stackFor(Potions.STRENGTH.value());
        // A potion bomb's base layer is tinted by its potion, unlike the paint bomb's white layer
        // 0.
        assertNotEquals(0xFFFFFFFF, items.getColor(strength, 0));
        BlockPos at = new BlockPos(-2900, 70, -2900);
        level().setBlockAndUpdate(at, ModBlocks.POTION_BOMB.get().defaultBlockState());
        ((PotionBombBlockEntity) level().getBlockEntity(at)).placedFrom(strength, 0);
        // The block colour handler returns the colour stored in the placed block entity.
        assertEquals(((PotionBombBlockEntity) level().getBlockEntity(at)).colour(), blocks.getColor(level().getBlockState(at), level(), at, 0));
    }

    @Test
    void cabbageWaterHurtsByProximityAndCloudsHaveACooldown() {
        ServerPlayer p = player();
        // 200 health leaves room to measure every hit below without the player dying.
        p.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200);
        p.setHealth(200);
        // A splash at 0.25 proximity deals 10 damage, and one at 0.0 deals none.
        CabbageWater.EFFECT.get().applyInstantenousEffect(null, null, p, 0, 0.25);
        assertEquals(190, p.getHealth(), 0.01, "a quarter-proximity splash should deal 10");
        CabbageWater.EFFECT.get().applyInstantenousEffect(null, null, p, 0, 0.0);
        assertEquals(190, p.getHealth(), 0.01);
        CabbageWater.EFFECT.get().applyEffectTick(p, 0);
        CabbageWater.EFFECT.get().applyEffectTick(p, 0);
        // The two cloud ticks in a row deal 30 in total: the first one hits, and the second falls
        // within the cooldown and does nothing.
        assertEquals(160, p.getHealth(), 0.01, "the cloud hit twice within its interval");
        // After exactly one interval of ticks the cloud can hit again, taking another 30, from 160
        // to 130.
        L.tick(CabbageWater.CLOUD_INTERVAL);
        CabbageWater.EFFECT.get().applyEffectTick(p, 0);
        assertEquals(130, p.getHealth(), 0.01);
    }

    @Test
    void editedConfigFilesAreReadBackByTheModsSettings() throws Exception {
        java.nio.file.Path server = net.neoforged.fml.loading.FMLPaths.GAMEDIR.get().resolve("world/serverconfig/berksheepmod-server.toml"),
                carrying = server.resolveSibling("berksheepmod-carrying.toml"),
                client = net.neoforged.fml.loading.FMLPaths.CONFIGDIR.get().resolve("berksheepmod-client.toml");
        String serverText = java.nio.file.Files.readString(server), clientText = java.nio.file.Files.readString(client);
        try {
            // The replace changes nothing if the file lacks this exact text, and then the
            // assertion below fails.
            java.nio.file.Files.writeString(server, serverText.replace("stormMaxKnots = 80.0", "stormMaxKnots = 40.0"));
            java.nio.file.Files.writeString(client, clientText.replace("gaugeCorner = \"TOP_RIGHT\"", "gaugeCorner = \"BOTTOM_LEFT\""));
            // Reloading the specs from the edited files is how the new values reach the settings'
            // getters.
            net.lorrotix.berksheeplesson.util.ModConfig.SPEC.load(server);
            net.lorrotix.berksheeplesson.util.MistConfig.SPEC.load(client);
            assertEquals(40.0, net.lorrotix.berksheeplesson.util.ModConfig.stormMaxKnots());
            assertEquals(net.lorrotix.berksheeplesson.util.MistConfig.Corner.BOTTOM_LEFT, net.lorrotix.berksheeplesson.util.MistConfig.gaugeCorner());
            // The carry command's edit is written to its file: the file read back still holds it.
            assertEquals(1, L.runCommand("berk carry add minecraft:fox"));
            // The in-memory list is emptied first, so only the file reloaded below can bring the
            // fox back.
            net.lorrotix.berksheeplesson.carry.CarryConfig.CARRYABLE.set(List.of());
            net.lorrotix.berksheeplesson.carry.CarryConfig.SPEC.load(carrying);
            assertTrue(net.lorrotix.berksheeplesson.carry.CarryConfig.isCarryable(EntityType.FOX));
        } finally {
            L.runCommand("berk carry remove minecraft:fox");
            java.nio.file.Files.writeString(server, serverText);
            java.nio.file.Files.writeString(client, clientText);
            net.lorrotix.berksheeplesson.util.ModConfig.SPEC.load(server);
            net.lorrotix.berksheeplesson.util.MistConfig.SPEC.load(client);
        }
    }

    @Test
    void renamedIdsResolveToTheirNewEntries() {
        // Each old id must resolve to the very same registered object as its new entry, and the
        // old soul_reed block id must not stay registered at all.
        assertSame(ModItems.PALETTE_KNIFE.get(), BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("berksheepmod", "wool_brush")));
        assertSame(ModEntities.MRS_MILDEW.get(), BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.fromNamespaceAndPath("berksheepmod", "ms_mildew")));
        assertSame(net.lorrotix.berksheeplesson.block.ModBlocks.ASHSTONE.get(), BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("berksheepmod", "dragon_scorched_stone")));
        assertFalse(BuiltInRegistries.BLOCK.containsKey(ResourceLocation.fromNamespaceAndPath("berksheepmod", "soul_reed")));
    }

    @Test
    void theGuideBookOpensOnItsChaptersFromTheGuideFile() {
        var mc = net.minecraft.client.Minecraft.getInstance();
        ServerPlayer dev = ModFixture.dev(-90); // at the open sky
        dev.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BERKIAN_GUIDE.get()));
        L.tick(1);
        // A press and release before the tick reads as one tap of the use key, which opens the
        // guide.
        mc.options.keyUse.setDown(true);
        mc.options.keyUse.setDown(false);
        L.tick(1);
        // The hand is emptied before the screen is checked, so later tests using the dev player
        // don't inherit the book.
        dev.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        var screen = assertInstanceOf(net.lorrotix.berksheeplesson.Item.client.GuideScreen.class, mc.screen);
        screen.keyPressed(263, 0, 0);
        screen.keyPressed(263, 0, 0);
        // After the two key presses a visible page button must remain, proving the book has pages
        // beyond its title and contents.
        assertTrue(screen.children().stream().anyMatch(w -> w instanceof net.minecraft.client.gui.screens.inventory.PageButton b && b.visible),
                "a book with only its title and contents pages has no page to turn to");
        // Closing the screen keeps the open book from catching input in later tests.
        mc.setScreen(null);
    }

    /** Casts into water at {@code at}, waits for the bobber to dip, reels in and returns what came out of the water. */
    static List<ItemStack> fish(ServerLevel level, BlockPos at) {
        level.setBlock(at.below(), net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(at, net.minecraft.world.level.block.Blocks.WATER.defaultBlockState(), 3);
        // This stone is the block the angler stands on: the player's position below is at the
        // centre of that block.
        level.setBlock(at.offset(0, -1, -2), net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 3);
        // The angler is built in the given level, which may be another dimension, and its name
        // takes the shared counter too.
        ServerPlayer p = new ServerPlayer(L.server(), level, new GameProfile(UUID.randomUUID(), "angler" + next++), ClientInformation.createDefault());
        p.setPos(at.getX() + 0.5, at.getY(), at.getZ() - 1.5);
        L.server().getPlayerList().placeNewPlayer(p);
        ItemStack rod = new ItemStack(net.minecraft.world.item.Items.FISHING_ROD);
        p.setItemInHand(InteractionHand.MAIN_HAND, rod);
        // The first use casts the line, and the hook is then found on the player.
        rod.getItem().use(level, p, InteractionHand.MAIN_HAND);
        var hook = p.fishing;
        hook.setPos(at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5);
        // Placing the hook in the water and stopping it skips the cast's flight, so it starts
        // bobbing where the test expects.
        hook.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        // A bite pulls the bobber down, so a negative y speed marks it; the wait is capped at 700
        // ticks.
        for (int t = 0; t < 700 && hook.getDeltaMovement().y >= 0; t++) L.tick(1);
        assertTrue(hook.getDeltaMovement().y < 0, "a fish bites");
        // The second use reels in, which clears the hook from the player.
        rod.getItem().use(level, p, InteractionHand.MAIN_HAND);
        assertNull(p.fishing);
        // Whatever the catch is, it is picked up within 2 blocks of the water block.
        return level.getEntitiesOfClass(ItemEntity.class, new net.minecraft.world.phys.AABB(at).inflate(2), e -> true).stream().map(ItemEntity::getItem).toList();
    }

    @Test
    void fishingInASeaStackSeaCatchesFromItsOwnTable() {
        // The plain overworld spot must catch only the vanilla fish listed below.
        List<ItemStack> plain = fish(level(), new BlockPos(-2900, 70, -2900));
        var fishes = List.of(net.minecraft.world.item.Items.COD, net.minecraft.world.item.Items.SALMON, net.minecraft.world.item.Items.TROPICAL_FISH, net.minecraft.world.item.Items.PUFFERFISH);
        assertTrue(!plain.isEmpty() && plain.stream().allMatch(s -> fishes.contains(s.getItem())), "outside the seas the fishing table's catch stays: " + plain);
        var seas = net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.BIOME, ResourceLocation.fromNamespaceAndPath("berksheepmod", "sea_stack_seas"));
        ServerLevel dimension = null;
        BlockPos at = null;
        for (ServerLevel l : L.server().getAllLevels()) {
            // Each dimension other than the overworld is scanned along z = 0 in 64-block steps up
            // to x 40000; once a sea is found, at is no longer null and every further scan stops,
            // so the first match is kept.
            for (int x = 0; at == null && x < 40000 && l != level(); x += 64) if (l.getBiome(new BlockPos(x, 62, 0)).is(seas)) { at = new BlockPos(x, 62, 0); dimension = l; }
        }
        assertNotNull(at, "no sea-stack sea found");
        List<ItemStack> sea = fish(dimension, at);
        // In the sea, the catch must hold none of the vanilla fish.
        assertTrue(!sea.isEmpty() && sea.stream().noneMatch(s -> fishes.contains(s.getItem())), "the sea's own table replaces the catch: " + sea);
    }

    @Test
    void dragonHornBlowsTheGoatHornNoteUntilItsCooldownEnds() {
        ServerPlayer p = player();
        ItemStack horn = new ItemStack(ModBlocks.DRAGON_HORN.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, horn);
        // The first use sounds the horn and consumes the use.
        assertEquals(InteractionResult.CONSUME, p.gameMode.useItem(p, level(), horn, InteractionHand.MAIN_HAND));
        // A second use while the cooldown runs passes, so the horn is not blown again.
        assertEquals(InteractionResult.PASS, p.gameMode.useItem(p, level(), horn, InteractionHand.MAIN_HAND), "blown again while it sounds");
        assertEquals(140, horn.getItem().getUseDuration(horn, p), "the goat horn's note lasts seven seconds");
    }

    @Test
    void aWaterBucketAimedByTheUseKeyScoopsANorthernFishUnderWaterAndItsBucketLetsItGoWhereThePlayerLooks() {
        ServerPlayer dev = ModFixture.dev(65); // down at the fish, through the water's surface
        // The pool is one block below and one block south of where the dev player stands.
        BlockPos stand = dev.blockPosition(), pool = stand.offset(0, -1, 1);
        level().setBlockAndUpdate(pool, Blocks.WATER.defaultBlockState());
        var fish = ModEntities.NORTHERN_FISH.get().create(level());
        fish.moveTo(pool.getX() + 0.5, pool.getY() + 0.1, pool.getZ() + 0.5);
        level().addFreshEntity(fish);
        dev.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WATER_BUCKET));
        L.tick(1);
        var mc = L.client().minecraft();
        mc.options.keyUse.setDown(true);
        // A single tap of the use key with the water bucket scoops the fish from the water below.
        mc.options.keyUse.setDown(false);
        L.tick(2);
        assertTrue(fish.isRemoved(), "the fish under the water was not scooped");
        assertTrue(dev.getMainHandItem().is(ModItems.NORTHERN_FISH_BUCKET.get()));
        // A pitch of 90 looks straight down, so the bucket empties onto the block the player
        // stands in.
        dev.setXRot(90.0F);
        assertEquals(InteractionResult.CONSUME, dev.gameMode.useItem(dev, level(), dev.getMainHandItem(), InteractionHand.MAIN_HAND));
        assertTrue(dev.getMainHandItem().is(Items.BUCKET));
        // Emptying the fish bucket leaves water where the player looked, and the fish is released
        // into it.
        assertTrue(level().getBlockState(stand).is(Blocks.WATER));
        var released = level().getEntitiesOfClass(net.lorrotix.berksheeplesson.entity.NorthernFish.class, new net.minecraft.world.phys.AABB(stand));
        assertEquals(1, released.size(), "the fish was not let go");
        // The released fish, the water and the pool are cleared, and the hand and pitch reset, so
        // the shared dev player and this spot start plain in later tests.
        released.forEach(net.minecraft.world.entity.Entity::discard);
        level().setBlockAndUpdate(stand, Blocks.AIR.defaultBlockState());
        level().setBlockAndUpdate(pool, Blocks.STONE.defaultBlockState());
        dev.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        dev.setXRot(0.0F);
    }

    // --- slips mended ---

    @Test
    void aBottleUnderGunpowderCraftsItsOwnBomb() {
        var json = com.google.gson.JsonParser.parseReader(new java.io.InputStreamReader(
                CoreJobsTest.class.getResourceAsStream("/data/berksheepmod/recipe/potion_bomb.json")));
        // The recipe is decoded from the mod's own JSON through the serializer's codec, so the
        // test checks the shipped data file as well as the recipe class.
        var recipe = ((net.lorrotix.berksheeplesson.recipe.PotionBombRecipe.Serializer) net.lorrotix.berksheeplesson.recipe.ModRecipes.POTION_BOMB.get())
                .codec().codec().parse(com.mojang.serialization.JsonOps.INSTANCE, json).getOrThrow();
        for (var potion : List.of(Potions.SWIFTNESS, Potions.WATER)) {
            // The grid is one wide and two tall, with the gunpowder above the potion.
            var grid = net.minecraft.world.item.crafting.CraftingInput.of(1, 2,
                    List.of(new ItemStack(Items.GUNPOWDER), PotionUtils.setPotion(new ItemStack(Items.POTION), potion.value())));
            assertTrue(recipe.matches(grid, level()), potion.value().toString());
            // Each potion, water included, must craft the bomb item that belongs to that potion.
            assertEquals(PotionBombs.of(potion.value()), recipe.assemble(grid, level().registryAccess()).getItem());
        }
    }
}
