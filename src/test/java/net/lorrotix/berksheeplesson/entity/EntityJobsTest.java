/*
 * Drives the mod's creatures and launched objects inside a running server level: Berkian sheep,
 * yaks, boars and chickens, the Mrs Mildew boss and her pacts, flame balls, TNT, scale bombs and
 * boulders. The static helpers give each test its own stone plot far out in the overworld, spawn
 * entities and players on it, and read back dropped items or translated chat keys. Tests act by
 * calling entity methods or player interactions directly and then advance the whole server with
 * L.tick, so each later assertion depends on how many ticks have passed. The counter next is
 * shared by every test and only grows, so plots never repeat within a run.
 */
package net.lorrotix.berksheeplesson.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.lorrotix.berksheeplesson.Item.DragonTargetItem;
import net.lorrotix.berksheeplesson.Item.ModItems;
import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.lorrotix.berksheeplesson.ModFixture;
import net.lorrotix.berksheeplesson.entity.ai.HuddleGoal;
import net.lorrotix.berksheeplesson.entity.ai.SheepFlock;
import net.lorrotix.berksheeplesson.block.entity.FishBasketBlockEntity;
import net.lorrotix.berksheeplesson.carry.CarryHandler;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

class EntityJobsTest {
    /**
     * Shared handle obtained once from ModFixture.loader(); the tests take the server, the player
     * list and the client's boss overlay from it, and advance the game through its tick method.
     */
    static final StandInLoader L = ModFixture.loader();
    /**
     * Bumped by each fresh call and appended to player names, so players created after the same
     * fresh call share a name but never a UUID.
     */
    static int next = 0;

    /**
     * Looked up in the item registry by the vanilla id "red_dye"; the tests offer it to creatures
     * that should refuse ordinary dye.
     */
    static final Item RED_DYE = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("red_dye"));

    /**
     * Read from the server on every call rather than cached, so every helper and test works in the
     * same overworld instance.
     */
    static ServerLevel level() { return L.server().overworld(); }

    /** A fresh spot, far from the other tests, on a stone floor. */
    static BlockPos fresh() { return fresh(3); }

    /** As above, with a floor reaching r blocks each way. */
    static BlockPos fresh(int r) {
        // Each call moves 64 blocks further west: the first gives x = -5064, the second x = -5128,
        // always at y 64 and z 7000.
        next++;
        BlockPos at = new BlockPos(-5000 - next * 64, 64, 7000);
        // Lays a (2r+1) by (2r+1) stone floor one block below the spot, 7 by 7 for the default r =
        // 3, with flag 3 so neighbours update and clients hear of it. Two floors 64 blocks apart
        // could only meet once r reaches 32.
        for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) level().setBlock(at.offset(dx, -1, dz), Blocks.STONE.defaultBlockState(), 3);
        return at;
    }

    static ServerPlayer player(BlockPos at, ItemStack held) {
        // The player gets a random UUID; its name carries the current counter value.
        ServerPlayer p = new ServerPlayer(L.server(), level(), new GameProfile(UUID.randomUUID(), "shepherd" + next), ClientInformation.createDefault());
        p.setPos(Vec3.atBottomCenterOf(at));
        // Joining the player list makes it an online player that the server knows about. Later
        // tests remove or respawn players through this same list.
        L.server().getPlayerList().placeNewPlayer(p);
        // The stack is set after joining, so the player enters the level holding whatever the test
        // asked for, including ItemStack.EMPTY.
        p.setItemInHand(InteractionHand.MAIN_HAND, held);
        return p;
    }

    static <T extends Entity> T spawn(EntityType<T> type, BlockPos at) {
        // Positions use the bottom centre of the block, at x+0.5 and z+0.5 on the block's floor,
        // so the entity stands on the stone laid one block below.
        T e = type.create(level());
        e.setPos(Vec3.atBottomCenterOf(at));
        level().addFreshEntity(e);
        return e;
    }

    static List<ItemStack> itemsNear(Entity e, Item item) {
        List<ItemStack> out = new ArrayList<>();
        // Looks 4 blocks past the entity's bounding box on every side and keeps only drops of the
        // given item. It returns the stacks themselves, so callers either test for emptiness or
        // sum their counts.
        for (ItemEntity drop : level().getEntitiesOfClass(ItemEntity.class, e.getBoundingBox().inflate(4))) {
            if (drop.getItem().is(item)) out.add(drop.getItem());
        }
        return out;
    }

    static boolean told(ServerPlayer p, String key) {
        // Only translatable messages can match, and the key is matched by substring, so a short
        // key such as "nothing_to_strip" matches any longer key that contains it.
        return p.receivedMessages().stream().anyMatch(c -> c.getContents() instanceof net.minecraft.network.chat.contents.TranslatableContents t && t.getKey().contains(key));
    }

    /** A right click on the creature with the held shears. */
    static InteractionResult shear(ServerPlayer p, LivingEntity target) { return p.interactOn(target, InteractionHand.MAIN_HAND); }

    /**
     * Reads the main hand again each time, so it reflects whatever the last interaction left
     * there, including a replaced or emptied stack.
     */
    static ItemStack held(ServerPlayer p) { return p.getItemInHand(InteractionHand.MAIN_HAND); }

    /**
     * One tall grass out of three is eaten (3 to 2) and starts the chew. While chewing and after
     * paying, the sheep passes on more grass, so the count stays at 2 to the end. Scales appear
     * only after the 60 ticks, two of them for tall grass.
     */
    @Test
    void handFedGrassPaysScalesAfterChewing() {
        BlockPos at = fresh();
        BerkianSheep sheep = spawn(ModEntities.BERKIAN_SHEEP.get(), at);
        ServerPlayer p = player(at.east(2), new ItemStack(Items.TALL_GRASS, 3));
        assertEquals(InteractionResult.CONSUME, p.interactOn(sheep, InteractionHand.MAIN_HAND));
        assertEquals(2, held(p).getCount());
        assertTrue(sheep.isChewing());
        assertEquals(InteractionResult.PASS, p.interactOn(sheep, InteractionHand.MAIN_HAND), "no second mouthful while chewing");
        assertTrue(itemsNear(sheep, ModItems.DRAGON_SCALE.get()).isEmpty());
        L.tick(60);
        // The drops are summed by count, not by entity, so two scales count the same whether they
        // fall as one stack of 2 or as two stacks of 1.
        assertEquals(2, itemsNear(sheep, ModItems.DRAGON_SCALE.get()).stream().mapToInt(ItemStack::getCount).sum(), "tall grass pays two scales");
        assertEquals(InteractionResult.PASS, p.interactOn(sheep, InteractionHand.MAIN_HAND), "a paid sheep is full");
        assertEquals(2, held(p).getCount());
    }

    /**
     * Two gunpowder arm two sheep 2 blocks apart. Detonating one removes it, and its blast lights
     * the neighbour instead of hurting it. The neighbour then goes off by itself within 25 ticks.
     */
    @Test
    void gunpowderMakesSheepExplosiveAndChainsDetonate() {
        BlockPos at = fresh();
        BerkianSheep a = spawn(ModEntities.BERKIAN_SHEEP.get(), at);
        BerkianSheep b = spawn(ModEntities.BERKIAN_SHEEP.get(), at.east(2));
        ServerPlayer p = player(at.offset(0, 0, 3), new ItemStack(Items.GUNPOWDER, 2));
        assertEquals(InteractionResult.CONSUME, p.interactOn(a, InteractionHand.MAIN_HAND));
        assertEquals(InteractionResult.CONSUME, p.interactOn(b, InteractionHand.MAIN_HAND));
        assertTrue(a.isExplosive() && b.isExplosive());
        assertTrue(held(p).isEmpty());
        assertTrue(told(p, "message.berksheepmod.sheep.gunpowder"));
        // Called directly rather than waiting for a fuse, so the first sheep goes off at once and
        // the neighbour is still alive for the next assertion.
        a.detonate();
        assertTrue(a.isRemoved());
        assertTrue(b.isAlive(), "the blast lights a neighbour instead of hurting it");
        L.tick(25);
        assertTrue(b.isRemoved(), "the lit neighbour goes off on its own fuse");
    }

    /**
     * Patches 1 and 3 are painted and then sheared off as one dragon target item beside the normal
     * white wool. The shears take one point of wear, and the sheep is left shorn and without
     * paint.
     */
    @Test
    void shearingTakesPaintedPatchesAsDragonTarget() {
        BlockPos at = fresh();
        BerkianSheep sheep = spawn(ModEntities.BERKIAN_SHEEP.get(), at);
        sheep.setColour(WoolArea.PATCH_1, DyeColor.RED);
        sheep.setColour(WoolArea.PATCH_3, DyeColor.BLUE);
        ServerPlayer p = player(at.east(2), new ItemStack(Items.SHEARS));
        assertEquals(InteractionResult.CONSUME, shear(p, sheep));
        assertEquals(1, level().getEntitiesOfClass(ItemEntity.class, sheep.getBoundingBox().inflate(4), d -> d.getItem().getItem() instanceof DragonTargetItem).size(), "patches come off as a dragon target");
        assertFalse(itemsNear(sheep, Items.WHITE_WOOL).isEmpty(), "the fleece still drops");
        assertEquals(1, held(p).getDamageValue(), "the shears wear");
        assertTrue(sheep.isSheared());
        assertFalse(sheep.hasPaint());
        assertEquals(InteractionResult.PASS, shear(p, sheep), "a shorn sheep is sheared again");
        // A second, unpainted sheep 6 blocks east is sheared with the same shears to compare its
        // drops.
        BerkianSheep bare = spawn(ModEntities.BERKIAN_SHEEP.get(), at.east(6));
        shear(p, bare);
        assertTrue(bare.isSheared());
        // The 12-block box around the first spot covers both sheep, so a total of one dragon
        // target means the bare sheep added none.
        assertEquals(1, level().getEntitiesOfClass(ItemEntity.class, new AABB(at).inflate(12), d -> d.getItem().getItem() instanceof DragonTargetItem).size(), "an unpainted fleece gave a target");
    }

    /**
     * Four offers in turn: red dye is refused with a message and left in hand, red dragon paint is
     * refused because a fleece takes only white or black, black paint works and uses one of two,
     * and white paint on a shorn sheep is refused.
     */
    @Test
    void dyeIsRefusedAndDragonPaintPaintsTheFleece() {
        BlockPos at = fresh();
        BerkianSheep sheep = spawn(ModEntities.BERKIAN_SHEEP.get(), at);
        ServerPlayer p = player(at.east(2), new ItemStack(RED_DYE));
        p.interactOn(sheep, InteractionHand.MAIN_HAND);
        assertTrue(told(p, "message.berksheepmod.sheep.wants_paint"));
        assertEquals(DyeColor.WHITE, sheep.getColor());
        assertEquals(1, held(p).getCount());
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.RED_DRAGON_PAINT.get()));
        p.interactOn(sheep, InteractionHand.MAIN_HAND);
        assertTrue(told(p, "message.berksheepmod.sheep.fleece_colour"), "a fleece takes only white or black");
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BLACK_DRAGON_PAINT.get(), 2));
        assertEquals(InteractionResult.CONSUME, p.interactOn(sheep, InteractionHand.MAIN_HAND));
        assertEquals(DyeColor.BLACK, sheep.getColor());
        assertEquals(1, held(p).getCount());
        // After the black paint, hidesIn accepts this sheep; the natural black sheep in the next
        // test does not.
        assertTrue(MrsMildew.hidesIn(sheep));
        // Shorn by setter rather than shears, so the colour stays black and the later refusal can
        // be checked against it.
        sheep.setSheared(true);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.WHITE_DRAGON_PAINT.get()));
        p.interactOn(sheep, InteractionHand.MAIN_HAND);
        assertTrue(told(p, "message.berksheepmod.brush.shorn"));
        assertEquals(DyeColor.BLACK, sheep.getColor());
    }

    /**
     * setColor(WHITE) on a natural black sheep is ignored. Dye offered to it is refused with its
     * own message and not used up.
     */
    @Test
    void naturalBlackSheepStaysBlackAndWillNotBreed() {
        BlockPos at = fresh();
        BerkianSheep black = spawn(ModEntities.NATURAL_BLACK_SHEEP.get(), at);
        assertInstanceOf(NaturalBlackSheep.class, black);
        black.setColor(DyeColor.WHITE);
        assertEquals(DyeColor.BLACK, black.getColor());
        assertFalse(black.canFallInLove());
        ServerPlayer p = player(at.east(2), new ItemStack(RED_DYE));
        p.interactOn(black, InteractionHand.MAIN_HAND);
        assertTrue(told(p, "message.berksheepmod.sheep.natural_fleece"));
        assertEquals(1, held(p).getCount());
        assertFalse(MrsMildew.hidesIn(black), "a natural black fleece is no disguise");
    }

    /**
     * Short grass is scale food, as in the chewing test, so it must not count as breeding food,
     * while wheat does.
     */
    @Test
    void sheepGoalsUseHuddleAndBerkianTemptation() {
        BerkianSheep sheep = spawn(ModEntities.BERKIAN_SHEEP.get(), fresh());
        assertTrue(sheep.goalSelector.getAvailableGoals().stream().anyMatch(w -> w.getGoal() instanceof HuddleGoal));
        assertFalse(sheep.isFood(new ItemStack(Items.SHORT_GRASS)), "grass is scale food, not breeding food");
        assertTrue(sheep.isFood(new ItemStack(Items.WHEAT)));
    }

    /**
     * A bucket turns into yak milk, an empty hand mounts the yak, and the shears only work on a
     * woolly yak. Calling ate() restores the wool at once, with no ticks in between.
     */
    @Test
    void yakIsMilkedRiddenAndSheared() {
        BlockPos at = fresh();
        Yak yak = spawn(ModEntities.YAK.get(), at);
        ServerPlayer p = player(at.east(2), new ItemStack(Items.BUCKET));
        p.interactOn(yak, InteractionHand.MAIN_HAND);
        assertTrue(held(p).is(ModItems.YAK_MILK.get()));
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        p.interactOn(yak, InteractionHand.MAIN_HAND);
        // The player, now riding, is the one who shears next, so shearing works from the saddle.
        assertSame(yak, p.getVehicle());
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SHEARS));
        assertEquals(InteractionResult.CONSUME, shear(p, yak));
        assertFalse(itemsNear(yak, ModItems.YAK_WOOL.get()).isEmpty());
        assertEquals(InteractionResult.PASS, shear(p, yak), "a shorn yak is sheared again");
        yak.ate();
        assertEquals(InteractionResult.CONSUME, shear(p, yak), "grazing grows the wool back");
    }

    /**
     * The lead's finalizeSpawn with null group data starts a herd, and each later yak is handed
     * the data returned by the one before. Out of 100 followers at least 70 and fewer than all 100
     * must match the lead. With one in five rolling anew, about 80 would match, plus any fresh
     * roll that happens to land on the lead's coat, and the window allows for random spread around
     * that.
     */
    @Test
    void aSpawningYakHerdSharesOneCoatThoughAboutOneInFiveRollsItsOwn() {
        // The difficulty at the world origin is used only because finalizeSpawn needs one; these
        // yaks are never added to the level.
        var difficulty = level().getCurrentDifficultyAt(BlockPos.ZERO);
        Yak lead = ModEntities.YAK.get().create(level());
        SpawnGroupData herd = lead.finalizeSpawn(level(), difficulty, MobSpawnType.NATURAL, null);
        int same = 0;
        for (int i = 0; i < 100; i++) {
            Yak yak = ModEntities.YAK.get().create(level());
            herd = yak.finalizeSpawn(level(), difficulty, MobSpawnType.NATURAL, herd);
            if (yak.getCoat() == lead.getCoat()) same++;
        }
        assertTrue(same >= 70 && same < 100, same + " of 100 herd yaks wear the lead's coat");
    }

    @Test
    void shornYakRegrowsItsWoolInFiveMinutes() {
        Yak yak = spawn(ModEntities.YAK.get(), fresh());
        ItemStack shears = new ItemStack(Items.SHEARS);
        // Sheared directly with a null player, so no interaction or drop handling is involved,
        // only the regrowth timer.
        yak.onSheared(null, shears, level(), yak.blockPosition());
        // At 5990 ticks the wool must still be missing, and by 6010 it must be back, which pins
        // the regrowth to around 6000 ticks, five minutes at 20 ticks a second.
        L.tick(5990);
        assertFalse(yak.isShearable(null, shears, level(), yak.blockPosition()), "regrew early");
        L.tick(20);
        assertTrue(yak.isShearable(null, shears, level(), yak.blockPosition()), "no regrowth after 6000 ticks");
    }

    /**
     * Only the ewe is dyed black, and the single lamb found within 3 blocks must be black too.
     * Both parents are put in love by the player before spawnChildFromBreeding is called directly,
     * skipping the usual search for a mate.
     */
    @Test
    void berkianSheepBreedABerkianLambOfTheParentsColour() {
        BlockPos at = fresh();
        BerkianSheep ewe = spawn(ModEntities.BERKIAN_SHEEP.get(), at), ram = spawn(ModEntities.BERKIAN_SHEEP.get(), at.east());
        ewe.setColor(DyeColor.BLACK);
        ServerPlayer p = player(at.offset(0, 0, 2), ItemStack.EMPTY);
        ewe.setInLove(p);
        ram.setInLove(p);
        ewe.spawnChildFromBreeding(level(), ram);
        List<BerkianSheep> lambs = level().getEntitiesOfClass(BerkianSheep.class, ewe.getBoundingBox().inflate(3), BerkianSheep::isBaby);
        assertEquals(1, lambs.size());
        assertEquals(DyeColor.BLACK, lambs.get(0).getColor());
    }

    /**
     * One server tick lets the new boar, sow and player settle into the level before the hit. The
     * two ticks after it give the boar's goals a chance to pick the attacker as target. The coat
     * check then breeds twenty piglets from coats 1 and 2 without adding them to the level.
     */
    @Test
    void boarStrikesBackAtItsAttackerAndPigletsTakeAParentsCoat() {
        BlockPos at = fresh();
        Boar boar = spawn(ModEntities.BOAR.get(), at), sow = spawn(ModEntities.BOAR.get(), at.east(2));
        ServerPlayer p = player(at.offset(0, 0, 3), ItemStack.EMPTY);
        L.tick(1);
        boar.hurt(level().damageSources().mobAttack(p), 1.0F);
        L.tick(2);
        assertSame(p, boar.getTarget(), "the boar did not turn on its attacker");
        boar.setCoat(1);
        sow.setCoat(2);
        for (int i = 0; i < 20; i++) assertTrue(Set.of(1, 2).contains(boar.getBreedOffspring(level(), sow).getCoat()));
    }

    /** Every egg of this kind lying anywhere in the level. */
    static int laid(Item egg) {
        // The box spans 30 million blocks each way horizontally and y from -2048 to 2048, so it
        // covers any position an egg can hold, and the sum is over stack counts, not drop
        // entities.
        return level().getEntitiesOfClass(ItemEntity.class, new AABB(-3e7, -2048, -3e7, 3e7, 2048, 3e7), d -> d.getItem().is(egg)).stream().mapToInt(d -> d.getItem().getCount()).sum();
    }

    /**
     * Each loop sets eggTime to 1 and runs one aiStep, so each pass lays one egg, 1000 in all.
     * ancient and plain start as minus the eggs already lying in the level from earlier tests, so
     * after adding the new totals they hold only this hen's eggs. For example, 4 plain eggs left
     * over give plain = -4, and 994 eggs later it reads 990.
     */
    @Test
    void chickenLaysAThousandYearEggAboutOnceInAHundred() {
        BerkianChicken hen = spawn(ModEntities.BERKIAN_CHICKEN.get(), fresh());
        hen.setNoAi(true); // she lays where she stands instead of strolling off the floor
        int ancient = -laid(ModItems.THOUSAND_YEAR_OLD_EGG.get()), plain = -laid(Items.EGG);
        for (int i = 0; i < 1000; i++) {
            hen.eggTime = 1;
            hen.aiStep();
        }
        // Counted over the whole level, so the count does not hang on where she and her eggs are.
        ancient += laid(ModItems.THOUSAND_YEAR_OLD_EGG.get());
        plain += laid(Items.EGG);
        assertEquals(1000, ancient + plain, "one egg per lay");
        // About one in a hundred gives around 10 ancient eggs in 1000 lays; the window of 2 to 30
        // leaves room for chance.
        assertTrue(ancient >= 2 && ancient <= 30, ancient + " ancient eggs in 1000 lays");
    }

    /**
     * A 7 by 7 pool of water is laid one block down, centred 8 blocks east. She faces +z, so a
     * sheep 3 blocks ahead is in her strip and one 3 blocks behind is not. She is then moved over
     * the pool, and after 8 ticks the pool's east edge, 3 blocks from her, must be frosted ice.
     */
    @Test
    void mrsMildewSweepsHerStripAndFreezesWater() {
        BlockPos at = fresh();
        for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) level().setBlockAndUpdate(at.offset(dx, -1, dz).east(8), Blocks.WATER.defaultBlockState());
        // Called with a null sheep, so she appears from nothing at the given spot.
        MrsMildew boss = MrsMildew.emerge(level(), null, Vec3.atBottomCenterOf(at));
        ServerPlayer p = player(at.offset(0, 0, 2), ItemStack.EMPTY);
        boss.setYHeadRot(0); // facing +z
        Sheep ahead = spawn(EntityType.SHEEP, at.offset(0, 0, 3)), behind = spawn(EntityType.SHEEP, at.offset(0, 0, -3));
        // Both sheep start at the same vanilla full health, so one reading serves to check both.
        float full = ahead.getHealth();
        assertTrue(boss.doHurtTarget(p));
        assertTrue(ahead.getHealth() < full, "the sheep in her strip was not swept");
        assertEquals(full, behind.getHealth(), "the sheep behind her was struck");
        boss.setPos(Vec3.atBottomCenterOf(at.east(8)));
        boss.setOnGround(true);
        L.tick(8);
        assertTrue(level().getBlockState(at.east(11).below()).is(Blocks.FROSTED_ICE), "no frost walk");
    }

    /**
     * The floor is widened to cover the whole area the basket might fall in, x from -2 to 6 and z
     * from -8 to 2. A sneaking player using an empty hand on the basket lifts it, leaving air and
     * a carried basket entity tied to that player. After the hurt and 30 ticks, the entity must be
     * gone and exactly one basket block, with all 3 fish, must stand somewhere in that area up to
     * 2 blocks high.
     */
    @Test
    void aBasketDroppedByItsCarrierFallsAndSettlesAsABlockWithItsFish() {
        BlockPos at = fresh();
        for (int dx = -2; dx <= 6; dx++) for (int dz = -8; dz <= 2; dz++) level().setBlock(at.offset(dx, -1, dz), Blocks.STONE.defaultBlockState(), 3);
        level().setBlockAndUpdate(at, ModBlocks.FISH_BASKET.get().defaultBlockState());
        ((FishBasketBlockEntity) level().getBlockEntity(at)).add(new ItemStack(ModItems.RAW_NORTHERN_FISH.get(), 3), 3);
        ServerPlayer p = player(at.east(2), ItemStack.EMPTY);
        p.setShiftKeyDown(true);
        // The hit is on the top face at the block's centre, so this is an ordinary use of the
        // block from above while sneaking.
        p.gameMode.useItemOn(p, level(), ItemStack.EMPTY, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(at), Direction.UP, at, false));
        assertTrue(level().getBlockState(at).isAir(), "the basket was lifted");
        CarriedBasket basket = level().getEntitiesOfClass(CarriedBasket.class, new AABB(at).inflate(4)).get(0);
        // The carry is recorded as the basket entity's UUID under the player, which is how the
        // test ties the two together.
        assertEquals(basket.getUUID(), CarryHandler.carriedBy(p));
        p.hurt(level().damageSources().generic(), 1.0F); // a hurt carrier bucks the carry off, back and up
        L.tick(30);
        assertTrue(basket.isRemoved(), "the basket did not settle");
        List<FishBasketBlockEntity> set = new ArrayList<>();
        for (BlockPos b : BlockPos.betweenClosed(at.offset(-2, 0, -8), at.offset(6, 2, 2))) if (level().getBlockEntity(b) instanceof FishBasketBlockEntity be) set.add(be);
        assertEquals(1, set.size(), "no basket block where it fell");
        assertEquals(3, set.get(0).total(), "its fish came with it");
    }

    /**
     * The ball starts 3 blocks up and falls 0.8 blocks a tick, so it lands within the 10 ticks
     * allowed. At least one fire block must then be found in the 7 by 3 by 7 box around the
     * landing spot.
     */
    @Test
    void aLandingFlameBallBurstsAndSetsTheGroundAlight() {
        BlockPos at = fresh();
        LaunchedFlameBall ball = new LaunchedFlameBall(level(), at.getX() + 0.5, at.getY() + 3, at.getZ() + 0.5);
        ball.setDeltaMovement(0, -0.8, 0);
        level().addFreshEntity(ball);
        L.tick(10);
        assertTrue(ball.isRemoved(), "the flame ball did not burst on landing");
        int fires = 0;
        for (BlockPos b : BlockPos.betweenClosed(at.offset(-3, -1, -3), at.offset(3, 1, 3))) if (level().getBlockState(b).is(Blocks.FIRE)) fires++;
        assertTrue(fires > 0, "no fire was lit on the ground");
    }

    /**
     * With setLights(false) the burst may not place fire blocks, yet the sheep 2 blocks east must
     * still catch fire. The ball starts only 1 block up at 0.5 blocks a tick, so it lands within
     * the 4 ticks allowed.
     */
    @Test
    void aFlameBallSetsCreaturesNearItsBurstAlightButOneThatMayNotLightLeavesNoFire() {
        BlockPos at = fresh();
        Sheep sheep = spawn(EntityType.SHEEP, at.east(2));
        // Without AI the sheep stays 2 blocks from the burst instead of wandering off.
        sheep.setNoAi(true);
        LaunchedFlameBall ball = new LaunchedFlameBall(level(), at.getX() + 0.5, at.getY() + 1, at.getZ() + 0.5);
        ball.setLights(false); // as an eruption throws them
        ball.setDeltaMovement(0, -0.5, 0);
        level().addFreshEntity(ball);
        L.tick(4);
        assertTrue(ball.isRemoved());
        assertTrue(sheep.isOnFire(), "the sheep beside the burst is not burning");
        for (BlockPos b : BlockPos.betweenClosed(at.offset(-3, -1, -3), at.offset(3, 1, 3))) assertFalse(level().getBlockState(b).is(Blocks.FIRE), "fire at " + b);
    }

    /**
     * The first paint is used (2 to 1), and a second coat on a painted hen is refused and not
     * used. The remover, a single item, is used up when it strips the paint, and no "nothing to
     * strip" message is sent.
     */
    @Test
    void chickenTakesPaintAndRemover() {
        BlockPos at = fresh();
        BerkianChicken hen = spawn(ModEntities.BERKIAN_CHICKEN.get(), at);
        ServerPlayer p = player(at.east(2), new ItemStack(ModItems.RED_DRAGON_PAINT.get(), 2));
        p.interactOn(hen, InteractionHand.MAIN_HAND);
        assertTrue(hen.painted());
        assertEquals(1, held(p).getCount());
        p.interactOn(hen, InteractionHand.MAIN_HAND);
        assertEquals(1, held(p).getCount(), "paint on a painted chicken is not used");
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.DRAGON_PAINT_REMOVER.get()));
        p.interactOn(hen, InteractionHand.MAIN_HAND);
        assertFalse(hen.painted());
        assertTrue(held(p).isEmpty());
        assertFalse(told(p, "nothing_to_strip"));
    }

    /** A chicken loaded from a save that holds this coat and paint. */
    static BerkianChicken saved(int coat, boolean painted) {
        // Saving a fresh chicken gives a full tag with its entity id, which EntityType.create
        // needs to pick the type; only Coat and Painted are then overwritten before loading.
        CompoundTag tag = new CompoundTag();
        ModEntities.BERKIAN_CHICKEN.get().create(level()).save(tag);
        tag.putInt("Coat", coat);
        tag.putBoolean("Painted", painted);
        return (BerkianChicken) EntityType.create(tag, level()).orElseThrow();
    }

    /**
     * Thirty natural spawns must show all three coats, 0, 1 and 2. A saved coat of 4 loads as 1,
     * wrapping round three coats (4 mod 3 = 1). Chicks from a painted hen of coat 1 and a rooster
     * of coat 2 are never painted and, over twenty, show both coats.
     */
    @Test
    void chickensSpawnInEachCoatAndAChickTakesAParentsCoatButNotItsPaint() {
        Set<Integer> coats = new java.util.HashSet<>();
        for (int i = 0; i < 30; i++) {
            BerkianChicken hen = ModEntities.BERKIAN_CHICKEN.get().create(level());
            hen.finalizeSpawn(level(), level().getCurrentDifficultyAt(BlockPos.ZERO), MobSpawnType.NATURAL, null);
            coats.add(hen.coat());
        }
        assertEquals(Set.of(0, 1, 2), coats, "every coat turns up in thirty spawns");
        BerkianChicken hen = saved(4, true), rooster = saved(2, false);
        assertEquals(1, hen.coat(), "a saved coat past the last wraps round");
        Set<Integer> chicks = new java.util.HashSet<>();
        for (int i = 0; i < 20; i++) {
            BerkianChicken chick = hen.getBreedOffspring(level(), rooster);
            assertFalse(chick.painted(), "paint is not inherited");
            chicks.add(chick.coat());
        }
        assertEquals(Set.of(1, 2), chicks, "chicks take either parent's coat");
    }

    /**
     * Two seeds put two chickens in love and both are eaten. The loop ticks until a third chicken
     * is within 8 blocks or 200 ticks pass, stopping as soon as the chick appears.
     */
    @Test
    void seedsPutTwoBerkianChickensInLoveAndTheyHatchAChick() {
        BlockPos at = fresh();
        BerkianChicken hen = spawn(ModEntities.BERKIAN_CHICKEN.get(), at), rooster = spawn(ModEntities.BERKIAN_CHICKEN.get(), at.east());
        ServerPlayer p = player(at.east(2), new ItemStack(Items.WHEAT_SEEDS, 2));
        p.interactOn(hen, InteractionHand.MAIN_HAND);
        p.interactOn(rooster, InteractionHand.MAIN_HAND);
        assertTrue(hen.isInLove() && rooster.isInLove(), "seeds did not put the chickens in love");
        assertTrue(held(p).isEmpty(), "the seeds were not eaten");
        java.util.function.IntSupplier flock = () -> level().getEntitiesOfClass(BerkianChicken.class, new net.minecraft.world.phys.AABB(at).inflate(8)).size();
        for (int t = 0; t < 200 && flock.getAsInt() < 3; t++) L.tick(1);
        assertEquals(3, flock.getAsInt(), "no chick hatched");
    }

    /**
     * A Berkian sheep killed with 1000 damage drops only its own raw mutton. A vanilla sheep on a
     * separate plot, so the two sets of drops cannot mix, keeps vanilla mutton and drops none of
     * the mod's.
     */
    @Test
    void berkianSheepDropsItsOwnMutton() {
        BlockPos at = fresh();
        BerkianSheep sheep = spawn(ModEntities.BERKIAN_SHEEP.get(), at);
        sheep.hurt(level().damageSources().generic(), 1000F);
        assertFalse(itemsNear(sheep, ModItems.RAW_BERKIAN_MUTTON.get()).isEmpty(), "no Berkian mutton dropped");
        assertTrue(itemsNear(sheep, Items.MUTTON).isEmpty(), "vanilla mutton was left in the drops");
        var plain = spawn(EntityType.SHEEP, fresh());
        plain.hurt(level().damageSources().generic(), 1000F);
        assertFalse(itemsNear(plain, Items.MUTTON).isEmpty(), "other sheep keep vanilla mutton");
        assertTrue(itemsNear(plain, ModItems.RAW_BERKIAN_MUTTON.get()).isEmpty());
    }

    /**
     * Shorn and burning when killed, the sheep must drop the cooked mutton and no raw mutton.
     */
    @Test
    void aBurningShearedBerkianSheepDropsItsOwnCookedMutton() {
        BerkianSheep sheep = spawn(ModEntities.BERKIAN_SHEEP.get(), fresh());
        sheep.setSheared(true);
        sheep.igniteForSeconds(5);
        sheep.hurt(level().damageSources().generic(), 1000F);
        assertFalse(itemsNear(sheep, ModItems.COOKED_BERKIAN_MUTTON.get()).isEmpty(), "no cooked Berkian mutton");
        assertTrue(itemsNear(sheep, ModItems.RAW_BERKIAN_MUTTON.get()).isEmpty(), "raw mutton from a burning sheep");
    }

    /**
     * The fox is set to 1 health and its attack kills the hen. It must then hold 1 plus a quarter
     * of its max health, and the hen drops no raw chicken. A second hen on another plot, killed by
     * generic damage, still drops its meat.
     */
    @Test
    void taggedHuntersHuntHealOnKillAndPreyDropsNothing() {
        BlockPos at = fresh();
        Fox fox = spawn(EntityType.FOX, at);
        assertTrue(fox.targetSelector.getAvailableGoals().stream().anyMatch(w -> w.getGoal() instanceof NearestAttackableTargetGoal<?>));
        BerkianChicken hen = spawn(ModEntities.BERKIAN_CHICKEN.get(), at.east(1));
        fox.setHealth(1);
        hen.hurt(level().damageSources().mobAttack(fox), 1000F);
        assertEquals(1 + fox.getMaxHealth() / 4F, fox.getHealth(), 1e-4);
        assertTrue(itemsNear(hen, ModItems.RAW_BERKIAN_CHICKEN.get()).isEmpty(), "eaten prey drops nothing");
        BerkianChicken other = spawn(ModEntities.BERKIAN_CHICKEN.get(), fresh());
        other.hurt(level().damageSources().generic(), 1000F);
        assertFalse(itemsNear(other, ModItems.RAW_BERKIAN_CHICKEN.get()).isEmpty(), "prey that dies otherwise drops");
    }

    /**
     * Given a sheep, emerge removes it and puts the boss in the level under her own UUID. A
     * lightning strike charges her, and she is never despawned for distance, even at a squared
     * distance of a million.
     */
    @Test
    void mrsMildewEmergesInPlaceOfASheepAndIsChargedByLightning() {
        BlockPos at = fresh();
        BerkianSheep sheep = spawn(ModEntities.BERKIAN_SHEEP.get(), at);
        MrsMildew boss = MrsMildew.emerge(level(), sheep, sheep.position());
        assertNotNull(boss);
        assertTrue(sheep.isRemoved());
        assertSame(boss, level().getEntity(boss.getUUID()));
        assertFalse(boss.isPowered());
        boss.thunderHit(level(), EntityType.LIGHTNING_BOLT.create(level()));
        assertTrue(boss.isPowered());
        assertFalse(boss.removeWhenFarAway(1e6));
    }

    /**
     * The client's own player is moved 10 blocks east of the spawn so it is near her. The
     * overlay's bars are snapshotted first, so only a new bar carrying her display name counts.
     * After half her health is lost and she is renamed, the bar shows the new name and a progress
     * equal to health over max health. Discarding her removes the bar.
     */
    @Test
    void mrsMildewsBossBarReachesTheClientFollowsHerHealthAndNameAndGoesWithHer() {
        // r = 12 gives a 25 by 25 floor, wide enough for the player 10 blocks away to stand on
        // stone.
        BlockPos at = fresh(12);
        L.client().serverPlayer().moveTo(at.getX() + 10.5, at.getY(), at.getZ() + 0.5);
        var bars = L.client().minecraft().gui.getBossOverlay().events;
        Set<UUID> before = Set.copyOf(bars.keySet());
        MrsMildew boss = MrsMildew.emerge(level(), null, Vec3.atBottomCenterOf(at));
        L.tick(1);
        assertTrue(bars.values().stream().anyMatch(b -> !before.contains(b.getId()) && b.getName().getString().equals(boss.getDisplayName().getString())));
        boss.hurt(level().damageSources().generic(), boss.getMaxHealth() / 2);
        boss.setCustomName(Component.literal("Aunt Mildew"));
        L.tick(1);
        var bar = bars.values().stream().filter(b -> b.getName().getString().equals("Aunt Mildew")).findFirst().orElseThrow();
        // Half her health gone puts the ratio near 0.5, so under 0.6 shows the bar moved.
        assertTrue(bar.getProgress() < 0.6F, "the bar did not drop with her health");
        assertEquals(boss.getHealth() / boss.getMaxHealth(), bar.getProgress(), 1e-3);
        boss.discard();
        L.tick(1);
        assertFalse(bars.containsKey(bar.getId()), "her bar outlived her");
    }

    @Test
    void mrsMildewCountsPlayerKillsAndGrowsWithHerFlock() {
        BlockPos at = fresh();
        MrsMildew boss = MrsMildew.emerge(level(), null, Vec3.atBottomCenterOf(at));
        ServerPlayer victim = player(at.east(3), ItemStack.EMPTY);
        assertTrue(victim.hurt(level().damageSources().mobAttack(boss), Float.MAX_VALUE));
        assertTrue(victim.isDeadOrDying());
        assertEquals(1, boss.getKills());
        L.server().getPlayerList().remove(victim); // gone, so her sweep at him spares the sheep below
        float before = boss.getMaxHealth();
        // Out of her swing's reach (her sweep now deals the mod's loaded damage types), inside her flock range.
        for (BlockPos far : List.of(at.offset(-12, 0, 0), at.offset(0, 0, -12))) {
            // fresh() lays stone only 3 blocks out, so each far sheep gets its own stone block to
            // stand on.
            level().setBlock(far.below(), Blocks.STONE.defaultBlockState(), 3);
            spawn(ModEntities.BERKIAN_SHEEP.get(), far);
        }
        L.tick(21);
        assertEquals(before + 80, boss.getMaxHealth(), 1e-3, "each sheep of her flock gives 40 max health");
        CompoundTag saved = new CompoundTag();
        assertTrue(boss.save(saved));
        MrsMildew reloaded = (MrsMildew) EntityType.create(saved, level()).orElseThrow();
        assertEquals(before + 80, reloaded.getMaxHealth(), 1e-3, "her flock's health comes back with her");
        assertEquals(1, reloaded.getKills());
    }

    static boolean awarded(ServerPlayer p, String id) {
        return p.getAdvancements().isDone(L.server().getAdvancements().get(ResourceLocation.fromNamespaceAndPath("berksheepmod", id)));
    }

    /**
     * The summoner stands 12 blocks east and the racer 8 blocks south, yet she picks the summoner.
     * After she kills both, they respawn as new player objects, so both variables are reassigned.
     * A second kill of the racer grants nowhere_to_run. With the racer then 60 blocks and the
     * summoner 70 blocks away, she still targets the summoner after 21 ticks.
     */
    @Test
    void mrsMildewGoesForTheSummonerAndOnceEveryRacerFellHuntsThemPastHerRange() {
        BlockPos at = fresh(14);
        MrsMildew boss = MrsMildew.emerge(level(), null, Vec3.atBottomCenterOf(at));
        ServerPlayer summoner = player(at.offset(12, 0, 0), ItemStack.EMPTY), racer = player(at.offset(0, 0, 8), ItemStack.EMPTY);
        boss.rememberRace(summoner.getUUID(), List.of(racer.getUUID()));
        L.tick(2);
        // Two ticks let her target goals run once the race is known.
        assertSame(summoner, boss.getTarget(), "the race's summoner comes before a nearer racer");
        for (ServerPlayer fell : List.of(racer, summoner)) fell.hurt(level().damageSources().mobAttack(boss), Float.MAX_VALUE);
        // respawn returns a fresh ServerPlayer, so every later check must use the returned object.
        racer = L.server().getPlayerList().respawn(racer, false, Entity.RemovalReason.KILLED);
        summoner = L.server().getPlayerList().respawn(summoner, false, Entity.RemovalReason.KILLED);
        assertFalse(awarded(racer, "nowhere_to_run"));
        racer.hurt(level().damageSources().mobAttack(boss), Float.MAX_VALUE);
        assertTrue(awarded(racer, "nowhere_to_run"), "a racer she kills twice");
        racer = L.server().getPlayerList().respawn(racer, false, Entity.RemovalReason.KILLED);
        // Both stand far past her 40-block follow range: only a hunt still goes after them.
        summoner.setPos(Vec3.atBottomCenterOf(at.offset(70, 0, 0)));
        racer.setPos(Vec3.atBottomCenterOf(at.offset(0, 0, -60)));
        L.tick(21);
        assertSame(summoner, boss.getTarget(), "she does not hunt the racers down");
        boss.discard();
    }

    /**
     * Two bosses 6 blocks apart, with no AI, are brought to a meeting tick. Their random sources
     * are seeded so the meeting rolls a team. The witness 10 blocks away must then receive the
     * mildew_coalition advancement.
     */
    @Test
    void mildewsWhoMeetAndTeamUpEarnTheWitnessesTheCoalitionAdvancement() {
        BlockPos at = fresh(14);
        ServerPlayer witness = player(at.offset(0, 0, 10), ItemStack.EMPTY);
        MrsMildew a = spawn(ModEntities.MRS_MILDEW.get(), at), b = spawn(ModEntities.MRS_MILDEW.get(), at.east(6));
        a.setNoAi(true);
        b.setNoAi(true); // so nothing else draws on their dice before the meeting
        while (a.tickCount % 20 != 19) L.tick(1);
        // The search starts at seed 0 and stops at the first seed whose first float is below
        // TEAM_CHANCE.
        long seed = 0;
        while (RandomSource.create(seed).nextFloat() >= MildewPacts.TEAM_CHANCE) seed++; // the first roll decides a team
        // Both share the same seed, so whichever of them rolls for the meeting draws the same
        // first float.
        a.getRandom().setSeed(seed);
        b.getRandom().setSeed(seed);
        L.tick(1); // they meet every twentieth tick
        assertTrue(MildewPacts.get(level()).sameTeam(a.getUUID(), b.getUUID()), "they did not team up");
        assertTrue(awarded(witness, "mildew_coalition"));
        a.discard();
        b.discard();
    }

    /**
     * Up to 100 pairs are created but not added to the level, and each is decided once. Any pair
     * that did not team up must get the same outcome when decided again. The first team and the
     * first fight are kept for the checks that follow.
     */
    @Test
    void mildewsKeepTheirFirstMeetingsOutcomeATeamPoolsWhatItKnowsAndFoesFightTillOneDies() {
        MildewPacts pacts = MildewPacts.get(level());
        MrsMildew[] team = null, feud = null;
        for (int i = 0; i < 100 && (team == null || feud == null); i++) {
            MrsMildew a = ModEntities.MRS_MILDEW.get().create(level()), b = ModEntities.MRS_MILDEW.get().create(level());
            MildewPacts.Outcome met = pacts.decide(a, b);
            // Teammates never meet again (meetOthers skips them); any other pair replays its first outcome.
            if (met != MildewPacts.Outcome.TEAM) assertEquals(met, pacts.decide(a, b), "a second meeting replays the first");
            if (met == MildewPacts.Outcome.TEAM && team == null) team = new MrsMildew[] {a, b};
            if (met == MildewPacts.Outcome.FIGHT && feud == null) feud = new MrsMildew[] {a, b};
        }
        // team and feud are filled by the search above, so the pair that teamed up is checked to
        // be on the same team and not enemies.
        assertTrue(pacts.sameTeam(team[0].getUUID(), team[1].getUUID()) && !pacts.isEnemy(team[0].getUUID(), team[1].getUUID()));
        BlockPos at = fresh(10);
        ServerPlayer racer = player(at.offset(0, 0, 10), ItemStack.EMPTY);
        // Only team[0] learns of the race, and it is never added to the level. team[1] can only
        // target the racer through the pact's shared knowledge.
        team[0].rememberRace(null, List.of(racer.getUUID()));
        team[1].moveTo(Vec3.atBottomCenterOf(at));
        level().addFreshEntity(team[1]);
        L.tick(2);
        assertSame(racer, team[1].getTarget(), "what one of a team learns, the other acts on");
        // The two foes are placed 8 blocks apart on a new plot and must target each other within 2
        // ticks.
        assertTrue(pacts.isEnemy(feud[0].getUUID(), feud[1].getUUID()));
        BlockPos ring = fresh(10);
        feud[0].moveTo(Vec3.atBottomCenterOf(ring));
        feud[1].moveTo(Vec3.atBottomCenterOf(ring.east(8)));
        level().addFreshEntity(feud[0]);
        level().addFreshEntity(feud[1]);
        L.tick(2);
        assertSame(feud[1], feud[0].getTarget(), "foes go for each other");
        feud[1].hurt(level().damageSources().generic(), 10000.0F);
        // The feud must be cleared as soon as the foe dies, before any further tick. Two ticks
        // later the survivor has no target.
        assertFalse(pacts.hasFeud(feud[0].getUUID()), "a dead foe's feud is forgotten");
        L.tick(2);
        assertNull(feud[0].getTarget());
        team[1].discard();
        feud[0].discard();
    }

    /**
     * The loop searches up to 60 fresh pairs for one whose meeting ends in PART. Both are placed 6
     * blocks apart and told of the same racer 12 blocks away. After 5 ticks the first one is
     * hunting him. By 20 ticks later they have met and both shun him, and 20 more ticks on she has
     * dropped him as her target.
     */
    @Test
    void mildewsThatPartGiveUpTheirTargetAndShunItAWhile() {
        MildewPacts pacts = MildewPacts.get(level());
        MrsMildew a = null, b = null;
        for (int i = 0; i < 60 && a == null; i++) {
            MrsMildew x = ModEntities.MRS_MILDEW.get().create(level()), y = ModEntities.MRS_MILDEW.get().create(level());
            if (pacts.decide(x, y) == MildewPacts.Outcome.PART) { a = x; b = y; }
        }
        BlockPos at = fresh(14);
        ServerPlayer p = player(at.offset(0, 0, 12), ItemStack.EMPTY);
        a.moveTo(Vec3.atBottomCenterOf(at));
        b.moveTo(Vec3.atBottomCenterOf(at.east(6)));
        level().addFreshEntity(a);
        level().addFreshEntity(b);
        for (MrsMildew m : List.of(a, b)) m.rememberRace(null, List.of(p.getUUID())); // so both go for him at once
        L.tick(5);
        assertSame(p, a.getTarget());
        L.tick(20); // they meet and part
        assertTrue(a.shuns(p) && b.shuns(p), "neither gave him up on parting");
        L.tick(20);
        assertNull(a.getTarget(), "she went back to the one she shuns");
        a.discard();
        b.discard();
    }

    /**
     * Starting at 400 health, 10 wither damage is refused and heals her to 410, while 10 drowning
     * damage lands and takes her back to 400. Under the drowning effect, drowning damage turns
     * into 10 absorption instead. A lightning bolt's damage charges her. Frozen for 300 ticks and
     * set alight, she thaws within 20 ticks, gaining 10 armour and twice her movement speed while
     * burning.
     */
    @Test
    void witherHealsMrsMildewLightningChargesHerAndAThawLeavesHerAFrostFleece() {
        BlockPos at = fresh();
        MrsMildew boss = MrsMildew.emerge(level(), null, Vec3.atBottomCenterOf(at));
        boss.setNoAi(true);
        boss.setHealth(400.0F);
        assertFalse(boss.hurt(level().damageSources().wither(), 10.0F));
        assertEquals(410.0F, boss.getHealth(), 1e-3, "wither heals her");
        assertTrue(boss.hurt(level().damageSources().drown(), 10.0F), "without the drowning steel she drowns like anyone");
        assertEquals(400.0F, boss.getHealth(), 1e-3);
        // The drowning steel's mod is not here: its effect is registered under its name, as that mod would.
        var drowning = BuiltInRegistries.MOB_EFFECT.getHolder(MildewSteel.DROWNING).orElseGet(() -> Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, MildewSteel.DROWNING, new MobEffect(MobEffectCategory.HARMFUL, 0) { }));
        boss.addEffect(new MobEffectInstance(drowning, 400, 0));
        assertFalse(boss.hurt(level().damageSources().drown(), 10.0F));
        assertEquals(10.0F, boss.getAbsorptionAmount(), 1e-3, "under the drowning steel, drowning becomes absorption");
        assertFalse(boss.hurt(level().damageSources().lightningBolt(), 10.0F));
        assertTrue(boss.isPowered(), "a bolt's damage charges her");
        // Both values are read before the freeze and the burn, so the later checks measure only
        // the change they bring.
        double armour = boss.getAttributeValue(Attributes.ARMOR), speed = boss.getAttributeValue(Attributes.MOVEMENT_SPEED);
        boss.setTicksFrozen(300);
        boss.igniteForSeconds(5.0F);
        L.tick(20);
        assertFalse(boss.isFullyFrozen(), "she thaws after twenty ticks frozen solid");
        assertEquals(armour + 10.0, boss.getAttributeValue(Attributes.ARMOR), 1e-6, "the thaw leaves a frost fleece");
        assertEquals(speed * 2, boss.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6, "burning, she runs twice as fast");
        boss.discard();
    }

    /**
     * Extra stone along x = 0 from z -8 to -4 gives the far sheep ground to stand on. Weakness,
     * hunger and slowness at level one, plus two levels of mining fatigue, are applied before a
     * single hit on a player in front of her holding two cod.
     */
    @Test
    void anAfflictedMrsMildewSwingsAllRoundWeakerButFartherHeavierAndPassesHerWeaknessOn() {
        BlockPos at = fresh();
        for (int dz = -8; dz <= -4; dz++) level().setBlock(at.offset(0, -1, dz), Blocks.STONE.defaultBlockState(), 3);
        MrsMildew boss = MrsMildew.emerge(level(), null, Vec3.atBottomCenterOf(at));
        boss.setNoAi(true);
        boss.setYHeadRot(0); // facing +z
        ServerPlayer p = player(at.offset(0, 0, 2), new ItemStack(Items.COD, 2));
        // Vanilla caps absorption at the max absorption attribute, so it is raised to 100 first.
        // The full hit then lands on absorption, and the drop measures the damage exactly.
        p.getAttribute(Attributes.MAX_ABSORPTION).setBaseValue(100.0);
        p.setAbsorptionAmount(100.0F);
        Sheep behind = spawn(EntityType.SHEEP, at.offset(0, 0, -3)), far = spawn(EntityType.SHEEP, at.offset(0, 0, -7)), farther = spawn(EntityType.SHEEP, at.offset(0, 0, -8));
        for (var effect : List.of(MobEffects.WEAKNESS, MobEffects.HUNGER, MobEffects.MOVEMENT_SLOWDOWN)) boss.addEffect(new MobEffectInstance(effect, 400, 0));
        boss.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 400, 1));
        boss.setHealth(300.0F);
        L.tick(1);
        assertTrue(boss.doHurtTarget(p));
        // Her hit is 30, ten less for weakness and four more for slowness, so 24 comes off and 76
        // absorption is left.
        assertEquals(100.0F - (30 - 10 + 4), p.getAbsorptionAmount(), 1e-3, "ten weaker for thrashing, four heavier for slowness");
        assertEquals(1, p.getMainHandItem().getCount(), "hungry, she ate a fish from his hands");
        // Cod gives 2 nutrition, so eating one heals her by 4, taking her from 300 to 304.
        assertEquals(300.0F + 2 * 2, boss.getHealth(), 1e-3, "twice the fish's nutrition heals her");
        assertEquals(1, p.getEffect(MobEffects.WEAKNESS).getAmplifier(), "her weakness goes on one stronger");
        assertFalse(behind.isAlive(), "thrashing, she strikes behind her too");
        assertFalse(far.isAlive(), "two levels of fatigue reach two blocks farther");
        // The sheep 7 blocks behind her dies and the one at 8 survives, so her swing reaches past
        // 7 blocks but not to 8.
        assertTrue(farther.isAlive());
        boss.discard();
    }

    /**
     * The player is given 1000 health and full knockback resistance, so he survives and stays in
     * reach for all 80 ticks. A swing is counted each tick her attack animation value rises.
     * Uncharged she must swing twice in 80 ticks (every 40), and after a lightning hit charges her
     * she must swing four times (every 20).
     */
    @Test
    void mrsMildewSwingsEveryFortyTicksAndEveryTwentyCharged() {
        BlockPos at = fresh();
        MrsMildew boss = MrsMildew.emerge(level(), null, Vec3.atBottomCenterOf(at));
        ServerPlayer p = player(at.east(2), ItemStack.EMPTY);
        // Max health must be raised before health is set to 1000, since health is capped at max
        // health.
        p.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
        p.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1.0);
        for (boolean charged : new boolean[] {false, true}) {
            if (charged) assertFalse(boss.hurt(level().damageSources().lightningBolt(), 10.0F));
            p.setHealth(1000.0F);
            boss.setTarget(p);
            int swings = 0, last = boss.getAttackAnimationTick();
            for (int t = 0; t < 80; t++) {
                L.tick(1);
                if (boss.getAttackAnimationTick() > last) swings++;
                last = boss.getAttackAnimationTick();
            }
            assertEquals(charged ? 4 : 2, swings, charged ? "charged, she swings every 20 ticks" : "she swings every 40 ticks");
        }
        boss.discard();
    }

    /**
     * Creepers without AI stand 3 and 30 blocks east of her. After 41 ticks only the near one is
     * charged.
     */
    @Test
    void mrsMildewChargesTheCreepersNearHer() {
        BlockPos at = fresh();
        MrsMildew boss = MrsMildew.emerge(level(), null, Vec3.atBottomCenterOf(at));
        Creeper near = spawn(EntityType.CREEPER, at.east(3));
        Creeper far = spawn(EntityType.CREEPER, at.east(30));
        near.setNoAi(true);
        far.setNoAi(true);
        L.tick(41);
        assertTrue(near.isPowered());
        assertFalse(far.isPowered(), "only creepers within 16 blocks are charged");
        boss.discard();
    }

    /**
     * A wild wolf 3 blocks away is the sheep's threat, and within 3 ticks the sheep is frightened
     * and its huddle goal is running. A tame wolf 40 blocks off beside another sheep is no threat,
     * and its attempt to target that sheep is dropped at once.
     */
    @Test
    void aWildWolfFrightensSheepIntoAHuddleButATameOneDoesNot() {
        BlockPos at = fresh();
        BerkianSheep sheep = spawn(ModEntities.BERKIAN_SHEEP.get(), at);
        Wolf wolf = spawn(EntityType.WOLF, at.east(3));
        assertSame(wolf, SheepFlock.threatNear(sheep));
        L.tick(3);
        assertTrue(sheep.isFrightened());
        assertTrue(sheep.goalSelector.getAvailableGoals().stream().anyMatch(w -> w.isRunning() && w.getGoal() instanceof HuddleGoal));
        Wolf pet = spawn(EntityType.WOLF, at.offset(-2, 0, 40));
        BerkianSheep calm = spawn(ModEntities.BERKIAN_SHEEP.get(), at.offset(0, 0, 40));
        pet.tame(player(at.offset(-4, 0, 40), ItemStack.EMPTY));
        assertNull(SheepFlock.threatNear(calm), "a tame wolf that is not herding is no threat");
        pet.setTarget(calm);
        assertNull(pet.getTarget(), "a tame wolf never targets a Berkian sheep");
    }

    /**
     * A 25 by 25 floor holds a fence gate 10 blocks east, a sheep 2 blocks west and a tame wolf 5
     * blocks west. The loop ticks until the wolf reports a point it is driving sheep to, up to 100
     * ticks. That point must lie within 2.5 blocks of the gate.
     */
    @Test
    void aTameWolfDrivesSheepToTheNearestGate() {
        BlockPos at = fresh();
        for (int dx = -12; dx <= 12; dx++) for (int dz = -12; dz <= 12; dz++) level().setBlock(at.offset(dx, -1, dz), Blocks.STONE.defaultBlockState(), 3);
        BlockPos gate = at.offset(10, 0, 0);
        level().setBlock(gate, ModBlocks.ASHEN_FENCE_GATE.get().defaultBlockState(), 3);
        spawn(ModEntities.BERKIAN_SHEEP.get(), at.offset(-2, 0, 0));
        Wolf wolf = spawn(EntityType.WOLF, at.offset(-5, 0, 0));
        wolf.tame(player(at.offset(-6, 0, 2), ItemStack.EMPTY));
        Vec3 driving = null;
        for (int i = 0; i < 100 && driving == null; i++) {
            L.tick(1);
            driving = SheepFlock.drivenTo(wolf);
        }
        assertNotNull(driving, "the tame wolf took up herding");
        assertTrue(driving.distanceTo(Vec3.atBottomCenterOf(gate)) <= 2.5, "towards the gate: " + driving);
    }

    /**
     * With no gravity, the shot flies straight east 1.5 blocks a tick from 4 blocks west of the
     * sheep's centre, so it reaches the sheep within about three ticks. It must be gone within 4
     * ticks and the sheep hurt. The fourth argument is true here and false in the fuse-only shots
     * further down.
     */
    @Test
    void contactTntGoesOffOnACreatureInItsPath() {
        BlockPos at = fresh();
        BerkianSheep sheep = spawn(ModEntities.BERKIAN_SHEEP.get(), at);
        sheep.setNoAi(true);
        LaunchedTnt shot = new LaunchedTnt(level(), at.getX() - 3.5, at.getY() + 0.3, at.getZ() + 0.5, true, false);
        shot.setNoGravity(true);
        shot.setDeltaMovement(1.5, 0, 0);
        level().addFreshEntity(shot);
        L.tick(4);
        assertTrue(shot.isRemoved(), "it went off on the sheep, long before its fuse");
        assertTrue(sheep.getHealth() < sheep.getMaxHealth());
    }

    /**
     * A player 3 blocks east hits her, then a strong knockback of 2.0 is applied to her from his
     * direction. Her own velocity must not change, and the attacker is pushed east, away from her.
     */
    @Test
    void strongKnockbackOnMrsMildewReboundsOntoTheAttacker() {
        BlockPos at = fresh();
        MrsMildew boss = MrsMildew.emerge(level(), null, Vec3.atBottomCenterOf(at));
        ServerPlayer attacker = player(at.east(3), ItemStack.EMPTY);
        attacker.attack(boss);
        Vec3 bossBefore = boss.getDeltaMovement();
        boss.knockback(2.0, attacker.getX() - boss.getX(), attacker.getZ() - boss.getZ());
        assertEquals(bossBefore, boss.getDeltaMovement(), "she is not moved");
        assertTrue(attacker.getDeltaMovement().x > 0, "the attacker, east of her, is driven further east");
    }

    /**
     * The flock is filled up to flockCap with sheep lined up south of the leader. A newcomer 2
     * blocks east is then refused with a fox 4 blocks west as the threat. kickFrom returns false,
     * the newcomer is marked kicked and staggered, and its shove points east, away from the fox.
     */
    @Test
    void kickedSheepIsShovedAwayFromTheThreat() {
        BlockPos at = fresh();
        BerkianSheep leader = spawn(ModEntities.BERKIAN_SHEEP.get(), at);
        SheepFlock.form(leader);
        // Starts at 1 because the leader already fills one place in the flock.
        for (int i = 1; i < leader.flockCap(); i++) SheepFlock.join(spawn(ModEntities.BERKIAN_SHEEP.get(), at.offset(0, 0, -i)), leader);
        BerkianSheep newcomer = spawn(ModEntities.BERKIAN_SHEEP.get(), at.east(2));
        Fox threat = spawn(EntityType.FOX, at.offset(-4, 0, 0));
        assertFalse(SheepFlock.kickFrom(leader, newcomer, threat), "with no painted member the newcomer is kicked away");
        assertTrue(newcomer.wasKicked() && newcomer.isStaggered());
        assertTrue(newcomer.getDeltaMovement().x > 0, "the threat is west, so the shove goes east");
    }

    /**
     * A blast from an untagged TNT entity 2 blocks east, power 4 with no block breaking, leaves
     * her health unchanged, and 50 in-fire damage is refused. The same blast from a TNT tagged
     * "berksheepmod_launched" does hurt her.
     */
    @Test
    void mrsMildewShrugsOffUnlaunchedBlastsAndFireButNotLaunchedOnes() {
        BlockPos at = fresh();
        MrsMildew boss = MrsMildew.emerge(level(), null, Vec3.atBottomCenterOf(at));
        float full = boss.getHealth();
        Entity dud = spawn(EntityType.TNT, at.east(2));
        level().explode(dud, dud.getX(), dud.getY(), dud.getZ(), 4.0F, net.minecraft.world.level.Level.ExplosionInteraction.NONE);
        assertEquals(full, boss.getHealth(), "a blast that was not launched spares her");
        assertFalse(boss.hurt(level().damageSources().source(net.minecraft.world.damagesource.DamageTypes.IN_FIRE), 50.0F));
        Entity shot = spawn(EntityType.TNT, at.offset(-2, 0, 0));
        shot.addTag("berksheepmod_launched");
        level().explode(shot, shot.getX(), shot.getY(), shot.getZ(), 4.0F, net.minecraft.world.level.Level.ExplosionInteraction.NONE);
        assertTrue(boss.getHealth() < full, "a launched blast hurts her");
    }

    /**
     * Flint and steel on the scale explosive turns the block into a lit bomb owned by the lighter.
     * The carrier 3 blocks east has picked up a chicken, and both are invulnerable. After 81 ticks
     * the bomb is gone, the wool beside it is intact, and the carry is broken while the chicken
     * lives.
     */
    @Test
    void aLitScaleBombBreaksNoBlockAndShakesACarrierLoose() {
        BlockPos at = fresh();
        level().setBlockAndUpdate(at, ModBlocks.DRAGON_SCALE_EXPLOSIVE.get().defaultBlockState());
        level().setBlockAndUpdate(at.offset(-1, 0, 0), Blocks.WHITE_WOOL.defaultBlockState());
        ServerPlayer lighter = player(at.offset(0, 0, 3), new ItemStack(Items.FLINT_AND_STEEL));
        ServerPlayer carrier = player(at.east(3), ItemStack.EMPTY);
        Chicken chicken = spawn(EntityType.CHICKEN, at.east(4));
        // Interacting with the chicken with an empty hand starts the carry, as isCarrying confirms
        // further down.
        carrier.interactOn(chicken, InteractionHand.MAIN_HAND);
        // Neither is hurt by the blast, so only the shake can part them.
        carrier.setInvulnerable(true);
        chicken.setInvulnerable(true);
        lighter.gameMode.useItemOn(lighter, level(), held(lighter), InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(at), Direction.UP, at, false));
        assertTrue(level().getBlockState(at).isAir());
        DragonScaleBomb bomb = level().getEntitiesOfClass(DragonScaleBomb.class, new AABB(at).inflate(1)).get(0);
        assertSame(lighter, bomb.getOwner());
        assertTrue(CarryHandler.isCarrying(carrier));
        L.tick(81);
        assertTrue(bomb.isRemoved(), "the bomb went off on its fuse");
        assertTrue(level().getBlockState(at.offset(-1, 0, 0)).is(Blocks.WHITE_WOOL), "the scale blast broke a block");
        assertFalse(CarryHandler.isCarrying(carrier), "the carrier held on through the blast");
        assertTrue(chicken.isAlive());
    }

    /**
     * A bomb armed for contact, dropped from 2 blocks up, must go off within 20 ticks. A separate
     * blast centred one block east of a scale block, with power 3 and TNT-style block handling,
     * must turn that block into a bomb whose fuse is between 10 and 29 ticks.
     */
    @Test
    void anArmedScaleBombGoesOffOnLandingAndABlastGivesAScaleBlockAShortFuse() {
        BlockPos at = fresh();
        DragonScaleBomb armed = new DragonScaleBomb(level(), at.getX() + 0.5, at.getY() + 2, at.getZ() + 0.5, null);
        armed.armContact(); // as a launcher with the contact fuse fires it
        level().addFreshEntity(armed);
        L.tick(20);
        assertTrue(armed.isRemoved(), "it waited for its fuse");
        BlockPos block = at.offset(0, 0, 20);
        level().setBlockAndUpdate(block, ModBlocks.DRAGON_SCALE_EXPLOSIVE.get().defaultBlockState());
        level().explode(null, block.getX() + 1.5, block.getY(), block.getZ() + 0.5, 3.0F, net.minecraft.world.level.Level.ExplosionInteraction.TNT);
        assertTrue(level().getBlockState(block).isAir());
        DragonScaleBomb lit = level().getEntitiesOfClass(DragonScaleBomb.class, new AABB(block).inflate(1)).get(0);
        assertTrue(lit.getFuse() >= 10 && lit.getFuse() < 30, "fuse " + lit.getFuse());
    }

    /**
     * Both charges sit on wool, 20 blocks apart, and differ only in the last constructor argument.
     * After 85 ticks both have gone off, the one with false has left its wool, and the one with
     * true has broken it.
     */
    @Test
    void launchedTntKeepsBlocksWhenSetNotToGrief() {
        BlockPos at = fresh();
        level().setBlock(at, Blocks.WHITE_WOOL.defaultBlockState(), 3);
        LaunchedTnt tame = new LaunchedTnt(level(), at.getX() + 0.5, at.getY() + 1, at.getZ() + 0.5, false, false);
        level().addFreshEntity(tame);
        BlockPos there = at.east(20);
        level().setBlock(there, Blocks.WHITE_WOOL.defaultBlockState(), 3);
        LaunchedTnt wild = new LaunchedTnt(level(), there.getX() + 0.5, there.getY() + 1, there.getZ() + 0.5, false, true);
        level().addFreshEntity(wild);
        L.tick(85);
        assertTrue(tame.isRemoved() && wild.isRemoved(), "both went off on their fuse");
        assertTrue(level().getBlockState(at).is(Blocks.WHITE_WOOL), "the no-grief blast breaks nothing");
        assertTrue(level().getBlockState(there).isAir(), "the ordinary blast breaks the wool");
    }

    /**
     * A boulder falling 0.5 blocks a tick from 1.5 up breaks the dirt it lands on but not the
     * bedrock beside it. One made by erupted, landing on a 3 by 3 dirt patch 20 blocks south,
     * breaks nothing. Both must land within 6 ticks.
     */
    @Test
    void aLandingBoulderShattersTheGroundButNotBedrockAndAnEruptedOneNothing() {
        BlockPos at = fresh();
        level().setBlock(at.below(), Blocks.DIRT.defaultBlockState(), 3);
        level().setBlock(at.below().east(), Blocks.BEDROCK.defaultBlockState(), 3);
        LaunchedBoulder rock = new LaunchedBoulder(level(), at.getX() + 0.5, at.getY() + 1.5, at.getZ() + 0.5);
        rock.setDeltaMovement(0, -0.5, 0);
        level().addFreshEntity(rock);
        BlockPos there = at.offset(0, 0, 20);
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) level().setBlock(there.offset(dx, -1, dz), Blocks.DIRT.defaultBlockState(), 3);
        LaunchedBoulder erupted = LaunchedBoulder.erupted(level(), Vec3.atBottomCenterOf(there).add(0, 1.5, 0));
        erupted.setDeltaMovement(0, -0.5, 0);
        level().addFreshEntity(erupted);
        L.tick(6);
        assertTrue(rock.isRemoved() && erupted.isRemoved(), "both landed");
        assertTrue(level().getBlockState(at.below()).isAir(), "the dirt it landed on is whole");
        assertTrue(level().getBlockState(at.below().east()).is(Blocks.BEDROCK), "bedrock is never shattered");
        assertTrue(level().getBlockState(there.below()).is(Blocks.DIRT), "an erupted boulder breaks no block");
    }

    /**
     * The Splits flag is set through the saved tag and the boulder loaded from it, so it splits
     * like one read from a save. Launched up and east, it must survive SPLIT_TICKS - 1 ticks and
     * be gone on the next one. SHARDS shards must then be within 2 blocks of where it was.
     */
    @Test
    void aSplittingBoulderBreaksIntoSixShardsMidFlight() {
        BlockPos at = fresh();
        CompoundTag tag = new CompoundTag();
        new LaunchedBoulder(level(), at.getX() + 0.5, at.getY() + 2, at.getZ() + 0.5).save(tag);
        tag.putBoolean("Splits", true);
        LaunchedBoulder rock = (LaunchedBoulder) EntityType.create(tag, level()).orElseThrow();
        rock.setDeltaMovement(0.3, 1.0, 0);
        level().addFreshEntity(rock);
        L.tick(LaunchedBoulder.SPLIT_TICKS - 1);
        assertTrue(rock.isAlive(), "split early");
        L.tick(1);
        assertTrue(rock.isRemoved());
        assertEquals(LaunchedBoulder.SHARDS, level().getEntitiesOfClass(BoulderShard.class, rock.getBoundingBox().inflate(2)).size());
    }

    /**
     * strike is called directly, with no flight or landing. A boulder hit of 6 takes 18 from her,
     * three times as much, while a shard hit of 2 takes exactly 2 from a vanilla sheep.
     */
    @Test
    void boulderStrikesWithBoulderDamageTripledOnMrsMildew() {
        BlockPos at = fresh();
        MrsMildew boss = MrsMildew.emerge(level(), null, Vec3.atBottomCenterOf(at));
        Sheep sheep = spawn(EntityType.SHEEP, at.east(3));
        float full = boss.getHealth(), sheepFull = sheep.getHealth();
        LaunchedBoulder rock = LaunchedBoulder.erupted(level(), boss.position().add(0, 2.5, 0));
        BoulderImpact.strike(level(), rock, boss, BoulderImpact.BOULDER, 6.0F, 0.0);
        BoulderImpact.strike(level(), rock, sheep, BoulderImpact.SHARD, 2.0F, 0.0);
        assertEquals(full - 18.0F, boss.getHealth(), 1e-3, "boulder damage is launched: six hits her as eighteen");
        assertEquals(sheepFull - 2.0F, sheep.getHealth(), 1e-3);
        boss.discard();
        sheep.discard();
    }
}
