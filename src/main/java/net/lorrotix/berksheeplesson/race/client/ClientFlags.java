package net.lorrotix.berksheeplesson.race.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.race.BannerDesign;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

/**
 * The sheep this client has been told are flying a flag, and the banner item for each design.
 * Item stacks are built lazily per design and cached.
 */
@EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT)
public final class ClientFlags {

    /**
     * Keyed by sheep UUID, and replaced as a whole by accept.
     */
    private static final Map<UUID, BannerDesign> flying = new HashMap<>();
    /**
     * Banner stacks per design. Entries for designs no longer flown are dropped in accept.
     */
    private static final Map<BannerDesign, ItemStack> cloth = new HashMap<>();

    private ClientFlags() {}

    /**
     * Each call is a full snapshot: sheep missing from it stop flying.
     */
    public static void accept(Map<UUID, BannerDesign> given) {
        flying.clear();
        flying.putAll(given);
        // Drop cached items for designs no sheep is flying anymore.
        cloth.keySet().retainAll(flying.values());
    }

    public static boolean any() {
        return !flying.isEmpty();
    }

    /**
     * The banner item for the flag this sheep flies, or {@code null} when it flies none.
     * The stack is cached and shared.
     */
    @Nullable
    public static ItemStack flagOf(UUID sheep) {
        BannerDesign design = flying.get(sheep);
        // The cached stack is shared by every caller and every sheep with this design, so callers
        // must not modify it.
        return design == null ? null
                : cloth.computeIfAbsent(design, BannerDesign::asItem);
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Cleared on logout so the next world starts with no flags and no cached stacks.
        flying.clear();
        cloth.clear();
    }
}
