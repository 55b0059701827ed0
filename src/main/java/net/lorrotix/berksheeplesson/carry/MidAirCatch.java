package net.lorrotix.berksheeplesson.carry;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.race.Races;
import net.lorrotix.berksheeplesson.util.ModAdvancements;
import net.lorrotix.berksheeplesson.util.ModConfig;
import net.lorrotix.berksheeplesson.util.ModTags;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Catching thrown entities in midair from an airborne mount.
 *
 * <p>Pressing the catch key while riding a mount tagged as able to catch opens a short window.
 * While it is open, the nearest thrown entity whose path crosses the reach box around the mount
 * is caught, either onto the mount's saddle or into the rider's arms. A catch into the arms may
 * fumble, knocking the entity back instead.
 */
@EventBusSubscriber(modid = "berksheepmod")
public final class MidAirCatch {
    /** Game ticks a press holds the window open. */
    public static final int WINDOW = 7;

    /** Reach around the mount, in blocks. */
    public static final double REACH = 1.0;

    /** Ticks after your own throw during which you cannot catch that entity. */
    private static final int OWN_THROW_GRACE = 20;

    /** Open windows, by player, stored as the game tick they close at. */
    private static final Map<UUID, Long> OPEN = new HashMap<>();

    private MidAirCatch() {}

    /** Whether {@code mount} can catch: a living mount tagged for midair catches that is in the air. */
    public static boolean catchingMount(@Nullable Entity mount) {
        return mount instanceof LivingEntity living
                && living.getType().is(ModTags.Entities.CATCHES_MIDAIR)
                && DiveBomb.inAir(living);
    }

    /** The press: open the window and catch any target already inside reach. */
    public static void press(ServerPlayer player) {
        if (!catchingMount(player.getVehicle())) {
            return;
        }
        // The window closes at the current game time plus WINDOW. Pressing again while it is open
        // replaces the closing tick, so the window is extended rather than stacked.
        OPEN.put(player.getUUID(), player.level().getGameTime() + WINDOW);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PHANTOM_FLAP, SoundSource.PLAYERS, 0.5F, 1.6F);
        // The press tick itself also tries to catch, so a target already inside reach is taken at
        // once rather than a tick later.
        tryCatch(player);
    }

    /** Keep the window catching while it is open, and mark catchable entities nearby. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Entity mount = player.getVehicle();
        if (!catchingMount(mount)) {
            // Leaving the mount, or the mount leaving the air, discards an open window, so it does
            // not resume on the next ride.
            OPEN.remove(player.getUUID());
            return;
        }
        Long shuts = OPEN.get(player.getUUID());
        if (shuts != null) {
            // The comparison is strict, so the tick equal to the closing tick still catches. One
            // press covers the press tick plus WINDOW more ticks.
            if (player.level().getGameTime() > shuts) {
                OPEN.remove(player.getUUID());
            } else {
                tryCatch(player);
            }
        }
        // Markers are sent every other tick, which halves the particle traffic.
        if (player.tickCount % 2 == 0) {
            sparkle(player, mount);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Entries are keyed by UUID and only removed here, by a catch, or by a closed window.
        // Without this, a player who logs out with a window open leaves an entry behind.
        OPEN.remove(event.getEntity().getUUID());
    }

    // ------------------------------------------------------------------------------------------
    // Reaching
    // ------------------------------------------------------------------------------------------

    /** The catch volume: the mount's own hitbox grown by {@link #REACH}. */
    static AABB reach(Entity mount) {
        return mount.getBoundingBox().inflate(REACH);
    }

    /**
     * The nearest thrown entity whose movement over the last tick passed through the reach box,
     * skipping anything this player threw within {@link #OWN_THROW_GRACE} ticks.
     */
    @Nullable
    static Entity inReach(ServerPlayer player, Entity mount) {
        AABB reach = reach(mount);
        Entity best = null;
        double nearest = Double.MAX_VALUE;
        // Search wider than the reach box so the per-tick movement takes part.
        for (Entity entity : player.level().getEntities(mount, reach.inflate(MAX_SWEEP),
                e -> e != player && e.isAlive() && ThrownFall.inFlight(e) && !e.isPassenger())) {
            // The box is stretched back to where the entity stood last tick. An entity moving 3
            // blocks a tick can cross a 1-block reach between two ticks and still count.
            AABB swept = entity.getBoundingBox().expandTowards(
                    entity.xo - entity.getX(), entity.yo - entity.getY(), entity.zo - entity.getZ());
            // The grace check stops the rider from catching their own throw again during its first
            // OWN_THROW_GRACE ticks.
            if (!swept.intersects(reach) || ThrownFall.justThrownBy(entity, player.getUUID(),
                    OWN_THROW_GRACE)) {
                continue;
            }
            // Squared distance keeps the same ordering as true distance without a square root.
            double distance = entity.distanceToSqr(mount);
            if (distance < nearest) {
                nearest = distance;
                best = entity;
            }
        }
        return best;
    }

    /** Extra search margin around the reach box, so fast entities that swept through it are found. */
    private static final double MAX_SWEEP = 6.0;

    private static void tryCatch(ServerPlayer player) {
        Entity mount = player.getVehicle();
        if (!(mount instanceof LivingEntity carrier)) {
            return;
        }
        Entity caught = inReach(player, mount);
        if (caught == null) {
            return; // the window stays open until something comes into reach
        }
        // The window closes as soon as something is in reach, even if the catch then fails below.
        // Each press gets at most one attempt.
        OPEN.remove(player.getUUID());

        ServerLevel level = player.serverLevel();
        if (!Races.mayHandle(level, player.getUUID(), caught.getUUID())) {
            player.displayClientMessage(
                    Component.translatable("message.berksheepmod.race.not_yours"), true);
            return;
        }
        Vec3 at = caught.position();

        // The saddle is tried first. The arms, and with them the fumble roll, are only reached
        // when the saddle does not take the entity.
        if (CarryHandler.catchOnto(carrier, caught)) {
            caughtWell(player, level, caught, at, "message.berksheepmod.caught_saddle");
            return;
        }
        // Room is checked before the fumble roll, so a full pair of arms never knocks the entity
        // back.
        if (!CarryHandler.armsHaveRoom(player, caught)) {
            player.displayClientMessage(
                    Component.translatable("message.berksheepmod.catch_no_room"), true);
            return;
        }
        if (player.getRandom().nextDouble() < fumbleChance(player)) {
            // The catch slips: the entity is knocked back and bounced upward.
            Vec3 motion = caught.getDeltaMovement();
            // Horizontal motion is reversed at 30% and vertical motion becomes at least +0.25. For
            // example, (1, -0.5, 0) becomes (-0.3, 0.25, 0).
            caught.setDeltaMovement(motion.x * -0.3, Math.max(motion.y, 0.0) + 0.25,
                    motion.z * -0.3);
            // This flags the changed motion to be sent to clients.
            caught.hurtMarked = true;
            level.playSound(null, at.x, at.y, at.z,
                    SoundEvents.WOOL_HIT, SoundSource.PLAYERS, 1.0F, 0.8F);
            player.displayClientMessage(
                    Component.translatable("message.berksheepmod.catch_fumbled"), true);
            return;
        }
        // If this fails, nothing is announced, and the window has already closed.
        if (CarryHandler.catchIntoArms(player, caught)) {
            caughtWell(player, level, caught, at, "message.berksheepmod.caught_arms");
        }
    }

    /**
     * Chance that a catch into the arms fumbles: the configured base, reduced by a fifth for
     * each worn piece of Berkian gear.
     */
    static double fumbleChance(ServerPlayer player) {
        // The base is multiplied by 1 - 0.2 per worn piece, floored at 0. For example, base 0.5
        // with two pieces gives 0.5 × 0.6 = 0.3, and five or more pieces give 0.
        return ModConfig.catchFumbleChance()
                * Math.max(0.0, 1.0 - 0.2 * BerkianStrength.piecesWorn(player));
    }

    private static void caughtWell(ServerPlayer player, ServerLevel level, Entity caught,
                                   Vec3 at, String message) {
        // Clearing the flight record means the caught entity gets no landing dust, no free-fall
        // allowance, no dive-bomb immunity and no air-mail credit afterwards.
        ThrownFall.caught(caught);
        level.sendParticles(ParticleTypes.CLOUD, at.x, at.y + 0.5, at.z,
                8, 0.4, 0.3, 0.4, 0.02);
        level.playSound(null, at.x, at.y, at.z,
                SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 1.0F, 0.7F);
        player.displayClientMessage(Component.translatable(message), true);
        ModAdvancements.award(player, "safe_hands");
    }

    // ------------------------------------------------------------------------------------------
    // Showing what can be caught
    // ------------------------------------------------------------------------------------------

    /** Particles, sent to the rider only, on thrown entities near the mount; brighter inside reach. */
    private static void sparkle(ServerPlayer player, Entity mount) {
        AABB reach = reach(mount);
        // The search is 4 blocks beyond reach. Brightness is judged on the current box only,
        // without the sweep that inReach uses.
        for (Entity entity : player.level().getEntities(mount, reach.inflate(4.0),
                e -> e != player && e.isAlive() && ThrownFall.inFlight(e) && !e.isPassenger())) {
            boolean close = entity.getBoundingBox().intersects(reach);
            AABB box = entity.getBoundingBox();
            // The overload that takes the player sends the particles to that rider alone.
            player.serverLevel().sendParticles(player,
                    close ? ParticleTypes.END_ROD : ParticleTypes.ELECTRIC_SPARK, true,
                    box.getCenter().x, box.getCenter().y, box.getCenter().z,
                    close ? 4 : 1, box.getXsize() * 0.4, box.getYsize() * 0.4,
                    box.getZsize() * 0.4, 0.01);
        }
    }
}
