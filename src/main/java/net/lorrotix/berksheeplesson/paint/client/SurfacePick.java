package net.lorrotix.berksheeplesson.paint.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.client.ShieldStandRenderer;
import net.lorrotix.berksheeplesson.block.entity.ShieldStandBlockEntity;
import net.lorrotix.berksheeplesson.paint.PaintNetwork;
import net.lorrotix.berksheeplesson.paint.SurfacePaint;
import net.lorrotix.berksheeplesson.paint.canvas.CanvasBlockEntity;
import net.lorrotix.berksheeplesson.paint.canvas.CanvasLook;
import net.lorrotix.berksheeplesson.paint.canvas.PaintingStore;
import net.lorrotix.berksheeplesson.paint.canvas.WallPainting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ShieldModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.WallBannerBlock;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RotationSegment;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Finds the paintable surface the player is looking at: a canvas block, a hanging painting, a
 * banner or a shield on a stand, whichever the view ray meets first.
 */
public final class SurfacePick {
	private SurfacePick() {}

	/** The blocks either side of the player worth asking after. */
	private static final int SEARCH = 7;

	/**
	 * One surface met by the view ray.
	 *
	 * @param t      distance along the ray from the eye
	 * @param kind   which kind of surface it is
	 * @param pos    the block, or {@link BlockPos#ZERO} for a painting
	 * @param u      horizontal position on the surface, in {@code [0, 1]}
	 * @param v      vertical position on the surface, in {@code [0, 1]}
	 * @param width  the surface's width in pixels
	 * @param height the surface's height in pixels
	 * @param face   the part of the surface the ray met
	 * @param target the canvas side or the painting's entity id, otherwise 0
	 */
	public record Spot(double t, PaintNetwork.SurfaceStroke.Kind kind, BlockPos pos,
			float u, float v, int width, int height, float[] face, int target) {

		Spot(double t, PaintNetwork.SurfaceStroke.Kind kind, BlockPos pos, float u, float v, int width,
				int height, float[] face) {
			this(t, kind, pos, u, v, width, height, face, 0);
		}
	}

	/** The whole of a surface's texture. */
	private static final float[] WHOLE = { 0, 0, 1, 1 };

	/** Treats every pixel as solid. */
	private static final PaintPick.Gap SOLID = (tag, texture, u, v) -> false;

	/**
	 * Returns the nearest surface the player is looking at, or {@code null} if there is none.
	 */
	@Nullable
	static Spot aim(final Minecraft mc, final LocalPlayer player) {
		if (mc.level == null)
			return null;

		final float partial = mc.getTimer().getGameTimeDeltaPartialTick(false);
		final Vec3 camera = mc.gameRenderer.getMainCamera().getPosition();
		final Vec3 eye = player.getEyePosition(partial);
		final Vec3 along = player.getViewVector(partial);
		final Vec3 from = eye.subtract(camera);

		// The vanilla block hit limits how far a surface may be and still count.
		final BlockPos hit = mc.hitResult instanceof final BlockHitResult block
				&& block.getType() == HitResult.Type.BLOCK ? block.getBlockPos() : null;
		final double limit = hit != null ? mc.hitResult.getLocation().distanceTo(eye) : Double.MAX_VALUE;

		Spot best = canvasSpot(mc, eye);
		final Spot hung = paintingSpot(mc, eye, along, limit);
		if (hung != null && (best == null || hung.t < best.t))
			best = hung;

		final BlockPos centre = BlockPos.containing(eye);
		for (int cx = (centre.getX() - SEARCH) >> 4; cx <= (centre.getX() + SEARCH) >> 4; cx++)
			for (int cz = (centre.getZ() - SEARCH) >> 4; cz <= (centre.getZ() + SEARCH) >> 4; cz++) {

				if (!mc.level.hasChunk(cx, cz))
					continue;

				for (final BlockEntity be : mc.level.getChunk(cx, cz).getBlockEntities().values()) {
					final BlockPos pos = be.getBlockPos();
					if (pos.distSqr(centre) > 147.0)
						continue;

					final Spot spot = trace(mc, be, camera, from, along, partial);
					if (spot == null)
						continue;

					// A surface whose own block, or the block above or below it, was hit is not
					// held to the hit distance.
					final boolean own = hit != null && (hit.equals(pos) || hit.equals(pos.above())
							|| hit.equals(pos.below()));
					if (!own && spot.t > limit)
						continue;

					if (best == null || spot.t < best.t)
						best = spot;
				}
			}

		return best;
	}

	/**
	 * The canvas block the vanilla hit result points at, as a surface, or {@code null} if it is
	 * not a canvas.
	 */
	@Nullable
	private static Spot canvasSpot(final Minecraft mc, final Vec3 eye) {
		if (!(mc.hitResult instanceof final BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK)
			return null;

		final BlockPos pos = hit.getBlockPos();
		if (!(mc.level.getBlockEntity(pos) instanceof CanvasBlockEntity))
			return null;

		final Vec3 at = hit.getLocation().subtract(Vec3.atLowerCornerOf(pos));
		final Direction face = hit.getDirection();
		final float[] uv = CanvasLook.plane(face, at.x, at.y, at.z);

		return new Spot(hit.getLocation().distanceTo(eye), PaintNetwork.SurfaceStroke.Kind.CANVAS,
				pos, Mth.clamp(uv[0], 0f, 0.9999f), Mth.clamp(uv[1], 0f, 0.9999f), CanvasLook.SIDE, CanvasLook.SIDE, WHOLE,
				face.get3DDataValue());
	}

	/**
	 * The nearest wall painting the ray meets within the limit, found by intersecting the ray with
	 * the plane just in front of each painting.
	 */
	@Nullable
	private static Spot paintingSpot(final Minecraft mc, final Vec3 eye, final Vec3 along, final double limit) {
		Spot best = null;
		for (final WallPainting painting : mc.level.getEntitiesOfClass(WallPainting.class,
				new AABB(eye, eye).inflate(27d))) {

			final Direction facing = painting.getDirection();
			final Direction right = painting.right();
			final Vec3 out = new Vec3(facing.getStepX(), 0d, facing.getStepZ());
			final Vec3 side = new Vec3(right.getStepX(), 0d, right.getStepZ());
			// The painted plane sits half a pixel out from the painting's centre.
			final Vec3 face = painting.getBoundingBox().getCenter().add(out.scale(0.03125));

			final double facingUs = along.dot(out);
			if (facingUs >= 0d)
				continue;

			final double t = face.subtract(eye).dot(out) / facingUs;
			if (t <= 0d || t > limit + 0.1d)
				continue;

			final Vec3 hit = eye.add(along.scale(t)).subtract(face);
			final double x = hit.dot(side) / painting.wide() + 0.5;
			final double y = 0.5 - hit.y / painting.high();
			if (x < 0d || x >= 1d || y < 0d || y >= 1d)
				continue;

			final Spot spot = new Spot(t, PaintNetwork.SurfaceStroke.Kind.PAINTING,
					BlockPos.ZERO, (float) x, (float) y,
					painting.wide() * PaintingStore.PIXELS,
					painting.high() * PaintingStore.PIXELS,
					WHOLE, painting.getId());
			if (best == null || spot.t < best.t)
				best = spot;
		}
		return best;
	}

	/** Returns what the beam meets against this block's surfaces, or {@code null} if it meets none. */
	@Nullable
	private static Spot trace(final Minecraft mc, final BlockEntity be, final Vec3 camera,
			final Vec3 from, final Vec3 along, final float partial) {

		final BlockPos pos = be.getBlockPos();
		final PoseStack pose = new PoseStack();
		pose.translate(pos.getX() - camera.x, pos.getY() - camera.y, pos.getZ() - camera.z);

		final PaintPick.Net net = new PaintPick.Net();
		final PaintNetwork.SurfaceStroke.Kind kind;
		if (be instanceof final BannerBlockEntity banner) {
			bannerFrame(pose, banner, partial);
			SurfaceRender.flagModel().render(pose, net, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
			kind = PaintNetwork.SurfaceStroke.Kind.BANNER;
		} else if (be instanceof final ShieldStandBlockEntity stand
				&& SurfacePaint.isShield(stand.shield())) {

			ShieldStandRenderer.shieldFrame(pose, stand.getBlockState());
			final ShieldModel model = SurfaceRender.shieldModel();
			model.plate().render(pose, net, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
			model.handle().render(pose, net, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
			kind = PaintNetwork.SurfaceStroke.Kind.SHIELD_STAND;
		} else
			return null;

		final PaintPick.Hit hit = net.nearest(from, along, SOLID);
		if (hit == null)
			return null;

		return new Spot(hit.t(), kind, pos, Mth.clamp(hit.u(), 0f, 1f),
				Mth.clamp(hit.v(), 0f, 1f), 64, 64, hit.face());
	}

	/** Sets up the pose and sway of a banner's flag the way the banner renderer does. */
	private static void bannerFrame(final PoseStack pose, final BannerBlockEntity be,
			final float partial) {

		final BlockState state = be.getBlockState();
		if (state.getBlock() instanceof BannerBlock) {
			pose.translate(0.5F, 0.5F, 0.5F);
			pose.mulPose(Axis.YP.rotationDegrees(-RotationSegment.convertToDegrees(
					state.getValue(BannerBlock.ROTATION))));
		} else {
			pose.translate(0.5F, -0.16666667F, 0.5F);
			pose.mulPose(Axis.YP.rotationDegrees(-state.getValue(WallBannerBlock.FACING).toYRot()));
			pose.translate(0.0F, -0.3125F, -0.4375F);
		}

		pose.scale(0.6666667F, -0.6666667F, -0.6666667F);

		// The flag's sway, seeded by position and driven by game time.
		final BlockPos pos = be.getBlockPos();
		final long time = be.getLevel() == null ? 0L : be.getLevel().getGameTime();
		final float wave = (Math.floorMod(pos.getX() * 7 + pos.getY() * 9 + pos.getZ() * 13 + time,
				100L) + partial) / 100F;

		final ModelPart flag = SurfaceRender.flagModel();
		flag.xRot = (-0.0125F + 0.01F * Mth.cos(((float) Math.PI * 2F) * wave)) * (float) Math.PI;
		flag.y = -32.0F;
	}
}
