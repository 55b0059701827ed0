package net.lorrotix.berksheeplesson.paint.bomb.client;

import java.util.ArrayList;
import java.util.List;

import net.lorrotix.berksheeplesson.paint.PaintNetwork;
import net.lorrotix.berksheeplesson.paint.bomb.SplatMessages;
import net.lorrotix.berksheeplesson.paint.client.PaintPick;
import net.minecraft.client.Minecraft;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The client half of finding out where a burst landed on an entity: casts rays at it and sends the
 * texture coordinates it hit back to the server.
 */
public final class SplatTracer {

	private SplatTracer() {
	}

	/**
	 * Raycasts at the requested entity from beyond the burst, toward random points in its box.
	 *
	 * <p>Far enough back that every ray starts outside the box, so "exit face" is never ambiguous.
	 */
	public static void trace(SplatMessages.Request request) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null) {
			return;
		}
		Entity target = mc.level.getEntity(request.entity());
		if (target == null) {
			return; // not loaded on this client
		}

		AABB box = target.getBoundingBox();
		Vec3 centre = box.getCenter();
		Vec3 burst = request.burst();
		Vec3 out = burst.subtract(centre);
		// A burst at the centre gives no direction to step back along.
		if (out.lengthSqr() < 1.0E-4D) {
			out = new Vec3(0, 1, 0); // right on the burst; any way out will do
		}
		// far enough to start outside the box, whichever way it points
		double reach = Math.max(box.getXsize(), Math.max(box.getYsize(), box.getZsize()));
		Vec3 from = centre.add(out.normalize().scale(reach + 1.0D));

		// Seeded from the request and entity, so the same request always casts the same rays.
		RandomSource random = RandomSource.create(request.id() * 31L + request.entity());
		// A closeness of 0 gives 24 rays; a closeness of 1 gives 96.
		int rays = 24 + Math.round(72 * request.closeness()); // more rays the closer the burst
		List<Vec3> dirs = new ArrayList<>(rays);
		for (int i = 0; i < rays; i++) {
			Vec3 at = new Vec3(
					box.minX + random.nextDouble() * box.getXsize(),
					box.minY + random.nextDouble() * box.getYsize(),
					box.minZ + random.nextDouble() * box.getZsize());
			// nudged toward the burst side
			at = at.add(out.normalize().scale(reach * 0.25D * random.nextDouble()));
			dirs.add(at.subtract(from));
		}

		PaintPick.SplatHits hits = PaintPick.splat(target, from, dirs);
		if (hits == null || hits.uvs().isEmpty()) {
			return; // nothing hit; no result is sent
		}

		// At most 256 hits are sent, as 512 floats in u, v pairs.
		int count = Math.min(SplatMessages.Result.MOST, hits.uvs().size());
		float[] flat = new float[count * 2];
		for (int i = 0; i < count; i++) {
			flat[i * 2] = hits.uvs().get(i)[0];
			flat[i * 2 + 1] = hits.uvs().get(i)[1];
		}
		PaintNetwork.CHANNEL.sendToServer(new SplatMessages.Result(
				request.id(), request.entity(), hits.width(), hits.height(), flat));
	}
}
