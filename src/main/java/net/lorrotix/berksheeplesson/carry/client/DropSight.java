package net.lorrotix.berksheeplesson.carry.client;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.LauncherAmmo;
import net.lorrotix.berksheeplesson.carry.DiveBomb;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.joml.Vector3f;

/**
 * Rider telegraph for dropping a carried body from an airborne mount: simulates the
 * body's flight after release with {@link LauncherAmmo} steps until it meets a block,
 * then draws a sixteen-point dust ring at the landing point, sized by the drop height.
 * Dive-bombs draw red dust; plain drops draw white.
 */
@EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT)
public final class DropSight {
    /** Upper bound on simulated flight steps. */
    private static final int MAX_STEPS = 600;
    private static final int RING_SEGMENTS = 16;
    /** Minimum horizontal ring radius. */
    private static final double RING_RADIUS = 1.2;
    private static final Vector3f DROP_COLOUR = new Vector3f(1.0f, 1.0f, 1.0f);
    private static final Vector3f DIVE_COLOUR = new Vector3f(1.0f, 0.2f, 0.15f);

    private DropSight() {}

    /** Redraws the ring every other tick while riding an airborne mount that isn't a boat. */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null || mc.isPaused()) return;
        // Two-tick refresh keeps the particle count down.
        if (mc.level.getGameTime() % 2L != 0L) return;
        Entity mount = player.getVehicle();
        // Boats and mounts that aren't airborne get no ring.
        if (mount == null || mount instanceof Boat || !DiveBomb.inAir(mount)) return;

        Entity held = carried(mc.level, player, mount);
        if (held == null) return;
        Vec3 motion = CarryKeybinds.mountMotion();
        boolean dive = DiveBomb.diving(motion);
        Vec3 velocity = DiveBomb.dropVelocity(motion, player.getLookAngle(), dive);
        Vec3 landing = land(mc.level, player, held.position(), velocity);
        if (landing == null) return;

        // Dust size and ring radius grow with the drop height.
        double dropHeight = Math.max(4.0, held.getY() - landing.y);
        // The size reaches its cap of 4 once the drop is 68 blocks or more.
        float size = (float) Math.min(4.0, 0.6 + dropHeight / 20.0);
        DustParticleOptions dust = new DustParticleOptions(
                dive ? DIVE_COLOUR : DROP_COLOUR, size);
        double radius = RING_RADIUS * Math.max(1.0, dropHeight / 25.0);
        for (int i = 0; i < RING_SEGMENTS; i++) {
            double angle = Math.PI * 2.0 * i / RING_SEGMENTS;
            mc.level.addAlwaysVisibleParticle(dust, true,
                    landing.x + Math.cos(angle) * radius, landing.y + 0.15,
                    landing.z + Math.sin(angle) * radius, 0.0, 0.0, 0.0);
        }
    }

    /** The body carried by the player, or else by their mount. */
    @Nullable
    private static Entity carried(ClientLevel level, LocalPlayer player, Entity mount) {
        ClientCarryState.Held held = ClientCarryState.heldBy(player.getId());
        if (held == null) held = ClientCarryState.heldBy(mount.getId());
        return held == null ? null : level.getEntity(held.carriedId());
    }

    /** Step-by-step landing forecast; blocks/fluids are predicted, entities are not. */
    @Nullable
    static Vec3 land(ClientLevel level, Entity looker, Vec3 from, Vec3 velocity) {
        LauncherAmmo.Step step = new LauncherAmmo.Step(from, velocity);
        for (int i = 0; i < MAX_STEPS; i++) {
            // Each step is clipped from the previous position to the next one, so a fast step
            // can't skip over a thin block.
            LauncherAmmo.Step next = LauncherAmmo.Flight.LIVING.advance(step);
            BlockHitResult hit = level.clip(new ClipContext(step.pos(), next.pos(),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, looker));
            if (hit.getType() != HitResult.Type.MISS) return hit.getLocation();
            // A flight that falls below the world's floor has no landing point, so no ring is
            // drawn.
            if (next.pos().y < level.getMinBuildHeight()) return null;
            step = next;
        }
        // If no hit is found within 600 steps, the result is null and no ring is drawn.
        return null;
    }
}
