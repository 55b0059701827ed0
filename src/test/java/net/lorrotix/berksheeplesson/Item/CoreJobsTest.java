package net.lorrotix.berksheeplesson.Item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.lorrotix.berksheeplesson.ModFixture;
import net.lorrotix.berksheeplesson.cold.HopelesslyFrozen;
import net.lorrotix.berksheeplesson.cold.VikingInsulation;
import net.lorrotix.berksheeplesson.entity.BerkianSheep;
import net.lorrotix.berksheeplesson.entity.ModEntities;
import net.lorrotix.berksheeplesson.entity.WoolArea;
import net.lorrotix.berksheeplesson.potion.CabbageWater;
import net.lorrotix.berksheeplesson.race.DragonPaints;
import net.lorrotix.berksheeplesson.util.PotionUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.context.UseOnContext;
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
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;

class CoreJobsTest {
    static final StandInLoader L = ModFixture.loader();
    static int next = 0;

    static ServerLevel level() {
        return L.server().overworld();
    }

    /** A fresh logged-in player, away from other tests. */
    static ServerPlayer player() {
        ServerPlayer p = new ServerPlayer(L.server(), level(), new GameProfile(UUID.randomUUID(), "core" + next), ClientInformation.createDefault());
        L.server().getPlayerList().placeNewPlayer(p);
        p.setPos(-3000 - 50 * next++, 64, -3000);
        return p;
    }

    static int count(ServerPlayer p, net.minecraft.world.item.Item item) {
        int n = 0;
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) if (p.getInventory().getItem(i).is(item)) n += p.getInventory().getItem(i).getCount();
        return n;
    }

    @Test
    void thousandYearEggCursesAndYakMilkCuresAndThaws() {
        ServerPlayer p = player();
        float health = p.getHealth();
        ItemStack egg = new ItemStack(ModItems.THOUSAND_YEAR_OLD_EGG.get());
        egg.getItem().finishUsingItem(egg, level(), p);
        assertTrue(egg.isEmpty(), "the egg was not eaten");
        assertTrue(p.getHealth() < health, "instant damage was not applied");
        for (var effect : List.of(MobEffects.POISON, MobEffects.WEAKNESS, MobEffects.MOVEMENT_SLOWDOWN)) {
            assertTrue(p.hasEffect(effect), effect + " missing");
            assertTrue(p.getEffect(effect).isInfiniteDuration());
            assertTrue(p.getEffect(effect).getCures().contains(EffectCures.MILK));
        }
        assertFalse(p.hasEffect(MobEffects.DAMAGE_BOOST));

        p.setTicksFrozen(1000);
        assertTrue(p.isFullyFrozen());
        ItemStack milk = new ItemStack(ModItems.YAK_MILK.get());
        ItemStack left = milk.getItem().finishUsingItem(milk, level(), p);
        assertFalse(p.hasEffect(MobEffects.POISON));
        assertFalse(p.isFullyFrozen(), "yak milk did not thaw");
        assertTrue(left.is(Items.BUCKET));
    }

    @Test
    void snowberriesWarmTheEater() {
        ServerPlayer p = player();
        ItemStack berries = new ItemStack(ModItems.SNOWBERRIES.get(), 2);
        berries.getItem().finishUsingItem(berries, level(), p);
        assertEquals(1, berries.getCount());
        assertTrue(p.getActiveEffects().stream().anyMatch(e -> e.getEffect().value() == HopelesslyFrozen.WARMED.get() && e.getDuration() == 1200), p.getActiveEffects().toString());
    }

    @Test
    void guideIsGivenOnlyOnFirstLogin() {
        ServerPlayer p = player();
        assertEquals(1, count(p, ModItems.BERKIAN_GUIDE.get()));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        assertEquals(1, count(p, ModItems.BERKIAN_GUIDE.get()));
    }

    @Test
    void enderDragonDropsScalesUnlessMobLootIsOff() {
        EnderDragon dragon = EntityType.Builder.of(EnderDragon::new, MobCategory.MONSTER).build("ender_dragon").create(level());
        List<ItemEntity> drops = new ArrayList<>();
        NeoForge.EVENT_BUS.post(new LivingDropsEvent(dragon, level().damageSources().generic(), drops, true));
        assertEquals(3, drops.size());
        for (ItemEntity drop : drops) {
            assertTrue(drop.getItem().is(ModItems.DRAGON_SCALE.get()));
            assertEquals(64, drop.getItem().getCount());
        }
        GameRules.BooleanValue loot = level().getGameRules().getRule(GameRules.RULE_DOMOBLOOT);
        loot.set(false, L.server());
        try {
            List<ItemEntity> none = new ArrayList<>();
            NeoForge.EVENT_BUS.post(new LivingDropsEvent(dragon, level().damageSources().generic(), none, true));
            assertTrue(none.isEmpty());
        } finally {
            loot.set(true, L.server());
        }
    }

    @Test
    void paintBrushRefusesToPaintPlayers() {
        ServerPlayer p = player();
        ItemStack brush = new ItemStack(ModItems.PAINT_BRUSH.get());
        assertEquals(InteractionResult.PASS, brush.getItem().interactLivingEntity(brush, p, player(), InteractionHand.MAIN_HAND));
        assertTrue(p.receivedMessages().stream().anyMatch(m -> m.getString().contains("no_players")), p.receivedMessages().toString());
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
        knife.getItem().interactLivingEntity(knife, p, sheep, InteractionHand.MAIN_HAND);
        PaletteKnifeMenu menu = assertInstanceOf(PaletteKnifeMenu.class, p.containerMenu);
        assertTrue(menu.clickMenuButton(p, PaletteKnifeMenu.buttonFor(WoolArea.PATCH_1, DyeColor.RED.getId())));
        assertFalse(menu.clickMenuButton(p, 20 * WoolArea.values().length + 2), "an id past the last area was accepted");
        p.setShiftKeyDown(false);

        assertEquals(InteractionResult.FAIL, knife.getItem().interactLivingEntity(knife, p, sheep, InteractionHand.MAIN_HAND));
        assertNull(sheep.colourOf(WoolArea.PATCH_1), "painted without paying");
        p.getInventory().add(new ItemStack(DragonPaints.itemOf(DyeColor.RED), 2));
        assertEquals(InteractionResult.CONSUME, knife.getItem().interactLivingEntity(knife, p, sheep, InteractionHand.MAIN_HAND));
        assertEquals(DyeColor.RED, sheep.colourOf(WoolArea.PATCH_1));
        assertEquals(1, count(p, DragonPaints.itemOf(DyeColor.RED)));
    }

    @Test
    void waterBombPutsOutFireAndCampfires() {
        BlockPos at = new BlockPos(-2000, 70, -2000);
        level().setBlockAndUpdate(at.east(), Blocks.FIRE.defaultBlockState());
        level().setBlockAndUpdate(at.relative(Direction.WEST), Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, true));
        level().setBlockAndUpdate(at.east(6), Blocks.FIRE.defaultBlockState());
        ThrownPotion bottle = new ThrownPotion(level(), at.getX(), at.getY(), at.getZ());
        bottle.setItem(PotionBombItem.splashStackOf(PotionBombs.stackFor(Potions.WATER.value())));
        bottle.addTag("berksheepmod_potion_bomb");
        NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(bottle, new BlockHitResult(Vec3.atCenterOf(at), Direction.UP, at, false)));
        assertTrue(level().getBlockState(at.east()).isAir(), "fire was not put out");
        assertFalse(level().getBlockState(at.relative(Direction.WEST)).getValue(CampfireBlock.LIT), "campfire still lit");
        assertTrue(level().getBlockState(at.east(6)).is(Blocks.FIRE), "fire out of reach was put out");
    }

    @Test
    void brewingABombChangesItLikeABottle() {
        PotionBrewing brewing = L.server().potionBrewing();
        ItemStack water = PotionBombs.stackFor(Potions.WATER.value());
        ItemStack awkward = brewing.mix(new ItemStack(Items.NETHER_WART), water);
        assertTrue(awkward.getItem() instanceof PotionBombItem, awkward.toString());
        assertEquals(Potions.AWKWARD.value(), ((PotionBombItem) awkward.getItem()).potionOf(awkward));
        assertFalse(PotionBombItem.isLingering(awkward));

        ItemStack lingering = brewing.mix(new ItemStack(Items.DRAGON_BREATH), awkward);
        assertTrue(PotionBombItem.isLingering(lingering));
        assertEquals(Potions.AWKWARD.value(), ((PotionBombItem) lingering.getItem()).potionOf(lingering));
        ItemStack strong = brewing.mix(new ItemStack(Items.BLAZE_POWDER), lingering);
        assertEquals(Potions.STRENGTH.value(), ((PotionBombItem) strong.getItem()).potionOf(strong));
        assertTrue(PotionBombItem.isLingering(strong), "lingering was lost by brewing");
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
        ItemStack out = recipe.assemble(grid, RegistryAccess.EMPTY);
        assertTrue(out.is(Items.IRON_HELMET) && VikingInsulation.insulated(out));
        assertFalse(VikingInsulation.insulated(helmet), "the input piece was changed");
        assertFalse(recipe.matches(CraftingInput.of(2, 2, List.of(out, wool.copy(), wool.copy(), wool.copy())), level()), "insulated twice");
        assertFalse(recipe.matches(CraftingInput.of(2, 2, List.of(helmet, wool.copy(), wool.copy(), ItemStack.EMPTY)), level()), "two wool was enough");
        assertFalse(recipe.matches(CraftingInput.of(3, 2, List.of(helmet, helmet.copy(), wool.copy(), wool.copy(), wool.copy(), ItemStack.EMPTY)), level()));
    }

    @Test
    void aquaticBoneMealGrowsAMeadowOnGrass() {
        ServerPlayer p = player();
        BlockPos ground = new BlockPos(-2500, 64, -2500);
        for (int dx = -4; dx <= 4; dx++) for (int dz = -4; dz <= 4; dz++) level().setBlockAndUpdate(ground.offset(dx, 0, dz), Blocks.GRASS_BLOCK.defaultBlockState());
        ItemStack meal = new ItemStack(ModItems.ALGAE_BONE_MEAL.get(), 2);
        p.setItemInHand(InteractionHand.MAIN_HAND, meal);
        InteractionResult r = meal.getItem().useOn(new UseOnContext(p, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false)));
        assertEquals(InteractionResult.CONSUME, r);
        assertEquals(1, meal.getCount());
        int grown = 0;
        for (int dx = -4; dx <= 4; dx++) for (int dz = -4; dz <= 4; dz++) if (!level().getBlockState(ground.offset(dx, 1, dz)).isAir()) grown++;
        assertTrue(grown > 0, "nothing grew");
    }

    @Test
    void cabbageWaterHurtsByProximityAndCloudsHaveACooldown() {
        ServerPlayer p = player();
        p.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200);
        p.setHealth(200);
        CabbageWater.EFFECT.get().applyInstantenousEffect(null, null, p, 0, 0.25);
        assertEquals(190, p.getHealth(), 0.01, "a quarter-proximity splash should deal 10");
        CabbageWater.EFFECT.get().applyInstantenousEffect(null, null, p, 0, 0.0);
        assertEquals(190, p.getHealth(), 0.01);
        CabbageWater.EFFECT.get().applyEffectTick(p, 0);
        CabbageWater.EFFECT.get().applyEffectTick(p, 0);
        assertEquals(160, p.getHealth(), 0.01, "the cloud hit twice within its interval");
        L.tick(CabbageWater.CLOUD_INTERVAL);
        CabbageWater.EFFECT.get().applyEffectTick(p, 0);
        assertEquals(130, p.getHealth(), 0.01);
    }

    @Test
    void renamedIdsResolveToTheirNewEntries() {
        assertSame(ModItems.PALETTE_KNIFE.get(), BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("berksheepmod", "wool_brush")));
        assertSame(ModEntities.MRS_MILDEW.get(), BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.fromNamespaceAndPath("berksheepmod", "ms_mildew")));
        assertSame(net.lorrotix.berksheeplesson.block.ModBlocks.ASHSTONE.get(), BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("berksheepmod", "dragon_scorched_stone")));
        assertFalse(BuiltInRegistries.BLOCK.containsKey(ResourceLocation.fromNamespaceAndPath("berksheepmod", "soul_reed")));
    }
}
