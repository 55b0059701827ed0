/*
 * Draws a copper vane above its block that turns toward the local wind, keeping the shown angle
 * and the time it was last updated on the block entity so that each frame eases on from the last
 * one. render samples the wind, moves shownAngle toward the wind's heading, then rotates the pose
 * and emits five boxes. box turns each box into six quads, quad writes four vertices, and vertex
 * writes a single white-tinted, lit vertex.
 */
package net.lorrotix.berksheeplesson.weather.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.lorrotix.berksheeplesson.weather.WeatherVaneBlockEntity;
import net.lorrotix.berksheeplesson.weather.Wind;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * A weather vane that turns with the local wind, built from plain quads
 * sampled from the vanilla copper and oxidized copper textures.
 */
public class WeatherVaneRenderer implements BlockEntityRenderer<WeatherVaneBlockEntity> {
    private static final ResourceLocation COPPER =
            ResourceLocation.fromNamespaceAndPath("minecraft", "block/cut_copper");
    private static final ResourceLocation PATINA =
            ResourceLocation.fromNamespaceAndPath("minecraft", "block/oxidized_cut_copper");
    /**
     * The context is not used; the sprites are looked up from the block atlas on each frame
     * instead.
     */
    public WeatherVaneRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(WeatherVaneBlockEntity vane, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        Level level = vane.getLevel();
        if (level == null) return;
        BlockPos pos = vane.getBlockPos();
        double now = level.getGameTime() + (double) partialTick;
        // The wind is sampled at the block's centre, one block above it, which is roughly where
        // the vane turns.
        Vec3 wind = Wind.at(level, pos.getX() + 0.5, pos.getY() + 1.5, pos.getZ() + 0.5, now);
        // Target heading from the wind direction; in a calm the last heading is held.
        // The shown angle eases toward the target in real time.
        float target = wind.length() > 0.05 ? (float) Math.atan2(-wind.z, -wind.x) : Float.NaN;
        long nowNanos = System.nanoTime();
        // On the first frame the vane snaps to the wind's heading (or to 0 in a calm) rather than
        // swinging in from an arbitrary angle.
        if (Float.isNaN(vane.shownAngle)) vane.shownAngle = Float.isNaN(target) ? 0f : target;
        else if (!Float.isNaN(target)) {
            // Real time, not frame time: a long frame must not mean a long swing.
            float dt = Math.min(0.1f, (nowNanos - vane.shownAt) / 1.0e9f);
            // Wrapping picks the shorter way round: with a target of 170° and a shown angle of
            // -170°, the raw 340° becomes -20°.
            float turn = Mth.wrapDegrees((float) Math.toDegrees(target - vane.shownAngle));
            // The remaining turn is closed by a fraction of min(1, dt·(0.8 + 2·speed)); with dt
            // 0.05 s and speed 0.5 that is 0.09. Because dt is capped at 0.1, the fraction reaches
            // 1 only when the speed is at least 4.6.
            vane.shownAngle += (float) Math.toRadians(turn) * Math.min(1f, dt * (0.8f + (float) wind.length() * 2f));
        }
        // The stamp is refreshed even in a calm, so the first frame after a calm measures one
        // frame, not the whole calm.
        vane.shownAt = nowNanos;
        // Small shiver, scaled by wind strength.
        float shiver = (float) (Math.sin(now * 1.7) * 0.04 * wind.length());
        TextureAtlasSprite copper = Minecraft.getInstance()
                .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(COPPER);
        TextureAtlasSprite patina = Minecraft.getInstance()
                .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(PATINA);
        // Both sprites live on the block atlas, so one cutout buffer serves every box.
        VertexConsumer buffer = buffers.getBuffer(RenderType.entityCutout(TextureAtlas.LOCATION_BLOCKS));

        pose.pushPose();
        // The origin moves to the top centre of the block, so the boxes below are given in block
        // units above the post.
        pose.translate(0.5, 1.0, 0.5);
        // The shiver is added only to the rotation, never to shownAngle, so it does not build up
        // in the eased heading.
        pose.mulPose(Axis.YP.rotation(-(vane.shownAngle + shiver)));
        // Hub on the post (the arrowhead points toward +x).
        box(pose, buffer, copper, -0.03f, 0.0f, -0.03f, 0.03f, 0.08f, 0.03f, light);
        // Flat shaft and the wider block behind the tip.
        box(pose, buffer, copper, -0.40f, 0.05f, -0.025f, 0.38f, 0.10f, 0.025f, light);
        // This wider block overlaps the end of the shaft, bridging it to the arrowhead.
        box(pose, buffer, copper, 0.34f, 0.03f, -0.09f, 0.44f, 0.12f, 0.09f, light);
        // Arrowhead.
        box(pose, buffer, copper, 0.44f, 0.05f, -0.05f, 0.50f, 0.10f, 0.05f, light);
        // Patina tail fin.
        box(pose, buffer, patina, -0.48f, 0.0f, -0.015f, -0.24f, 0.30f, 0.015f, light);
        pose.popPose();
    }

    /** An axis-aligned box, six quads, sampled from the sprite so packs re-paint it. */
    private static void box(PoseStack pose, VertexConsumer buffer, TextureAtlasSprite sprite,
                            float x0, float y0, float z0, float x1, float y1, float z1, int light) {
        // The matrix places the positions, while the pose entry is passed on to transform the
        // normals.
        Matrix4f m = pose.last().pose();
        PoseStack.Pose n = pose.last();
        // Only the middle half of the sprite is used, from 0.25 to 0.75 on each axis, so the small
        // faces show an even patch rather than the texture's edges.
        float u0 = sprite.getU(0.25f), u1 = sprite.getU(0.75f), v0 = sprite.getV(0.25f), v1 = sprite.getV(0.75f);
        // Every face uses the same centre patch of the sprite.
        quad(buffer, m, n, sprite, 0, 1, 0, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0, u0, v0, u1, v1, light); // top
        // Each face lists its corners in the same order that quad pairs with its UV corners.
        quad(buffer, m, n, sprite, 0, -1, 0, x0, y0, z1, x0, y0, z0, x1, y0, z0, x1, y0, z1, u0, v0, u1, v1, light); // bottom
        quad(buffer, m, n, sprite, 0, 0, -1, x1, y1, z0, x1, y0, z0, x0, y0, z0, x0, y1, z0, u0, v0, u1, v1, light); // north
        quad(buffer, m, n, sprite, 0, 0, 1, x0, y1, z1, x0, y0, z1, x1, y0, z1, x1, y1, z1, u0, v0, u1, v1, light);  // south
        quad(buffer, m, n, sprite, -1, 0, 0, x0, y1, z0, x0, y0, z0, x0, y0, z1, x0, y1, z1, u0, v0, u1, v1, light); // west
        quad(buffer, m, n, sprite, 1, 0, 0, x1, y1, z1, x1, y0, z1, x1, y0, z0, x1, y1, z0, u0, v0, u1, v1, light);  // east
    }

    private static void quad(VertexConsumer buffer, Matrix4f m, PoseStack.Pose n, TextureAtlasSprite sprite,
                             float nx, float ny, float nz,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz,
                             float u0, float v0, float u1, float v1, int light) {
        // Corners map to the UVs as a to (u0,v0), b to (u0,v1), c to (u1,v1) and d to (u1,v0).
        vertex(buffer, m, n, ax, ay, az, u0, v0, nx, ny, nz, light);
        vertex(buffer, m, n, bx, by, bz, u0, v1, nx, ny, nz, light);
        vertex(buffer, m, n, cx, cy, cz, u1, v1, nx, ny, nz, light);
        vertex(buffer, m, n, dx, dy, dz, u1, v0, nx, ny, nz, light);
    }

    private static void vertex(VertexConsumer buffer, Matrix4f m, PoseStack.Pose n,
                               float x, float y, float z, float u, float v,
                               float nx, float ny, float nz, int light) {
        // The white colour and NO_OVERLAY leave the sprite's texels unchanged, and the supplied
        // light sets the brightness.
        buffer.addVertex(m, x, y, z).setColor(255, 255, 255, 255).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                .setNormal(n, nx, ny, nz);
    }

    @Override
    public boolean shouldRenderOffScreen(WeatherVaneBlockEntity vane) {
        // The vane stands above its own block, up to 0.3 above its top, so it keeps rendering even
        // when the block itself is off screen.
        return true;
    }
}
