package net.lorrotix.berksheeplesson.carry;

import net.lorrotix.berksheeplesson.cap.Capability;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * The carried state, exposed through one {@code LazyOptional} face ({@link Capability}).
 */
public class CarryCapability {
    // One line per trait: register the channel, then `CARRY.of(entity)` anywhere.
    public static final Capability<CarryData> CARRY =
            Capability.register("carry", CarryData::new, e -> e instanceof LivingEntity,
                    CarryData::save, CarryData::load);

    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("berksheepmod", "carry");

    /** Copies the carried state from the old player to the new one when a player is cloned. */
    @EventBusSubscriber(modid = "berksheepmod")
    public static class Attach {
        @SubscribeEvent
        public static void onClone(PlayerEvent.Clone event) {
            // Only getCarried is copied, so other fields on the new player start at their
            // defaults. Both sides are players and so pass the LivingEntity test, which means both
            // optionals are present.
            CARRY.of(event.getOriginal()).ifPresent(o -> CARRY.of(event.getEntity())
                    .ifPresent(n -> n.setCarried(o.getCarried())));
        }
    }
}
