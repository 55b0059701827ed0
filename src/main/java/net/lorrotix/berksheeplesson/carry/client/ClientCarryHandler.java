package net.lorrotix.berksheeplesson.carry.client;

import net.lorrotix.berksheeplesson.carry.CarryAnchor;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

@EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT)
public class ClientCarryHandler {

    /**
     * After each client tick, holds every carried body at its carrier's grip, for both
     * the main pairs and the second pairs. Without a level the mirrored state is cleared.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // With no level loaded, both the mirrored pairs and the bone seats are cleared, so ids
        // from the last world aren't matched against the next one.
        if (mc.level == null) {
            ClientCarryState.clear();
            BoneSeats.clear();
            return;
        }
        hold(mc, ClientCarryState.pairs());
        hold(mc, ClientCarryState.seconds());
    }

    private static void hold(Minecraft mc, java.util.Map<Integer, ClientCarryState.Held> pairs) {
        for (var pair : pairs.entrySet()) {
            Entity carrier = mc.level.getEntity(pair.getKey());
            Entity carried = mc.level.getEntity(pair.getValue().carriedId());
            // Pairs whose carrier isn't living, or whose entities aren't loaded on this client,
            // are skipped this tick but stay in the map.
            if (carrier instanceof LivingEntity living && carried != null) {
                CarryAnchor.hold(living, carried, pair.getValue().slot(), 1.0f);
                // Carried bodies don't play their walk animation.
                if (carried instanceof LivingEntity carriedLiving) {
                    // This is set every tick so the walk animation stays stopped while the body is
                    // held.
                    carriedLiving.walkAnimation.setSpeed(0.0f);
                }
            }
        }
    }

    /**
     * Whether the entity is carried, in either map, by the local player or by the
     * vehicle the local player rides.
     */
    public static boolean carriedByCamera(Entity entity) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return false;
        int id = entity.getId();
        if (ClientCarryState.holds(mc.player.getId(), id)) return true;
        Entity vehicle = mc.player.getVehicle();
        return vehicle != null && ClientCarryState.holds(vehicle.getId(), id);
    }

    /**
     * Skips rendering entities drawn by a carrier's bone seats outside the seat drawing
     * pass, and in first person hides whatever the player or their mount carries.
     */
    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {
        // Bodies drawn by bone seats render only inside the seat pass, so the normal entity pass
        // doesn't draw them a second time.
        if (!BoneSeats.isDrawing() && BoneSeats.drawnByCarrier(event.getEntity())) {
            event.setCanceled(true);
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // Only first person: the carried body would sit in front of the camera.
        if (!mc.options.getCameraType().isFirstPerson()) return;
        // In first person a body carried by the player or the mount is hidden; third person still
        // shows it.
        if (carriedByCamera(event.getEntity())) event.setCanceled(true);
    }

    /**
     * Re-picks the crosshair target past a body carried by the camera, after the sky
     * renders and at the start of each client tick.
     */
    @SubscribeEvent
    public static void onRenderStage(RenderLevelStageEvent event) {
        // Runs once per frame, at this one stage only.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) return;
        correctHitResult();
    }

    @SubscribeEvent
    public static void onClientTickStart(ClientTickEvent.Pre event) {
        correctHitResult();
    }

    private static void correctHitResult() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || mc.gameMode == null) return;
        // Only an entity hit on a carried body is re-picked; anything else is left alone.
        if (!(mc.hitResult instanceof EntityHitResult currentHit)) return;
        // Only re-picks when the current target is something the camera carries.
        if (!carriedByCamera(currentHit.getEntity())) return;
        Entity camera = mc.getCameraEntity();
        if (camera == null) return;
        float partialTick = mc.getTimer().getGameTimeDeltaPartialTick(false);
        // Re-ray from the camera: blocks first, then entities closer than the block hit.
        double pickRange = Math.max(
                mc.player.blockInteractionRange(), mc.player.entityInteractionRange());
        net.minecraft.world.phys.Vec3 eye = camera.getEyePosition(partialTick);
        // The eye uses the partial tick, but the look direction uses the full tick value.
        net.minecraft.world.phys.Vec3 look = camera.getViewVector(1.0f);
        net.minecraft.world.phys.Vec3 end = eye.add(look.scale(pickRange));
        net.minecraft.world.phys.HitResult terrain = camera.pick(pickRange, partialTick, false);
        // If no block is hit, the full range squared becomes the limit for entity hits.
        double terrainDistSq = terrain.getType() == net.minecraft.world.phys.HitResult.Type.MISS
                ? pickRange * pickRange : terrain.getLocation().distanceToSqr(eye);
        // The box covers the whole look ray, grown by 1 so that entities near the ray are still
        // candidates.
        net.minecraft.world.phys.AABB sweep =
                camera.getBoundingBox().expandTowards(look.scale(pickRange)).inflate(1.0);
        // Skip spectators, unpickable entities and anything the camera carries.
        net.minecraft.world.phys.EntityHitResult entityHit = net.minecraft.world.entity.projectile
                .ProjectileUtil.getEntityHitResult(camera, eye, end, sweep,
                candidate -> !candidate.isSpectator() && candidate.isPickable()
                        && !carriedByCamera(candidate),
                terrainDistSq);
        double range = mc.player.entityInteractionRange();
        // An entity hit past the entity range falls back to the terrain result, which may be a
        // MISS.
        if (entityHit != null && eye.distanceToSqr(entityHit.getLocation()) <= range * range) {
            mc.hitResult = entityHit;
            // As in vanilla, only living entities and item frames become the crosshair pick entity.
            net.minecraft.world.entity.Entity hitEntity = entityHit.getEntity();
            mc.crosshairPickEntity =
                    (hitEntity instanceof net.minecraft.world.entity.LivingEntity
                            || hitEntity instanceof net.minecraft.world.entity.decoration.ItemFrame)
                            ? hitEntity : null;
        } else {
            mc.hitResult = terrain;
            mc.crosshairPickEntity = null;
        }
    }
}
