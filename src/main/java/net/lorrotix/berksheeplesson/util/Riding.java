package net.lorrotix.berksheeplesson.util;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityAttachment;

/**
 * Seat geometry read from the entities' attachments.
 */
public final class Riding
{
	private Riding() {}

	/** Height above the mount's origin of its first passenger attachment point. */
	public static double seatHeight(Entity mount)
	{
		// Index 0 is the first seat. The yaw is passed, but only the height is read.
		return mount.getAttachments().get(EntityAttachment.PASSENGER, 0, mount.getYRot()).y;
	}

	/** How far the rider's vehicle attachment point lies below its origin, as a positive distance. */
	public static double feetBelowSeat(Entity rider, Entity mount)
	{
		// Negated so a point below the rider's origin gives a positive distance.
		return -rider.getAttachments().get(EntityAttachment.VEHICLE, 0, rider.getYRot()).y;
	}
}
