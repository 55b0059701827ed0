package net.lorrotix.berksheeplesson.paint.client;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import mod.azure.azurelib.common.render.AzRendererConfig;
import mod.azure.azurelib.common.render.entity.AzEntityRenderer;
import mod.azure.azurelib.common.render.entity.AzEntityRendererConfig;
import mod.azure.azurelib.common.render.layer.AzRenderLayer;

import net.lorrotix.berksheeplesson.Item.ModItems;
import net.lorrotix.berksheeplesson.Item.PalettePlateItem;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.slf4j.Logger;

/**
 * Client wiring for the paint system: the paint layer on every creature renderer (vanilla
 * living renderers and AzureLib ones), the paint folders and the palette plate's "loaded"
 * item property.
 */
@EventBusSubscriber(modid = "berksheepmod", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class PaintClient {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Which renderers already carry the layer. Weak, because AddLayers runs again on every
     * resource reload and a hard set would keep the previous generation's renderers alive.
     */
    private static final Set<LivingEntityRenderer<?, ?>> PAINTED = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Which AzureLib configs this run has already given the layer. Configs rather than
     * renderers, because several renderers may share one config.
     */
    private static final Set<AzRendererConfig<?, ?>> AZ_CONFIGS = Collections.newSetFromMap(new WeakHashMap<>());

    /** Which AzureLib renderers got the layer this reload. */
    private static final Set<EntityRenderer<?>> PAINTED_AZ = Collections.newSetFromMap(new WeakHashMap<>());

    private PaintClient() {
    }

    static boolean painted(LivingEntityRenderer<?, ?> renderer) {
        return PAINTED.contains(renderer);
    }

    static boolean paintedAz(EntityRenderer<?> renderer) {
        // Foreign marks survive reloads; onAddLayers never clears them.
        return PAINTED_AZ.contains(renderer) || FOREIGN.contains(renderer);
    }

    /** AzureLib renderers marked from elsewhere through {@link #markForeign}. */
    private static final Set<EntityRenderer<?>> FOREIGN = Collections.newSetFromMap(new WeakHashMap<>());

    @Nullable
    private static java.lang.reflect.Field layers;
    private static boolean lookedForLayers;
    private static boolean warned;

    static void markForeign(EntityRenderer<?> renderer) {
        // Counted by paintedAz() as carrying the layer without this class having attached it.
        FOREIGN.add(renderer);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @SubscribeEvent
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        // Each AddLayers run builds fresh renderers, so the previous run's marks are dropped
        // before counting again.
        PAINTED.clear();
        PAINTED_AZ.clear();
        AZ_CONFIGS.clear();
        // Every creature renderer except the player's.
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE.stream().toList()) {
            if (type == EntityType.PLAYER) {
                continue;
            }
            EntityRenderer<?> renderer = event.getRenderer(type);
            // PAINTED.add fails for a renderer already seen this run, so a renderer returned for
            // several types gets one layer.
            if (renderer instanceof LivingEntityRenderer living && PAINTED.add(living)) {
                living.addLayer(new PaintLayer<>(living));
            } else if (renderer instanceof AzEntityRenderer<?> az && attachAz(az)) {
                PAINTED_AZ.add(renderer);
            }
        }
        LOGGER.info("Animal paint: {} creature renderers, {} of them AzureLib",
                PAINTED.size() + PAINTED_AZ.size(), PAINTED_AZ.size());
    }

    /**
     * The AzureLib counterpart of addLayer: appends the paint layer to the renderer config's
     * private layer list by reflection, once per config.
     */
    @SuppressWarnings("unchecked")
    private static boolean attachAz(AzEntityRenderer<?> renderer) {
        // A renderer without a config cannot take the layer and is not counted.
        AzEntityRendererConfig config = renderer.config();
        if (config == null) {
            return false;
        }
        // A config counts once per run; later renderers sharing it report success without adding a
        // second layer.
        if (!AZ_CONFIGS.add(config)) {
            return true; // already painted through another renderer sharing this config
        }
        var field = layersField();
        if (field == null) {
            // Unmarked, so a renderer sharing this config is not counted as painted either.
            AZ_CONFIGS.remove(config);
            return false;
        }
        try {
            // The config's own list is never changed. A new list with the layer appended replaces
            // it in the field.
            List<AzRenderLayer> copy = new ArrayList<>((List<AzRenderLayer>) field.get(config));
            copy.add(new AzPaintLayer());
            // Put back as a read-only list.
            field.set(config, Collections.unmodifiableList(copy));
            return true;
        } catch (ReflectiveOperationException | RuntimeException e) {
            warnOnce(e);
            // Unmarked on failure, so the config is not counted as painted.
            AZ_CONFIGS.remove(config);
            return false;
        }
    }

    @Nullable
    private static java.lang.reflect.Field layersField() {
        // The lookup runs once. A failed lookup caches null, so every later AzureLib renderer
        // simply returns false without retrying.
        if (lookedForLayers) {
            return layers;
        }
        lookedForLayers = true;
        try {
            var f = AzRendererConfig.class.getDeclaredField("renderLayers");
            f.setAccessible(true);
            layers = f;
        } catch (ReflectiveOperationException | RuntimeException e) {
            warnOnce(e);
        }
        return layers;
    }

    /**
     * Only the first reflection failure is logged, however many renderers hit it.
     */
    private static void warnOnce(Throwable why) {
        if (warned) {
            return;
        }
        warned = true;
        LOGGER.warn("Animal paint cannot reach AzureLib's render layers; AzureLib creatures will take no paint", why);
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Both folders exist before any command or the library screen reads them.
        PaintFiles.ensureFolder();
        ImageImport.ensureFolder();
        // The plate's sprite switch between empty and loaded, registered on the game thread.
        event.enqueueWork(() -> ItemProperties.register(ModItems.PALETTE_PLATE.get(),
                ResourceLocation.fromNamespaceAndPath("berksheepmod", "loaded"),
                (stack, level, entity, seed) -> PalettePlateItem.isLoaded(stack) ? 1.0F : 0.0F));
    }
}
