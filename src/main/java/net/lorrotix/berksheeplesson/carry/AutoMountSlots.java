package net.lorrotix.berksheeplesson.carry;

import java.util.List;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.util.Riding;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Slot placement for things carried by a mount: the slots are positioned relative to
 * where the mount's seat is ({@link Riding#seatHeight} when riderless, the rider's feet
 * otherwise).
 */
final class AutoMountSlots {

    /**
     * BEHIND and FRONT are whole slot names. SPOT and FEET are prefixes with more text after them.
     */
    static final String BEHIND = "mount_behind";
    static final String FRONT = "mount_front";
    static final String SPOT = "mount_spot_";
    static final String FEET = "mount_feet_";

    /** The assignable slots: front and behind, with no offset. */
    static final List<CarrySlot> PLACEHOLDERS = List.of(
            new CarrySlot(BEHIND, Vec3.ZERO, 1f, null),
            new CarrySlot(FRONT, Vec3.ZERO, 1f, null));

    /**
     * The placeholders, each given the offset {@code nudge} relative to the seat
     * {@link #place} resolves. With {@code places} given ({@code "front"}/{@code "behind"})
     * only the named slots stand; null means both.
     */
    static List<CarrySlot> placeholders(@Nullable List<String> places, Vec3 nudge) {
        // A place is the slot name without "mount_", so "mount_front" matches "front". The nudge
        // replaces the zero offset.
        return PLACEHOLDERS.stream()
                .filter(p -> places == null || places.contains(p.name().substring("mount_".length())))
                .map(p -> new CarrySlot(p.name(), nudge, p.scale(), null))
                .toList();
    }

    private AutoMountSlots() {}

    /**
     * Turns a slot into its actual position on the mount.
     *
     * @param mount       the carrying mount
     * @param placeholder the slot to place
     * @return the placed slot, or the slot untouched for feet slots
     */
    static CarrySlot place(LivingEntity mount, CarrySlot placeholder, float partialTicks) {
        // Feet slots keep their own offset.
        if (placeholder.name().startsWith(FEET)) return placeholder;

        boolean custom = placeholder.name().startsWith(SPOT);
        var seat = seat(mount, partialTicks);
        // A spot is an offset from the seat.
        if (custom) {
            var s = placeholder.offset();
            return new CarrySlot(placeholder.name(),
                    new Vec3(seat.x + s.x, seat.y + s.y, seat.z + s.z), placeholder.scale(), null);
        }

        // Front and behind sit a width-scaled gap ahead of or behind the seat, slightly below it.
        double out = Mth.clamp(mount.getBbWidth() * 0.4, 0.5, 1.5);
        // Example: a mount 2.0 wide puts the slot 0.8 out. A mount under 1.25 wide clamps to 0.5,
        // and one over 3.75 clamps to 1.5. Front takes negative z.
        double z = FRONT.equals(placeholder.name()) ? seat.z - out : seat.z + out;
        var n = placeholder.offset();
        return new CarrySlot(placeholder.name(),
                new Vec3(seat.x + n.x, seat.y - 0.1 + n.y, z + n.z), placeholder.scale(), null);
    }

    /**
     * The seat position in the mount's body frame: the seat height when riderless,
     * otherwise below the rider by how far its feet sit under the seat.
     */
    private static Vec3 seat(LivingEntity mount, float pt) {
        // Only the first passenger counts, and further riders move nothing.
        var rider = mount.getFirstPassenger();
        if (rider == null) return new Vec3(0, Riding.seatHeight(mount), 0);
        // This is the rider's offset from the mount in world space, with both read at the same
        // partial tick.
        var p = rider.getPosition(pt).subtract(mount.getPosition(pt));
        float ride = Mth.rotLerp(pt, mount.yBodyRotO, mount.yBodyRot);
        // The offset is turned by the body yaw, in degrees to radians, into the mount's frame.
        // Height is dropped here and taken from p.y below.
        var d = new Vec3(p.x, 0, p.z).yRot(ride * Mth.DEG_TO_RAD);
        // x and z are negated. y drops from the rider's position to the seat by the
        // feet-below-seat distance.
        return new Vec3(-d.x, p.y - Riding.feetBelowSeat(rider, mount), -d.z);
    }

}
