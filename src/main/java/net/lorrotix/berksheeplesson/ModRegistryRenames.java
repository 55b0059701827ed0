package net.lorrotix.berksheeplesson;

import java.util.Map;

import net.lorrotix.berksheeplesson.Item.ModItems;
import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.lorrotix.berksheeplesson.entity.ModEntities;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Remaps or ignores registry ids that were renamed or removed, so worlds saved
 * with the old ids still load their entities, items and blocks.
 */
@EventBusSubscriber(modid = "berksheepmod", bus = EventBusSubscriber.Bus.MOD)
public final class ModRegistryRenames {

    private ModRegistryRenames() {}

    /**
     * Each registry is listed separately, so an id that lived in both blocks and items (soul_reed,
     * the scale ores, dragon_scorched_stone) has to be aliased in the block registry and in the
     * item registry, or the other registry's entry stays unresolved.
     * Highest priority: each alias must be in its DeferredRegister before that register fills
     * the registry in the same event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMissing(RegisterEvent event) {
        boolean blocks = event.getRegistryKey().equals(Registries.BLOCK);
        boolean items = event.getRegistryKey().equals(Registries.ITEM);
        if (event.getRegistryKey().equals(Registries.ENTITY_TYPE)) {
            // Aliases are given as full ids, so old() keeps them in the berksheepmod namespace.
            ModEntities.ENTITIES.addAlias(old("ms_mildew"), ModEntities.MRS_MILDEW.getId());
        }
        if (items) {
            ModItems.ITEMS.addAlias(old("ms_mildew_spawn_egg"), ModItems.MRS_MILDEW_SPAWN_EGG.getId());
            // wool_brush exists only as an item, so it gets no block remap.
            ModItems.ITEMS.addAlias(old("wool_brush"), ModItems.PALETTE_KNIFE.getId());
        }
        // The soul reed was removed outright; drop its block and item.
        // It gets no alias, so the saved soul reed is dropped, not replaced.
        // The scale ores become deepslate and basalt; a block item has its block's id.
        if (blocks) {
            ModBlocks.BLOCKS.addAlias(old("algae_scale_ore"), ModBlocks.ALGAE_DEEPSLATE.getId());
            ModBlocks.BLOCKS.addAlias(old("helheim_scale_ore"), ModBlocks.SEA_STACK_BASALT.getId());
        }
        if (items) {
            ModItems.ITEMS.addAlias(old("algae_scale_ore"), ModBlocks.ALGAE_DEEPSLATE.getId());
            ModItems.ITEMS.addAlias(old("helheim_scale_ore"), ModBlocks.SEA_STACK_BASALT.getId());
        }
        // Dragon scorched stone became ashstone.
        if (blocks) {
            ModBlocks.BLOCKS.addAlias(old("dragon_scorched_stone"), ModBlocks.ASHSTONE.getId());
        }
        if (items) {
            ModItems.ITEMS.addAlias(old("dragon_scorched_stone"), ModBlocks.ASHSTONE.getId());
        }
        // Renamed flowers and their potted forms; potted blocks have no item.
        Map<String, DeferredHolder<Block, Block>> flowers = Map.of(
                "dragon_nip", ModBlocks.SUNTHATCH,
                "blue_oleander", ModBlocks.MIREBLOOM,
                "dragon_root", ModBlocks.EMBERTHORN,
                "potted_dragon_nip", ModBlocks.POTTED_SUNTHATCH,
                "potted_blue_oleander", ModBlocks.POTTED_MIREBLOOM,
                "potted_dragon_root", ModBlocks.POTTED_EMBERTHORN);
        // The map is keyed by path alone; every old id here is in the berksheepmod namespace.
        for (Map.Entry<String, DeferredHolder<Block, Block>> flower : flowers.entrySet()) {
            if (blocks) {
                ModBlocks.BLOCKS.addAlias(old(flower.getKey()), flower.getValue().getId());
            }
            // The potted paths are in the same map, but potted blocks have no item, so they get
            // no item alias.
            if (items && !flower.getKey().startsWith("potted_")) {
                ModItems.ITEMS.addAlias(old(flower.getKey()), flower.getValue().getId());
            }
        }
        // Paints that used to live under their own mod ids.
        if (items) {
            ModItems.ITEMS.addAlias(ResourceLocation.fromNamespaceAndPath("berksheepclear", "clear_paint"),
                    ModItems.CLEAR_PAINT.getId());
            ModItems.ITEMS.addAlias(ResourceLocation.fromNamespaceAndPath("berksheepglow", "glow_paint"),
                    ModItems.GLOW_PAINT.getId());
        }
    }

    /**
     * Always in the berksheepmod namespace. Ids from other namespaces must be built in full, as
     * the paint aliases are.
     */
    private static ResourceLocation old(String path) {
        return ResourceLocation.fromNamespaceAndPath("berksheepmod", path);
    }
}
