package net.lorrotix.berksheeplesson.carry.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.carry.CarryAnchor;
import net.lorrotix.berksheeplesson.carry.CarryOffsets;
import net.lorrotix.berksheeplesson.carry.CarrySlot;
import net.lorrotix.berksheeplesson.util.Riding;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Captures the pose of a mount's seat bone while its model draws, then renders carried
 * entities (the mount's own and those of player riders) in that frame so they follow the
 * bone's animation. Without a live seat or a configured ride bone nothing is drawn here.
 * Used only from the render thread, so the state is plain mutable maps.
 */
public final class BoneSeats {
    /** Mount id → seat bone pose this frame. */
    private static final Map<Integer, Matrix4f> SEATS = new HashMap<>();
    /** Mount id → bone pose before the pivot offset, this frame. */
    private static final Map<Integer, Matrix4f> FEET = new HashMap<>();
    /** Mount id → live seat for the frame being drawn. */
    private static final Map<Integer, LiveSeat> LIVE = new HashMap<>();

    /** A live seat: the bone to capture, the bone's pivot in pixels (null uses the captured
        pivot), and the seat position relative to that pivot. */
    public record LiveSeat(String bone, @Nullable Vector3f pivot, float x, float y, float z) {}

    /**
     * Supplies a live seat for a mount, or null if it has none.
     */
    @FunctionalInterface
    public interface SeatSource {
        @Nullable LiveSeat seatOf(LivingEntity mount);
    }

    /** Null removes the source. */
    public static void setSeatSource(@Nullable SeatSource source) {
        seatSource = source;
    }

    /** Entity id → time it was last drawn here. */
    private static final Map<Integer, Long> DRAWN = new HashMap<>();
    /**
     * drawnByCarrier counts an entity as drawn here for 200 ms after its last draw.
     */
    private static final long FRESH_MS = 200L;

    /** Vertical offset of a rider's feet from the mount's seat height when no rider is present. */
    private static final double RIDER_SITS = -0.35;

    /** True while a carried entity is being drawn from here. */
    private static boolean drawing;

    private static @Nullable SeatSource seatSource;

    private BoneSeats() {}

    /**
     * Called as a bone of the mount's model renders; records its pose when it is the mount's
     * seat bone.
     */
    public static void capture(@Nullable Entity mount, String bone, float pivotX, float pivotY, float pivotZ, PoseStack pose) {
        // Only mounts that carry something, directly or through a player rider, record a seat.
        if (mount == null || !carriesAnything(mount)) {
            return;
        }
        // A live seat always takes priority over the static ride bone. Only living mounts are
        // offered to the seat source.
        LiveSeat live = seatSource != null && mount instanceof LivingEntity le ? seatSource.seatOf(le) : null;
        if (live != null) {
            // capture is called for every bone, so other bones return here without touching the
            // maps.
            if (!live.bone().equals(bone)) return;
            // Copies the pose because the stack's matrix is reused for later bones.
            Matrix4f arrived = new Matrix4f(pose.last().pose());
            // Move the origin to the bone's pivot (pixels → blocks).
            Vector3f pivot = live.pivot() != null ? live.pivot() : new Vector3f(pivotX, pivotY, pivotZ);
            // Stored before the translate below changes the matrix, so FEET holds the pose without
            // the pivot offset.
            FEET.put(mount.getId(), new Matrix4f(arrived));
            // Pixels to blocks: a pivot y of 24 gives 1.5.
            SEATS.put(mount.getId(), arrived.translate(pivot.x() / 16f, pivot.y() / 16f, pivot.z() / 16f));
            LIVE.put(mount.getId(), live);
            return;
        }
        // No live seat: use the static ride bone.
        CarryOffsets.RideBone ride = CarryOffsets.profile(mount.getType()).rideBone();
        if (ride == null || !ride.bone().equals(bone)) return;
        // The static path records only SEATS, so draw uses the seat frame in place of the feet
        // frame.
        SEATS.put(mount.getId(), new Matrix4f(pose.last().pose()));
    }

    /**
     * Draws everything carried by the mount and by its player riders in the captured seat
     * frame. Returns whether anything was drawn.
     */
    public static boolean draw(LivingEntity mount, PoseStack pose, MultiBufferSource buffers, float partialTick) {
        // Removing the entries means each capture serves one draw, and a pose never carries over
        // to the next frame.
        Matrix4f seat = SEATS.remove(mount.getId());
        Matrix4f feet = FEET.remove(mount.getId());
        LiveSeat live = LIVE.remove(mount.getId());
        CarryOffsets.RideBone ride = CarryOffsets.profile(mount.getType()).rideBone();
        // Needs a seat captured this frame, plus either a live seat or a ride bone.
        if (seat == null || (ride == null && live == null)) return false;

        // Strips scale from the bone matrix, so the block offsets below are not scaled by the
        // model.
        Matrix4f model = new Matrix4f(seat).normalize3x3();

        if (live != null) {
            model.translate(live.x(), live.y(), live.z());
        } else {
            // Static fallback: the profile's seat position.
            model.translate((float) ride.seat().x, (float) ride.seat().y, (float) ride.seat().z);
        }
        // Falls back to the seat frame when no feet pose was captured.
        Matrix4f feetFrame = new Matrix4f(feet != null ? feet : seat).normalize3x3();

        float yaw = Mth.rotLerp(partialTick, mount.yBodyRotO, mount.yBodyRot);
        // Frame for player riders' carried entities. It is turned by the mount's interpolated body
        // yaw.
        Matrix4f frame = new Matrix4f(model).rotate(Axis.YP.rotationDegrees(yaw - 180f));

        boolean drew = drawOwn(mount, ClientCarryState.heldBy(mount.getId()),
            model, feetFrame, yaw, pose, buffers, partialTick);
        drew |= drawOwn(mount, ClientCarryState.secondBy(mount.getId()),
            model, feetFrame, yaw, pose, buffers, partialTick);
        // Each player rider's carried entities are placed relative to that rider's own feet.
        for (Entity rider : mount.getPassengers()) {
            if (rider instanceof Player carrier) {
                drew |= drawHeld(
                    carrier, carrier.getPosition(partialTick), frame, pose, buffers, partialTick);
            }
        }
        return drew;
    }

    /** Draws an entity carried by the mount itself, at a seat or feet spot, or at its anchor. */
    private static boolean drawOwn(
        LivingEntity mount, @Nullable ClientCarryState.Held held, Matrix4f model, Matrix4f feet,
        float yaw, PoseStack pose, MultiBufferSource buffers, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        Entity carried = held == null || mc.level == null ? null : mc.level.getEntity(held.carriedId());
        if (carried == null) return false;
        // Recorded before the first-person skip, so drawnByCarrier stays true even when the entity
        // is not drawn.
        DRAWN.put(carried.getId(), Util.getMillis());
        if (mc.options.getCameraType().isFirstPerson() && ClientCarryHandler.carriedByCamera(carried)) return false;

        CarrySlot slot = CarryOffsets.slot(mount.getType(), held.slot());
        boolean seat = CarryOffsets.isSeatSpot(slot);
        boolean feetSpot = CarryOffsets.isFeetSpot(slot);
        if (seat || feetSpot) {
            // Seat spots use the seat frame, feet spots the feet frame; the slot offset applies as is.
            Vec3 spot = slot.offset();
            Matrix4f at = new Matrix4f(seat ? model : feet)
                .translate((float) spot.x, (float) spot.y, (float) spot.z)
                .rotate(Axis.YP.rotationDegrees(yaw - 180f));
            return drawAt(carried, at, pose, buffers, partialTick);
        }
        // Anchors are in world space: subtract the rider's feet and rotate into the mount's yaw.
        Vec3 world = CarryAnchor.anchorFor(mount, carried, held.slot(), partialTick)
            .subtract(riderFeet(mount, partialTick));
        // Rotates the world offset by the mount's yaw into the mount's local axes.
        Vec3 local = world.yRot(yaw * Mth.DEG_TO_RAD);
        // The frame's final 180 flip never touches the translation, so pre-flip by hand.
        Matrix4f at = new Matrix4f(model).translate((float) -local.x, (float) local.y, (float) -local.z)
            .rotate(Axis.YP.rotationDegrees(yaw - 180f));
        return drawAt(carried, at, pose, buffers, partialTick);
    }

    /**
     * Also called by CarryBodyFrame with the player as the mount.
     */
    static boolean drawHeld(LivingEntity mount, Vec3 riderFeet, Matrix4f frame,
                            PoseStack pose, MultiBufferSource buffers, float partialTick) {
        // Both carry slots.
        boolean first = drawHeld(mount, ClientCarryState.heldBy(mount.getId()), riderFeet,
            frame, pose, buffers, partialTick);
        boolean second = drawHeld(mount, ClientCarryState.secondBy(mount.getId()), riderFeet,
            frame, pose, buffers, partialTick);
        // Both slots are drawn before this check, so neither call is skipped.
        return first || second;
    }

    private static boolean drawHeld(LivingEntity mount, @Nullable ClientCarryState.Held held, Vec3 riderFeet,
                                    Matrix4f frame, PoseStack pose, MultiBufferSource buffers, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        Entity carried = held == null || mc.level == null
            ? null : mc.level.getEntity(held.carriedId());
        if (carried == null) return false;

        // Recorded before the first-person skip, for the same reason as in drawOwn.
        DRAWN.put(carried.getId(), Util.getMillis());

        // Skip what the camera's own entity carries in first person.
        if (mc.options.getCameraType().isFirstPerson() && ClientCarryHandler.carriedByCamera(carried)) return false;

        // World-space anchor relative to the rider's feet, placed in the frame.
        Vec3 relative = CarryAnchor.anchorFor(mount, carried, held.slot(), partialTick).subtract(riderFeet);
        Matrix4f at = new Matrix4f(frame).translate((float) relative.x, (float) relative.y, (float) relative.z);
        return drawAt(carried, at, pose, buffers, partialTick);
    }

    /**
     * Draws one carried entity at a prepared frame through the entity render dispatcher.
     */
    private static boolean drawAt(Entity carried, Matrix4f at, PoseStack pose,
                                  MultiBufferSource buffers, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        EntityRenderDispatcher rd = mc.getEntityRenderDispatcher();
        EntityRenderer<? super Entity> renderer = rd.getRenderer(carried);

        // The push lets popPose restore the caller's pose. The pose is then overwritten, not
        // multiplied, so earlier transforms on the stack are ignored.
        pose.pushPose();
        // Replace the pose with the frame.
        pose.last().pose().set(at);
        // The normal matrix is the rotation part of the frame, so lighting follows the bone.
        pose.last().normal().set(new Matrix3f(at));

        // The finally block resets the flag and pops the pose even if the renderer throws.
        drawing = true;
        try {
            renderer.render(carried, Mth.lerp(partialTick, carried.yRotO, carried.getYRot()),
                partialTick, pose, buffers, rd.getPackedLightCoords(carried, partialTick));
        } finally {
            drawing = false;
            pose.popPose();
        }
        return true;
    }

    /** Whether the mount carries anything in either slot, or has a player rider that does. */
    private static boolean carriesAnything(Entity mount) {
        if (ClientCarryState.heldBy(mount.getId()) != null) return true;
        if (ClientCarryState.secondBy(mount.getId()) != null) return true;
        for (Entity rider : mount.getPassengers()) {
            if (rider instanceof Player && (ClientCarryState.heldBy(rider.getId()) != null
                || ClientCarryState.secondBy(rider.getId()) != null)) return true;
        }
        return false;
    }

    private static Vec3 riderFeet(LivingEntity mount, float partialTick) {
        // Only the first passenger's position is used.
        Entity rider = mount.getFirstPassenger();
        if (rider != null) return rider.getPosition(partialTick);
        // No rider: estimate the feet from the mount's seat height.
        return mount.getPosition(partialTick).add(0.0, Riding.seatHeight(mount) + RIDER_SITS, 0.0);
    }

    /** True while a carried entity is being drawn from here. */
    public static boolean isDrawing() {
        return drawing;
    }

    /** True if this entity was drawn here within the last {@code FRESH_MS} milliseconds. */
    public static boolean drawnByCarrier(Entity carried) {
        Long at = DRAWN.get(carried.getId());
        // An entity drawn 150 ms ago counts; one drawn 200 ms ago does not.
        return at != null && Util.getMillis() - at < FRESH_MS;
    }

    /**
     * Nothing else removes DRAWN entries.
     */
    public static void clear() {
        SEATS.clear();
        FEET.clear();
        LIVE.clear();
        DRAWN.clear();
    }
}
