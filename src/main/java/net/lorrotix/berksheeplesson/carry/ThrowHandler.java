package net.lorrotix.berksheeplesson.carry;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.lorrotix.berksheeplesson.race.RaceSounds;
import net.lorrotix.berksheeplesson.util.ModAdvancements;
import net.lorrotix.berksheeplesson.util.ModConfig;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Holding the throw key draws the throw; releasing it throws, or drops, the carried entity.
 * The longer the draw, the higher the throw.
 */
@EventBusSubscriber(modid = "berksheepmod")
public class ThrowHandler {
    /** Game tick each player began drawing, for players currently holding the key. */
    private static final Map<UUID, Long> DRAWING = new HashMap<>();

    /** Key handling without any mount motion. */
    public static void onKey(ServerPlayer player, boolean pressed) {
        onKey(player, pressed, Vec3.ZERO);
    }

    /**
     * Press: start drawing, if the player carries or holds something.
     * Release: throw with the drawn tension, adding {@code mountMotion} when airborne.
     */
    public static void onKey(ServerPlayer player, boolean pressed, Vec3 mountMotion) {
        if (pressed) {
            // Only start a draw when there is something to throw.
            if (CarryHandler.holderFor(player) != null || HeavyThrow.heldHand(player) != null) {
                // The start tick is stored. A second press before release overwrites it and
                // restarts the draw.
                DRAWING.put(player.getUUID(), player.level().getGameTime());
            }
            return;
        }
        // Removing the entry on release consumes the draw, so a release without a matching press
        // does nothing.
        Long began = DRAWING.remove(player.getUUID());
        if (began == null) {
            return; // no draw in progress
        }
        // The held time is clamped at zero before narrowing to int.
        loose(player, (int) Math.max(0, player.level().getGameTime() - began), mountMotion);
    }

    private static void loose(ServerPlayer player, int ticksHeld, Vec3 mountMotion) {
        LivingEntity carrier = CarryHandler.holderFor(player);
        if (carrier == null) {
            // Nothing carried: throw whatever is held instead.
            HeavyThrow.throwHeld(player, ticksHeld);
            return;
        }
        // Mount motion only counts while airborne. On the ground, mountMotion is ignored entirely.
        boolean mounted = DiveBomb.airborne(player);
        Vec3 mount = mounted ? DiveBomb.capped(mountMotion) : Vec3.ZERO;
        boolean dive = mounted && DiveBomb.diving(mount);
        // A tap is fewer than 5 ticks, a quarter second at 20 ticks a second.
        if (dive || (mounted && ticksHeld < DiveBomb.TAP_TICKS)) {
            // In the air, a dive or a short tap drops the carry instead of throwing it.
            UUID id = CarryHandler.carriedBy(carrier);
            // The carried entity is looked up before launch, so it can still be marked afterwards.
            Entity dropped = id == null ? null : player.serverLevel().getEntity(id);
            if (!CarryHandler.launch(carrier, DiveBomb.dropVelocity(mount, player.getLookAngle(),
                    dive))) {
                // A failed launch leaves nothing marked, sounded or announced.
                return;
            }
            if (dropped != null) {
                ThrownFall.markDiveBomb(dropped);
            }
            // The sound is played as a fixed tension out of 60: 40 for a dive, 10 for a drop.
            RaceSounds.sheepThrown(carrier, dive ? 40 : 10, 60);
            player.displayClientMessage(Component.translatable(dive
                    ? "message.berksheepmod.dive_bomb"
                    : "message.berksheepmod.dropped"), true);
            if (dive) {
                ModAdvancements.award(player, "bombs_away");
            }
            return;
        }
        ThrowSpec spec = CarryOffsets.throwSpec(carrier.getType());
        int tension = spec.tensionAt(ticksHeld);
        double height = spec.heightFor(tension)
                * ModConfig.handThrowStrength()
                * BerkianStrength.throwFactor(player);
        double speed = ThrowPhysics.speedForHeight(height);

        // Mount motion is added after scaling, so its vertical part also changes the height
        // reached.
        Vec3 velocity = player.getLookAngle().normalize().scale(speed).add(mount);
        if (!CarryHandler.launch(carrier, velocity)) {
            return;
        }
        RaceSounds.sheepThrown(carrier, tension, spec.maxTension());
        player.displayClientMessage(Component.translatable(
                "message.berksheepmod.thrown", tension), true);
    }

    private static void cancel(UUID id) {
        DRAWING.remove(id);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        cancel(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        cancel(event.getEntity().getUUID());
    }
}
