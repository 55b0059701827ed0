package net.lorrotix.berksheeplesson.recipe;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;

/**
 * Awards all of the mod's own recipes to the syncing player, or to every player when the
 * whole server syncs, so they stay in the recipe book.
 */
@EventBusSubscriber(modid = "berksheepmod")
public final class RecipeUnlocks {
    private RecipeUnlocks() {}

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // Filtering on the namespace takes every recipe from this mod's data, whatever its type.
        List<RecipeHolder<?>> ours =
                event.getPlayerList().getServer().getRecipeManager().getRecipes().stream()
                        .filter(h -> "berksheepmod".equals(h.id().getNamespace()))
                        .toList();
        if (ours.isEmpty()) return;
        // A player is set when a single player syncs, as on login. Null means a full sync such as
        // a reload, so every player is awarded.
        if (event.getPlayer() != null) {
            event.getPlayer().awardRecipes(ours);
        } else {
            for (ServerPlayer p : event.getPlayerList().getPlayers()) {
                p.awardRecipes(ours);
            }
        }
    }
}
