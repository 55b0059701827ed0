/*
 * Bootstraps the mod when the loader constructs it. The constructor hooks each feature's deferred
 * registries, network payloads, data attachments, event listeners and config files onto the mod
 * event bus, and the bus later calls back into the listeners here. Common setup queues main-thread
 * tasks that change vanilla tables once registered objects exist: paint subsystems, pots, brewing,
 * fire odds set through reflection, and dispenser behaviours. Attribute creation gives every
 * living entity type its attribute set. The nested client class is bound to the client dist only
 * and registers screens, model layers, renderers, extra models and particle providers. Order
 * matters in places: payload registration is handed to the shared channel as a callback, and five
 * helper classes are initialised before the attachment registry is given to the bus.
 */
package net.lorrotix.berksheeplesson;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.lorrotix.berksheeplesson.Item.AquaticBoneMealItem;
import net.lorrotix.berksheeplesson.Item.ModCreativeModeTabs;
import net.lorrotix.berksheeplesson.Item.ModItems;
import net.lorrotix.berksheeplesson.Item.client.PaletteKnifeScreen;
import net.lorrotix.berksheeplesson.block.AlgaeWood;
import net.lorrotix.berksheeplesson.block.AshenWood;
import net.lorrotix.berksheeplesson.block.FrozenWood;
import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.lorrotix.berksheeplesson.block.client.BlowholeRenderer;
import net.lorrotix.berksheeplesson.block.client.BracketBoardRenderer;
import net.lorrotix.berksheeplesson.block.client.CheckpointCoreRenderer;
import net.lorrotix.berksheeplesson.block.client.DragonHornModel;
import net.lorrotix.berksheeplesson.block.client.DragonHornRenderer;
import net.lorrotix.berksheeplesson.block.client.DragonScaleBarrelRenderer;
import net.lorrotix.berksheeplesson.block.client.DragonStandRenderer;
import net.lorrotix.berksheeplesson.block.client.FishBasketRenderer;
import net.lorrotix.berksheeplesson.block.client.RacerStableRenderer;
import net.lorrotix.berksheeplesson.block.client.SheepBucketRenderer;
import net.lorrotix.berksheeplesson.block.client.SheepLauncherRenderer;
import net.lorrotix.berksheeplesson.block.client.ShieldStandRenderer;
import net.lorrotix.berksheeplesson.block.client.TrackRenderer;
import net.lorrotix.berksheeplesson.block.entity.ModBlockEntities;
import net.lorrotix.berksheeplesson.cap.Capability;
import net.lorrotix.berksheeplesson.carry.CarryConfig;
import net.lorrotix.berksheeplesson.carry.CarryNetwork;
import net.lorrotix.berksheeplesson.cold.HopelesslyFrozen;
import net.lorrotix.berksheeplesson.entity.BerkianSheep;
import net.lorrotix.berksheeplesson.entity.BerkianSpawns;
import net.lorrotix.berksheeplesson.entity.Boar;
import net.lorrotix.berksheeplesson.entity.ModEntities;
import net.lorrotix.berksheeplesson.entity.MrsMildew;
import net.lorrotix.berksheeplesson.entity.SeaFishes;
import net.lorrotix.berksheeplesson.entity.Yak;
import net.lorrotix.berksheeplesson.entity.client.BerkianChickenModel;
import net.lorrotix.berksheeplesson.entity.client.BerkianChickenRenderer;
import net.lorrotix.berksheeplesson.entity.client.BerkianSheepModel;
import net.lorrotix.berksheeplesson.entity.client.BerkianSheepRenderer;
import net.lorrotix.berksheeplesson.entity.client.BoarModel;
import net.lorrotix.berksheeplesson.entity.client.BoarRenderer;
import net.lorrotix.berksheeplesson.entity.client.BoulderShardRenderer;
import net.lorrotix.berksheeplesson.entity.client.CarriedBasketRenderer;
import net.lorrotix.berksheeplesson.entity.client.DragonScaleBombRenderer;
import net.lorrotix.berksheeplesson.entity.client.LaunchedBoulderRenderer;
import net.lorrotix.berksheeplesson.entity.client.LaunchedFlameBallRenderer;
import net.lorrotix.berksheeplesson.entity.client.MrsMildewModel;
import net.lorrotix.berksheeplesson.entity.client.MrsMildewRenderer;
import net.lorrotix.berksheeplesson.entity.client.NorthernFishModel;
import net.lorrotix.berksheeplesson.entity.client.NorthernFishRenderer;
import net.lorrotix.berksheeplesson.entity.client.SeaFishModels;
import net.lorrotix.berksheeplesson.entity.client.SeaFishRenderer;
import net.lorrotix.berksheeplesson.entity.client.YakModel;
import net.lorrotix.berksheeplesson.entity.client.YakRenderer;
import net.lorrotix.berksheeplesson.loot.BannerPaintDrops;
import net.lorrotix.berksheeplesson.loot.DragonScaleShipwrecks;
import net.lorrotix.berksheeplesson.loot.SeaStackFishing;
import net.lorrotix.berksheeplesson.net.SimpleChannel;
import net.lorrotix.berksheeplesson.paint.BrushEnchantments;
import net.lorrotix.berksheeplesson.paint.PaintNetwork;
import net.lorrotix.berksheeplesson.paint.bomb.ThrownPaintBomb;
import net.lorrotix.berksheeplesson.paint.canvas.client.WallPaintingRenderer;
import net.lorrotix.berksheeplesson.paint.clear.ClearNetwork;
import net.lorrotix.berksheeplesson.paint.clear.ClearPaint;
import net.lorrotix.berksheeplesson.paint.client.PaintersBenchScreen;
import net.lorrotix.berksheeplesson.paint.glow.GlowNetwork;
import net.lorrotix.berksheeplesson.paint.glow.GlowPaint;
import net.lorrotix.berksheeplesson.paint.mask.MaskNetwork;
import net.lorrotix.berksheeplesson.paint.mask.Masks;
import net.lorrotix.berksheeplesson.paint.mix.client.ColourMixingScreen;
import net.lorrotix.berksheeplesson.potion.CabbageWater;
import net.lorrotix.berksheeplesson.potion.PotionBombBrewing;
import net.lorrotix.berksheeplesson.race.RaceNetwork;
import net.lorrotix.berksheeplesson.race.client.BracketBoardScreen;
import net.lorrotix.berksheeplesson.race.client.DragonHornScreen;
import net.lorrotix.berksheeplesson.race.client.DragonStandScreen;
import net.lorrotix.berksheeplesson.race.client.ScaleDispenserScreen;
import net.lorrotix.berksheeplesson.race.menu.ModMenus;
import net.lorrotix.berksheeplesson.recipe.ModRecipes;
import net.lorrotix.berksheeplesson.util.MistConfig;
import net.lorrotix.berksheeplesson.weather.WeatherNetwork;
import net.lorrotix.berksheeplesson.weather.WeatherParticles;
import net.lorrotix.berksheeplesson.weather.client.WeatherVaneRenderer;
import net.lorrotix.berksheeplesson.worldgen.BiomePalettes;
import net.lorrotix.berksheeplesson.worldgen.DimensionConfig;
import net.lorrotix.berksheeplesson.worldgen.MistClouds;
import net.lorrotix.berksheeplesson.worldgen.ModBiomeSources;
import net.lorrotix.berksheeplesson.worldgen.ModFeatures;
import net.lorrotix.berksheeplesson.worldgen.ModPoiTypes;
import net.lorrotix.berksheeplesson.worldgen.ModStructures;
import net.lorrotix.berksheeplesson.worldgen.showcase.ShowcaseTypes;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.HangingSignRenderer;
import net.minecraft.client.renderer.blockentity.SignRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.TntRenderer;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.core.dispenser.BlockSource;
import net.minecraft.core.dispenser.DefaultDispenseItemBehavior;
import net.minecraft.world.entity.animal.AbstractFish;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.FireBlock;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.slf4j.Logger;

/**
 * The loader finds this class by this id and calls the two-argument constructor, passing the mod's
 * own event bus and container.
 */
@Mod(berksheeplesson.MOD_ID)
public class berksheeplesson {

    public static final String MOD_ID = "berksheepmod";

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Runs once while the mod is constructed. The work here hands objects and listeners to the
     * buses; the events they wait for fire later.
     */
    public berksheeplesson(IEventBus modEventBus, ModContainer container) {
        // Clear Paint and Glow Paint are part of this mod now; refuse to start next to their old add-ons.
        refuseOldPaintAddOns();

        // Each feature's network registers its payloads through the shared channel.
        SimpleChannel.beforeRegistering(() -> {
            CarryNetwork.register();
            RaceNetwork.register();
            PaintNetwork.register();
            WeatherNetwork.register();
            ClearNetwork.register();
            GlowNetwork.register();
            MaskNetwork.register();
        });
        // The constructor never runs the lambda above itself. Instead, the channel's payload
        // handler is attached to the mod bus here, and the bus picks the event type from the
        // handler's parameter.
        modEventBus.addListener(SimpleChannel::onRegisterPayloads);


        // Each call below passes the mod bus to a feature's registration class. The calls run in
        // the order shown.
        ModCreativeModeTabs.register(modEventBus);
        ModItems.register(modEventBus);
        ModBlocks.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModEntities.register(modEventBus);
        WeatherParticles.register(modEventBus);
        BerkianSpawns.register(modEventBus);
        ModFeatures.register(modEventBus);
        ModStructures.register(modEventBus);
        ModBiomeSources.register(modEventBus);
        ShowcaseTypes.register(modEventBus);
        ModPoiTypes.register(modEventBus);
        // The init calls that take no bus run in place, in the middle of the sequence.
        BiomePalettes.init();
        ModMenus.register(modEventBus);
        BrushEnchantments.register(modEventBus);
        CabbageWater.register(modEventBus);
        ModRecipes.register(modEventBus);
        HopelesslyFrozen.register(modEventBus);
        DragonScaleShipwrecks.register(modEventBus);
        SeaFishes.init();

        // Touch the loot modifiers so their classes load.
        SeaStackFishing.SEA_STACK_FISHING.getId();
        // The ids are thrown away. Reading a static field makes the JVM initialise its holder
        // class, and that side effect is all these two lines need.
        BannerPaintDrops.BANNER_PAINT_DROPS.getId();

        // Load these classes so their static initialisers run before the attachments are registered.
        for (String init : new String[]{
                "carry.CarryCapability",
                "paint.EntityPaint",
                "paint.clear.EntityClear",
                "paint.glow.EntityGlow",
                "paint.mask.EntityMasks"}) {
            // The short names are joined to the package prefix. For example,
            // "paint.glow.EntityGlow" becomes net.lorrotix.berksheeplesson.paint.glow.EntityGlow.
            // The true flag makes forName run static initialisers now, and this class's loader
            // resolves the name.
            try {
                Class.forName("net.lorrotix.berksheeplesson." + init, true,
                        berksheeplesson.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                // A class that cannot be found becomes an unchecked exception, so mod construction
                // stops instead of going on without that setup.
                throw new IllegalStateException(e);
            }
        }

        // This comes after the loop so that whatever those five initialisers set up is already in
        // place when the attachment register reaches the bus.
        Capability.ATTACHMENTS.register(modEventBus);
        // Instance method reference. The bus infers FMLCommonSetupEvent from the parameter and
        // calls it once during common setup.
        modEventBus.addListener(this::commonSetup);
        // This listener is static and takes the attribute creation event, so it needs no instance.
        modEventBus.addListener(berksheeplesson::createAttributes);

        // Registering an object on the game bus picks up its non-static @SubscribeEvent methods,
        // which here means onServerStarting.
        NeoForge.EVENT_BUS.register(this);

        modEventBus.addListener(this::addCreative);

        MistClouds.init();

        // The mod's own ModConfig is written out in full because the imported ModConfig is the
        // loader's config type enum holder. This SERVER spec uses the loader's default file name.
        container.registerConfig(ModConfig.Type.SERVER, net.lorrotix.berksheeplesson.util.ModConfig.SPEC);
        // This second SERVER spec gets an explicit file name so it does not share the file of the
        // SERVER spec above.
        container.registerConfig(ModConfig.Type.SERVER, CarryConfig.SPEC, "berksheepmod-carrying.toml");
        // CLIENT configs are loaded only on the client, while the COMMON dimension config below is
        // loaded on both sides.
        container.registerConfig(ModConfig.Type.CLIENT, MistConfig.SPEC);
        container.registerConfig(ModConfig.Type.COMMON, DimensionConfig.SPEC, "berksheepmod-dimension.toml");
    }

    /**
     * Fails to start if the old paint add-ons are loaded, naming what to delete.
     */
    private static void refuseOldPaintAddOns() {
        // Every match is collected before throwing, so one failed start names all offenders. With
        // both loaded, the list joins to "berksheepclear (Clear Paint), berksheepglow (Glow
        // Paint)".
        List<String> found = new ArrayList<>();
        if (ModList.get().isLoaded("berksheepclear")) found.add("berksheepclear (Clear Paint)");
        if (ModList.get().isLoaded("berksheepglow")) found.add("berksheepglow (Glow Paint)");
        // An empty list means neither old id is loaded, and startup goes on.
        if (found.isEmpty()) return;

        // The exception leaves the constructor uncaught, so this mod fails to load with this
        // message.
        throw new IllegalStateException("Clear Paint and Glow Paint are built into BerksheepMod since 1.5. "
                + "Remove the old add-on jar from the mods folder: "
                + String.join(", ", found)
                + ". Painted creatures, items and saved patterns carry over.");
    }


    /**
     * Common setup can run in parallel with other mods. enqueueWork moves each task onto the main
     * thread, where it is safe to change shared vanilla tables such as fire odds and dispenser
     * behaviours.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(ClearPaint::setup);
        event.enqueueWork(GlowPaint::setup);
        event.enqueueWork(Masks::setup);
        event.enqueueWork(ModBlocks::registerPots);
        event.enqueueWork(PotionBombBrewing::register);
        // burn odds for our wood - only if we can reach vanilla's setter
        event.enqueueWork(() -> {
            // Stays null unless a method with the wanted signature is found.
            Method set = null;
            // The cast lets the FIRE block be used as a FireBlock to invoke the setter on.
            FireBlock fire = (FireBlock) Blocks.FIRE;
            // The setter is matched by its parameter list, not by name. If more than one declared
            // method matches, the last one in iteration order wins.
            for (Method m : FireBlock.class.getDeclaredMethods()) {
                Class<?>[] p = m.getParameterTypes();
                // The types are compared with ==, so a parameter must be exactly Block and int,
                // not a subclass or a wrapper type.
                if (p.length == 3 && p[0] == Block.class && p[1] == int.class && p[2] == int.class) {
                    set = m;
                }
            }
            // With no match, the task returns quietly. These woods keep whatever fire odds they
            // had, and no error is raised.
            if (set == null) {
                return;
            }
            // getDeclaredMethods includes non-public methods, so access is opened before invoke.
            set.setAccessible(true);

            // A lambda can only capture an effectively final local, and set is reassigned in the
            // loop, so a final copy is made.
            final Method setter = set;
            // Each array holds exactly two values. The first goes to the setter's first int
            // argument and the second to its second int argument, in that order.
            BiConsumer<Block, int[]> burn = (block, odds) -> {
                try {
                    // The setter is called on the FIRE block instance, so the odds apply to
                    // vanilla fire.
                    setter.invoke(fire, block, odds[0], odds[1]);
                } catch (ReflectiveOperationException e) {
                    // The checked reflection error is wrapped, which ends this queued task at the
                    // failing block. Blocks after it in the list are left unset.
                    throw new RuntimeException(e);
                }
            };
            // frozen
            burn.accept(ModBlocks.FROZEN_LOG.get(), new int[]{5, 5});
            // Logs and wood use {5, 5}, planks and shaped blocks use {5, 20}, and leaves use {30,
            // 60}. The algae set below repeats these pairs exactly.
            burn.accept(ModBlocks.STRIPPED_FROZEN_LOG.get(), new int[]{5, 5});
            burn.accept(ModBlocks.FROZEN_WOOD.get(), new int[]{5, 5});
            burn.accept(ModBlocks.STRIPPED_FROZEN_WOOD.get(), new int[]{5, 5});
            burn.accept(ModBlocks.FROZEN_PLANKS.get(), new int[]{5, 20});
            burn.accept(ModBlocks.FROZEN_SLAB.get(), new int[]{5, 20});
            burn.accept(ModBlocks.FROZEN_STAIRS.get(), new int[]{5, 20});
            burn.accept(ModBlocks.FROZEN_FENCE.get(), new int[]{5, 20});
            burn.accept(ModBlocks.FROZEN_FENCE_GATE.get(), new int[]{5, 20});
            burn.accept(ModBlocks.FROZEN_LEAVES.get(), new int[]{30, 60});
            // algae
            burn.accept(ModBlocks.ALGAE_LOG.get(), new int[]{5, 5});
            burn.accept(ModBlocks.STRIPPED_ALGAE_LOG.get(), new int[]{5, 5});
            burn.accept(ModBlocks.ALGAE_WOOD.get(), new int[]{5, 5});
            burn.accept(ModBlocks.STRIPPED_ALGAE_WOOD.get(), new int[]{5, 5});
            burn.accept(ModBlocks.ALGAE_PLANKS.get(), new int[]{5, 20});
            burn.accept(ModBlocks.ALGAE_SLAB.get(), new int[]{5, 20});
            burn.accept(ModBlocks.ALGAE_STAIRS.get(), new int[]{5, 20});
            burn.accept(ModBlocks.ALGAE_FENCE.get(), new int[]{5, 20});
            burn.accept(ModBlocks.ALGAE_FENCE_GATE.get(), new int[]{5, 20});
            burn.accept(ModBlocks.ALGAE_LEAVES.get(), new int[]{30, 60});
        });
        // dispenser behaviour for all the bone meals
        event.enqueueWork(() -> {
            // The list holds the suppliers, so get() runs inside the queued task, after the items
            // are registered.
            for (var meal : List.of(
                    ModItems.TIDAL_BONE_MEAL, ModItems.ALGAE_BONE_MEAL, ModItems.FROZEN_BONE_MEAL,
                    ModItems.ASHEN_BONE_MEAL, ModItems.SUPER_BONE_MEAL,
                    ModItems.SUPER_TIDAL_BONE_MEAL, ModItems.SUPER_ALGAE_BONE_MEAL,
                    ModItems.SUPER_FROZEN_BONE_MEAL, ModItems.SUPER_ASHEN_BONE_MEAL)) {
                // All nine bone meals get their dispenser behaviour from the same helper.
                AquaticBoneMealItem.registerDispenser(meal.get());
            }
        });
        // Dispensers throw paint bombs out of their face.
        event.enqueueWork(() -> DispenserBlock.registerBehavior(ModItems.PAINT_BOMB.get(),
                new DefaultDispenseItemBehavior() {
                    // Overriding execute replaces the default drop-the-item action with spawning a
                    // projectile.
                    @Override
                    protected ItemStack execute(BlockSource source, ItemStack stack) {
                        Level level = source.level();
                        // The dispenser's FACING property decides which way the bomb flies.
                        Direction facing = source.state().getValue(DispenserBlock.FACING);
                        // Vanilla gives a point in front of the dispenser's face, offset from the
                        // block centre toward that side.
                        Position at = DispenserBlock.getDispensePosition(source);
                        ThrownPaintBomb bomb = new ThrownPaintBomb(level, at.x(), at.y(), at.z());
                        // The bomb carries a one-item copy, so it keeps its own stack while the
                        // dispenser's stack is shrunk separately.
                        bomb.setItem(stack.copyWithCount(1));
                        // The direction is the face's unit step plus 0.1 upward. Facing east gives
                        // (1, 0.1, 0), and facing up gives (0, 1.1, 0). The last two arguments are
                        // speed 1.1 and spread 6.0.
                        bomb.shoot(facing.getStepX(), facing.getStepY() + 0.1F, facing.getStepZ(),
                                1.1F, 6.0F);
                        level.addFreshEntity(bomb);
                        // One bomb is taken from the dispenser per shot. The shrunk stack returned
                        // below stays in the slot, and at zero it is empty.
                        stack.shrink(1);
                        return stack;
                    }
                }));
    }

    /**
     * Every tab's build event reaches this method. Only the ingredients tab gets the dragon scale,
     * and all other tabs are left unchanged.
     */
    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.INGREDIENTS) {
            event.accept(ModItems.DRAGON_SCALE.get());
        }
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
    }

    /**
     * Each living entity type listed here is paired with a freshly built attribute map.
     */
    public static void createAttributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.BERKIAN_SHEEP.get(), BerkianSheep.attributes().build());
        // The natural black sheep is a separate type but reuses the Berkian sheep's attribute
        // builder.
        event.put(ModEntities.NATURAL_BLACK_SHEEP.get(), BerkianSheep.attributes().build());
        event.put(ModEntities.MRS_MILDEW.get(), MrsMildew.attributes().build());
        // The chicken and fish types take vanilla attribute builders instead of their own.
        event.put(ModEntities.BERKIAN_CHICKEN.get(), Chicken.createAttributes().build());
        event.put(ModEntities.YAK.get(), Yak.attributes().build());
        event.put(ModEntities.BOAR.get(), Boar.attributes().build());
        event.put(ModEntities.NORTHERN_FISH.get(), AbstractFish.createAttributes().build());
        // The loop covers every entry in SeaFishes.ALL, so a kind added there gets its attributes
        // with no change here.
        for (SeaFishes.Kind kind : SeaFishes.ALL) {
            event.put(kind.type.get(), AbstractFish.createAttributes().build());
        }
    }

    /**
     * Because value is Dist.CLIENT, these static listeners are attached to the mod bus only on a
     * physical client, and the renderer and screen classes they name stay out of dedicated
     * servers.
     */
    @EventBusSubscriber(modid = berksheeplesson.MOD_ID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents {

        @SubscribeEvent
        public static void onAshenWoodSetup(FMLClientSetupEvent event) {
            // All three wood types are added here despite the method's name. Each addWoodType is
            // queued onto the main thread.
            event.enqueueWork(() -> Sheets.addWoodType(AshenWood.TYPE));
            event.enqueueWork(() -> Sheets.addWoodType(AlgaeWood.TYPE));
            event.enqueueWork(() -> Sheets.addWoodType(FrozenWood.TYPE));
        }

        @SubscribeEvent
        public static void onMenuScreens(RegisterMenuScreensEvent event) {
            // Each menu type is paired with the screen constructor the client uses when a menu of
            // that type is opened.
            event.register(ModMenus.DRAGON_HORN.get(), DragonHornScreen::new);
            event.register(ModMenus.DRAGON_STAND.get(), DragonStandScreen::new);
            event.register(ModMenus.BRACKET_BOARD.get(), BracketBoardScreen::new);
            event.register(ModMenus.SCALE_DISPENSER.get(), ScaleDispenserScreen::new);
            event.register(ModMenus.PALETTE_KNIFE.get(), PaletteKnifeScreen::new);
            event.register(ModMenus.PAINTERS_BENCH.get(), PaintersBenchScreen::new);
            event.register(ModMenus.COLOUR_MIXING_TABLE.get(), ColourMixingScreen::new);
        }

        @SubscribeEvent
        public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
            // One model makes two layers. The boolean picks the mirrored build for the second
            // layer id.
            event.registerLayerDefinition(DragonHornRenderer.LAYER, () -> DragonHornModel.create(false));
            event.registerLayerDefinition(DragonHornRenderer.LAYER_MIRRORED, () -> DragonHornModel.create(true));
            event.registerLayerDefinition(BerkianSheepRenderer.LAYER, BerkianSheepModel::createBodyLayer);
            event.registerLayerDefinition(MrsMildewRenderer.LAYER, MrsMildewModel::createBodyLayer);
            event.registerLayerDefinition(BerkianChickenRenderer.LAYER, BerkianChickenModel::createBodyLayer);
            event.registerLayerDefinition(YakRenderer.LAYER, YakModel::createBodyLayer);
            event.registerLayerDefinition(BoarRenderer.LAYER, BoarModel::createBodyLayer);
            event.registerLayerDefinition(NorthernFishRenderer.LAYER, NorthernFishModel::createBodyLayer);
            // Each sea fish layer id comes from SeaFishRenderer.layer for one kind, and each kind
            // has its own model method. Only ALGAE, ASHEN, ICE and BERKIAN are registered here.
            event.registerLayerDefinition(SeaFishRenderer.layer(SeaFishes.ALGAE), SeaFishModels::algaeFish);
            event.registerLayerDefinition(SeaFishRenderer.layer(SeaFishes.ASHEN), SeaFishModels::ashenFish);
            event.registerLayerDefinition(SeaFishRenderer.layer(SeaFishes.ICE), SeaFishModels::iceFish);
            event.registerLayerDefinition(SeaFishRenderer.layer(SeaFishes.BERKIAN), SeaFishModels::berkianFish);
        }

        @SubscribeEvent
        public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
            // The lambda captures the loop's kind, so each renderer is built for its own fish
            // kind.
            for (SeaFishes.Kind kind : SeaFishes.ALL) {
                event.registerEntityRenderer(kind.type.get(), (context) -> new SeaFishRenderer(context, kind));
            }
            event.registerEntityRenderer(ModEntities.WALL_PAINTING.get(), WallPaintingRenderer::new);
            event.registerEntityRenderer(ModEntities.BERKIAN_SHEEP.get(), BerkianSheepRenderer::new);
            // The black sheep reuses the Berkian sheep renderer through its two-argument
            // constructor, passing the natural black skin.
            event.registerEntityRenderer(ModEntities.NATURAL_BLACK_SHEEP.get(),
                    (context) -> new BerkianSheepRenderer(context, BerkianSheepRenderer.NATURAL_BLACK_SKIN));
            event.registerEntityRenderer(ModEntities.MRS_MILDEW.get(), MrsMildewRenderer::new);
            event.registerEntityRenderer(ModEntities.BERKIAN_CHICKEN.get(), BerkianChickenRenderer::new);
            event.registerEntityRenderer(ModEntities.YAK.get(), YakRenderer::new);
            event.registerEntityRenderer(ModEntities.BOAR.get(), BoarRenderer::new);
            event.registerEntityRenderer(ModEntities.NORTHERN_FISH.get(), NorthernFishRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.SHEEP_LAUNCHER.get(), SheepLauncherRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.DRAGON_HORN.get(), DragonHornRenderer::new);
            // Each wood's sign and hanging sign use the vanilla sign renderers.
            event.registerBlockEntityRenderer(ModBlockEntities.FROZEN_SIGN.get(), SignRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.FROZEN_HANGING_SIGN.get(), HangingSignRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.ALGAE_SIGN.get(), SignRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.ALGAE_HANGING_SIGN.get(), HangingSignRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.ASHEN_SIGN.get(), SignRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.ASHEN_HANGING_SIGN.get(), HangingSignRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.SHEEP_BUCKET.get(), SheepBucketRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.BRACKET_BOARD.get(), BracketBoardRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.TRACK.get(), TrackRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.FISH_BASKET.get(), FishBasketRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.SHIELD_STAND.get(), ShieldStandRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.DRAGON_SCALE_BARREL.get(), DragonScaleBarrelRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.CHECKPOINT_CORE.get(), CheckpointCoreRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.DRAGON_STAND.get(), DragonStandRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.RACER_STABLE.get(), RacerStableRenderer::new);
            event.registerEntityRenderer(ModEntities.DRAGON_SCALE_BOMB.get(), DragonScaleBombRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.BLOWHOLE.get(), BlowholeRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.WEATHER_VANE.get(), WeatherVaneRenderer::new);
            event.registerEntityRenderer(ModEntities.CARRIED_BASKET.get(), CarriedBasketRenderer::new);
            // Launched TNT is drawn by the vanilla TNT renderer.
            event.registerEntityRenderer(ModEntities.LAUNCHED_TNT.get(), TntRenderer::new);
            event.registerEntityRenderer(ModEntities.LAUNCHED_BOULDER.get(), LaunchedBoulderRenderer::new);
            event.registerEntityRenderer(ModEntities.BOULDER_SHARD.get(), BoulderShardRenderer::new);
            event.registerEntityRenderer(ModEntities.LAUNCHED_FLAME_BALL.get(), LaunchedFlameBallRenderer::new);
            // Paint bombs travel through the air as the item itself.
            event.registerEntityRenderer(ModEntities.PAINT_BOMB.get(), ThrownItemRenderer::new);
        }

        @SubscribeEvent
        public static void registerAdditionalModels(ModelEvent.RegisterAdditional event) {
            // Registering these as standalone models loads them even though no block state points
            // at them, so the bracket board renderer can look them up by location.
            event.register(ModelResourceLocation.standalone(BracketBoardRenderer.FRAME));
            event.register(ModelResourceLocation.standalone(BracketBoardRenderer.DISPLAY));
        }

        @SubscribeEvent
        public static void onParticleProviders(net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent event) {
            // Frost motes have their own provider. Each provider receives the sprite set loaded
            // for its particle type.
            event.registerSpriteSet(WeatherParticles.FROST_MOTE.get(), net.lorrotix.berksheeplesson.weather.client.FrostMoteParticle.Provider::new);
            // These four particle types share one drift provider and differ only in their sprite
            // sets.
            for (var type : java.util.List.of(WeatherParticles.GUST, WeatherParticles.SPRAY, WeatherParticles.STEAM, WeatherParticles.ALGAE_FIREFLY)) {
                event.registerSpriteSet(type.get(), net.lorrotix.berksheeplesson.weather.client.DriftParticle.Provider::new);
            }
        }
    }
}
