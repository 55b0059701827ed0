package net.lorrotix.berksheeplesson.paint.bomb.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.lorrotix.berksheeplesson.paint.bomb.BlockSplats;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws paint splats on block faces: one quad per splat, tinted in the splat's colour and cut from a
 * strip of four splat shapes.
 */
@EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT)
public final class SplatRenderer {

	/**
	 * Four splat shapes sit side by side across this texture; each splat samples one quarter of
	 * its width and its full height.
	 */
	private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("berksheepmod",
			"textures/misc/paint_splats.png");

	/** The most a client will remember at once. */
	private static final int MOST = 3000;

	/** Splats farther away than this are not drawn. */
	private static final double DRAWN = 96.0D;

	/** Ticks at the end of a splat's life over which it fades out. */
	private static final long FADE = 2400L;

	/** Rain washes paint off: a splat in the open wets for this long before it is gone. */
	private static final long WASH = 200L;

	/** Lift off the wall so paint sits on the surface and never z-fights it. */
	private static final float OFF = 0.004F;

	/**
	 * Oldest first: add appends and trimming takes from the front. Anything removed here must also
	 * leave WASHING, or the map keeps entries for splats that are no longer drawn.
	 */
	private static final List<BlockSplats.Splat> SPLATS = new ArrayList<>();

	/** When rain first reached a splat. */
	private static final Map<BlockSplats.Splat, Long> WASHING = new HashMap<>();

	private SplatRenderer() {
	}

	/**
	 * Appends the new splats, then drops the oldest until at most MOST remain. An empty list
	 * changes nothing.
	 */
	public static void add(List<BlockSplats.Splat> splats) {
		SPLATS.addAll(splats);
		while (SPLATS.size() > MOST) {
			WASHING.remove(SPLATS.remove(0));
		}
	}

	@SubscribeEvent
	public static void onClientTick(ClientTickEvent.Post event) {
		// Skip the level lookup entirely while nothing is painted.
		if (SPLATS.isEmpty()) {
			return;
		}
		ClientLevel level = Minecraft.getInstance().level;
		if (level == null) {
			return;
		}
		long now = level.getGameTime();
		// Expiry is only checked every 10 ticks, so a splat can outlive its 12000 ticks by up to
		// 9. Rendering has already faded it to nothing by then.
		if (now % 10L != 0L) {
			return; // checked twice a second
		}
		Iterator<BlockSplats.Splat> it = SPLATS.iterator();
		while (it.hasNext()) {
			BlockSplats.Splat splat = it.next();
			BlockPos out = splat.pos().relative(splat.face());
			Long washing = WASHING.get(splat);
			// The 12000-tick lifetime must match the one in onRender, or splats vanish before
			// their fade ends or linger invisibly. The isLoaded test comes before getBlockState,
			// so a splat in an unloaded chunk is dropped rather than read. Water and rain are
			// checked at the block on the painted side.
			boolean gone = now - splat.born() > BlockSplats.LIFE
					|| !level.isLoaded(splat.pos())
					|| !level.getBlockState(splat.pos()).isSolidRender(level, splat.pos()) // block broken
					|| level.getFluidState(out).is(FluidTags.WATER) // stood in water
					|| (washing != null && now - washing > WASH);
			if (gone) {
				// Removal goes through the iterator, because removing from SPLATS inside the loop
				// would throw.
				it.remove();
				WASHING.remove(splat);
			} else if (washing == null && level.isRainingAt(out)) {
				WASHING.put(splat, now); // rain has found it; it washes off now
			}
		}
	}

	@SubscribeEvent
	public static void onLevelUnload(LevelEvent.Unload event) {
		// Unload fires for both sides; only a client unload forgets the splats, since they are
		// kept for one level at a time.
		if (event.getLevel().isClientSide()) {
			SPLATS.clear();
			WASHING.clear();
		}
	}

	@SubscribeEvent
	public static void onRender(RenderLevelStageEvent event) {
		// The event fires once for every stage; splats are drawn only at this one.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS || SPLATS.isEmpty()) {
			return;
		}
		Minecraft mc = Minecraft.getInstance();
		ClientLevel level = mc.level;
		if (level == null) {
			return;
		}
		Vec3 cam = event.getCamera().getPosition();
		// The partial tick keeps fades smooth between game ticks.
		double time = level.getGameTime() + (double) event.getPartialTick().getGameTimeDeltaPartialTick(false);
		PoseStack pose = event.getPoseStack();
		Matrix4f matrix = pose.last().pose();
		PoseStack.Pose normals = pose.last();
		MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
		VertexConsumer out = buffers.getBuffer(RenderType.entityTranslucentCull(TEXTURE));

		for (BlockSplats.Splat splat : SPLATS) {
			// This compares squared distances, so the limit is 96 * 96 = 9216.
			if (Vec3.atCenterOf(splat.pos()).distanceToSqr(cam) > DRAWN * DRAWN) {
				continue;
			}
			// Ticks of life left. For example, a splat 11000 ticks old has 1000 left, so alpha =
			// 1000 / 2400 * 0.95 ≈ 0.40. Younger than 9600 ticks, it stays at the full 0.95.
			double left = BlockSplats.LIFE - (time - splat.born());
			float alpha = (float) Math.min(1.0D, left / FADE) * 0.95F;
			Long washing = WASHING.get(splat);
			if (washing != null) {
				// Rain fades the splat linearly over WASH: 100 ticks in, alpha is halved. The
				// clamp keeps it at zero after that.
				alpha *= (float) Math.max(0.0D, 1.0D - (time - washing) / WASH);
			}
			if (alpha <= 0.01F) {
				continue;
			}
			// Light comes from the block in front of the face, because the painted block itself is
			// solid.
			int light = LevelRenderer.getLightColor(level, splat.pos().relative(splat.face()));
			face(out, matrix, normals, cam, splat, alpha, light);
		}

		// Flushes this render type now, at this stage, instead of leaving it to a later batch.
		buffers.endBatch(RenderType.entityTranslucentCull(TEXTURE));
	}

	/**
	 * One quad pressed against {@code face} of this block, lifted by {@link #OFF} so the paint sits
	 * proud of the wall and can never z-fight it.
	 */
	private static void face(VertexConsumer out, Matrix4f matrix, PoseStack.Pose normals, Vec3 cam,
			BlockSplats.Splat splat, float alpha, int light) {
		Direction face = splat.face();
		Vector3f n = face.step();
		BlockPos pos = splat.pos();
		float[][] corners = corners(face); // co-planar corners, counter-clockwise from outside
		// camera-relative in doubles first, then narrowed, so far-out positions keep their precision
		float bx = (float) (pos.getX() - cam.x);
		float by = (float) (pos.getY() - cam.y);
		float bz = (float) (pos.getZ() - cam.z);
		int shape = splat.seed() & 3; // which quarter of the atlas strip
		// Shifts which texture corner lands on each block corner by 0 to 3 steps. This rotates the
		// shape in quarter turns.
		int turn = (splat.seed() >> 2) & 3; // which way round, and which edge is up

		float u0 = shape / 4.0F;
		float u1 = u0 + 0.25F;
		float[][] uv = { { u0, 0 }, { u1, 0 }, { u1, 1 }, { u0, 1 } };

		// rgb is packed as 0xRRGGBB; its top byte is ignored, because alpha comes in separately.
		// For example, 0xFF8000 gives r 1.0, g ≈ 0.50, b 0.
		float r = ((splat.rgb() >> 16) & 0xFF) / 255.0F;
		float g = ((splat.rgb() >> 8) & 0xFF) / 255.0F;
		float b = (splat.rgb() & 0xFF) / 255.0F;

		for (int i = 0; i < 4; i++) {
			float[] c = corners[i];
			float[] t = uv[(i + turn) & 3];
			// Every splat covers the whole face. Only the normal offset separates it from the
			// block.
			out.addVertex(matrix, bx + c[0] + n.x() * OFF, by + c[1] + n.y() * OFF, bz + c[2] + n.z() * OFF)
					.setColor(r, g, b, alpha)
					.setUv(t[0], t[1])
					.setOverlay(OverlayTexture.NO_OVERLAY)
					.setLight(light)
					.setNormal(normals, n.x(), n.y(), n.z());
		}
	}

	/** The four corners of a face, counter-clockwise as seen from outside. */
	private static float[][] corners(Direction face) {
		// The winding order matters: this render type culls back faces, so reversing a face's
		// corners would hide its splats.
		return switch (face) {
			case UP -> new float[][] { { 0, 1, 0 }, { 0, 1, 1 }, { 1, 1, 1 }, { 1, 1, 0 } };
			case DOWN -> new float[][] { { 0, 0, 0 }, { 1, 0, 0 }, { 1, 0, 1 }, { 0, 0, 1 } };
			case NORTH -> new float[][] { { 1, 1, 0 }, { 1, 0, 0 }, { 0, 0, 0 }, { 0, 1, 0 } };
			case SOUTH -> new float[][] { { 0, 1, 1 }, { 0, 0, 1 }, { 1, 0, 1 }, { 1, 1, 1 } };
			case WEST -> new float[][] { { 0, 1, 0 }, { 0, 0, 0 }, { 0, 0, 1 }, { 0, 1, 1 } };
			case EAST -> new float[][] { { 1, 1, 1 }, { 1, 0, 1 }, { 1, 0, 0 }, { 1, 1, 0 } };
		};
	}
}
