package net.lorrotix.berksheeplesson;

import java.util.Map;
import java.util.function.Supplier;

import net.lorrotix.berksheeplesson.Item.ModItems;
import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.lorrotix.berksheeplesson.entity.ModEntities;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.MissingMappingsEvent;

/**
 * Remaps or ignores registry ids that were renamed or removed, so worlds saved
 * with the old ids still load their entities, items and blocks.
 */
@Mod.EventBusSubscriber(modid = "berksheepmod")
public final class ModRegistryRenames {

    private ModRegistryRenames() {}

    /**
     * Each registry is listed separately, so an id that lived in both blocks and items (soul_reed,
     * the scale ores, dragon_scorched_stone) has to be handled in a block loop and in an item
     * loop, or the other registry's entry stays unresolved.
     */
    @SubscribeEvent
    public static void onMissing(MissingMappingsEvent event) {
        for (MissingMappingsEvent.Mapping<EntityType<?>> missing :
                event.getMappings(ForgeRegistries.Keys.ENTITY_TYPES, "berksheepmod")) {
            // getMappings lists only berksheepmod entries, so comparing the full id against old()
            // only ever matches in that namespace.
            if (missing.getKey().equals(old("ms_mildew"))) missing.remap(ModEntities.MRS_MILDEW.get());
        }
        for (MissingMappingsEvent.Mapping<Item> missing :
                event.getMappings(ForgeRegistries.Keys.ITEMS, "berksheepmod")) {
            if (missing.getKey().equals(old("ms_mildew_spawn_egg"))) missing.remap(ModItems.MRS_MILDEW_SPAWN_EGG.get());
            // wool_brush exists only as an item, so it gets no block remap.
            if (missing.getKey().equals(old("wool_brush"))) missing.remap(ModItems.PALETTE_KNIFE.get());
        }
        // The soul reed was removed outright; drop its block and item.
        for (MissingMappingsEvent.Mapping<Block> missing :
                event.getMappings(ForgeRegistries.Keys.BLOCKS, "berksheepmod")) {
            // The entry is ignored rather than remapped, so the saved soul reed is dropped, not
            // replaced.
            if (missing.getKey().equals(old("soul_reed"))) missing.ignore();
        }
        for (MissingMappingsEvent.Mapping<Item> missing :
                event.getMappings(ForgeRegistries.Keys.ITEMS, "berksheepmod")) {
            if (missing.getKey().equals(old("soul_reed"))) missing.ignore();
        }
        // The scale ores become deepslate and basalt.
        for (MissingMappingsEvent.Mapping<Block> missing :
                event.getMappings(ForgeRegistries.Keys.BLOCKS, "berksheepmod")) {
            if (missing.getKey().equals(old("algae_scale_ore"))) missing.remap(ModBlocks.ALGAE_DEEPSLATE.get());
            if (missing.getKey().equals(old("helheim_scale_ore"))) missing.remap(ModBlocks.SEA_STACK_BASALT.get());
        }
        for (MissingMappingsEvent.Mapping<Item> missing :
                event.getMappings(ForgeRegistries.Keys.ITEMS, "berksheepmod")) {
            if (missing.getKey().equals(old("algae_scale_ore"))) missing.remap(ModBlocks.ALGAE_DEEPSLATE.get().m_5456_());
            if (missing.getKey().equals(old("helheim_scale_ore"))) missing.remap(ModBlocks.SEA_STACK_BASALT.get().m_5456_());
        }
        // Dragon scorched stone became ashstone.
        for (MissingMappingsEvent.Mapping<Block> missing :
                event.getMappings(ForgeRegistries.Keys.BLOCKS, "berksheepmod")) {
            if (missing.getKey().equals(old("dragon_scorched_stone"))) missing.remap(ModBlocks.ASHSTONE.get());
        }
        for (MissingMappingsEvent.Mapping<Item> missing :
                event.getMappings(ForgeRegistries.Keys.ITEMS, "berksheepmod")) {
            if (missing.getKey().equals(old("dragon_scorched_stone"))) missing.remap(ModBlocks.ASHSTONE.get().m_5456_());
        }
        // Renamed flowers and their potted forms; potted blocks have no item.
        Map<String, Supplier<Block>> flowers = Map.of(
                "dragon_nip", ModBlocks.SUNTHATCH::get,
                "blue_oleander", ModBlocks.MIREBLOOM::get,
                "dragon_root", ModBlocks.EMBERTHORN::get,
                "potted_dragon_nip", ModBlocks.POTTED_SUNTHATCH::get,
                "potted_blue_oleander", ModBlocks.POTTED_MIREBLOOM::get,
                "potted_dragon_root", ModBlocks.POTTED_EMBERTHORN::get);
        // The map is keyed by path alone, which is enough because only berksheepmod mappings are
        // listed here.
        for (MissingMappingsEvent.Mapping<Block> missing :
                event.getMappings(ForgeRegistries.Keys.BLOCKS, "berksheepmod")) {
            // Paths not in the map get null and are left as they are.
            Supplier<Block> to = flowers.get(missing.getKey().m_135815_());
            if (to != null) missing.remap(to.get());
        }
        for (MissingMappingsEvent.Mapping<Item> missing :
                event.getMappings(ForgeRegistries.Keys.ITEMS, "berksheepmod")) {
            Supplier<Block> to = flowers.get(missing.getKey().m_135815_());
            // The potted paths are in the same map, but potted blocks have no item, so item
            // mappings with those paths are skipped.
            if (to != null && !missing.getKey().m_135815_().startsWith("potted_")) {
                missing.remap(to.get().m_5456_());
            }
        }
        // Paints that used to live under their own mod ids.
        for (MissingMappingsEvent.Mapping<Item> missing :
                event.getMappings(ForgeRegistries.Keys.ITEMS, "berksheepclear")) {
            if (missing.getKey().m_135815_().equals("clear_paint")) {
                missing.remap(ModItems.CLEAR_PAINT.get());
            }
        }
        for (MissingMappingsEvent.Mapping<Item> missing :
                event.getMappings(ForgeRegistries.Keys.ITEMS, "berksheepglow")) {
            if (missing.getKey().m_135815_().equals("glow_paint")) {
                missing.remap(ModItems.GLOW_PAINT.get());
            }
        }
    }

    /**
     * Always in the berksheepmod namespace. Ids from other namespaces must be matched by path, as
     * the paint loops do.
     */
    private static ResourceLocation old(String path) {
        return new ResourceLocation("berksheepmod", path);
    }
}
