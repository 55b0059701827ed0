/*
 * Renders an erupting blowhole's jet as a translucent tube textured with the vanilla still-water
 * sprite. render turns the block entity's eruption tick count into a top and a bottom height that
 * rise and then fall away. It splits the span between them into slices about one block tall and
 * emits an eight-sided ring of quads for each slice. radius gives each ring's width, and vertex
 * writes one vertex. The pose is turned to the block's facing, so the column's local Y runs
 * outward from that face.
 */
package net.lorrotix.berksheeplesson.block.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.lorrotix.berksheeplesson.block.BlowholeBlock;
import net.lorrotix.berksheeplesson.block.entity.BlowholeBlockEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

/**
 * Draws the erupting water jet of a blowhole as an eight-sided column along
 * the block's facing, rising and then falling away.
 */
public class BlowholeRenderer implements BlockEntityRenderer<BlowholeBlockEntity>
{
    private static final ResourceLocation WATER =
        ResourceLocation.fromNamespaceAndPath("minecraft", "block/water_still");

    /**
     * Each side of every slice is one quad.
     */
    private static final int SIDES = 8;

    public BlowholeRenderer(final BlockEntityRendererProvider.Context context)
    {
    }

    @Override
    public void render(final BlowholeBlockEntity blowhole, final float partialTick,
                       final PoseStack pose, final MultiBufferSource buffers,
                       int light, final int overlay)
    {
        // A negative count means not erupting, and the block must be a BlowholeBlock for its
        // boiling flag to be read.
        final int ticks = blowhole.erupting();
        if (ticks < 0 || !(blowhole.getBlockState().getBlock() instanceof BlowholeBlock block)) return;

        final float t = ticks + partialTick;
        // rise reaches 1 at tick 5, e.g. 0.5 at t = 2.5; fall stays 0 until tick 23 and reaches 1
        // at tick 30, e.g. 0.5 at t = 26.5.
        final float rise = Math.min(1f, t / 5f);
        final float fall = Mth.clamp((t - 23f) / 7f, 0f, 1f);

        final float top = BlowholeBlock.HEIGHT * rise;
        // The bottom climbs to at most 0.9 of HEIGHT, so once fully risen a tenth of the column is
        // left even after the fall ends.
        final float bottom = BlowholeBlock.HEIGHT * fall * 0.9f;

        // Skips drawing while the column is shorter than a tenth of a block, as in the first
        // instants of the rise.
        if (top - bottom < 0.1f) return;

        final Direction facing = blowhole.getBlockState().getValue(BlowholeBlock.FACING);

        if (blowhole.getLevel() != null)
        {
            // Light is taken at the block the jet enters, in front of the facing; with no level
            // the light passed in is kept.
            light = LevelRenderer.getLightColor(blowhole.getLevel(),
                blowhole.getBlockPos().relative(facing));
        }

        final TextureAtlasSprite sprite = Minecraft.getInstance()
            .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(WATER);
        final VertexConsumer out = buffers.getBuffer(RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS));

        // Pale for a boiling blowhole, ocean blue otherwise.
        final int r = block.boiling ? 0xB8 : 0x3F;
        final int g = block.boiling ? 0xD4 : 0x76;
        final int b = block.boiling ? 0xE8 : 0xE4;
        final int alpha = 0xD0;

        // Only the low three bits of the packed position reach radius, giving one of eight wobble
        // phases per position.
        final long seed = blowhole.getBlockPos().asLong();
        final float wobble = (blowhole.getLevel() == null ? 0 : blowhole.getLevel().getGameTime()) + partialTick;

        pose.pushPose();
        // Centre the block, turn local +Y to the facing, then move half a block out so y = 0 is
        // the face the jet leaves from.
        pose.translate(0.5, 0.5, 0.5);
        pose.mulPose(facing.getRotation());
        pose.translate(0, 0.5, 0);

        final Matrix4f m = pose.last().pose();
        final PoseStack.Pose n = pose.last();

        // Slices about one block tall, so the wobble can vary along the column.
        final int segments = Math.max(1, (int) Math.ceil(top - bottom));

        final float u0 = sprite.getU0(), u1 = sprite.getU1();
        final float v0 = sprite.getV0(), v1 = sprite.getV1();

        for (int k = 0; k < segments; k++)
        {
            final float y0 = bottom + (top - bottom) * k / segments;
            final float y1 = bottom + (top - bottom) * (k + 1) / segments;

            final float r0 = radius(y0, top, wobble, seed);
            final float r1 = radius(y1, top, wobble, seed);

            for (int side = 0; side < SIDES; side++)
            {
                // Each side covers 2 * PI / 8, i.e. 45 degrees, of the ring.
                final double a0 = Math.PI * 2 * side / SIDES;
                final double a1 = Math.PI * 2 * (side + 1) / SIDES;

                final float x00 = (float) Math.cos(a0) * r0, z00 = (float) Math.sin(a0) * r0;
                final float x01 = (float) Math.cos(a1) * r0, z01 = (float) Math.sin(a1) * r0;
                final float x10 = (float) Math.cos(a0) * r1, z10 = (float) Math.sin(a0) * r1;
                final float x11 = (float) Math.cos(a1) * r1, z11 = (float) Math.sin(a1) * r1;

                // The normal points outward at the side's middle angle and lies flat in the
                // rotated frame.
                final float nx = (float) Math.cos((a0 + a1) / 2d);
                final float nz = (float) Math.sin((a0 + a1) / 2d);

                // Corners go bottom, top, top, bottom around the side, and each quad spans the
                // whole sprite.
                vertex(out, m, x00, y0, z00, u0, v1, r, g, b, alpha, light, n, nx, nz);
                vertex(out, m, x10, y1, z10, u0, v0, r, g, b, alpha, light, n, nx, nz);
                vertex(out, m, x11, y1, z11, u1, v0, r, g, b, alpha, light, n, nx, nz);
                vertex(out, m, x01, y0, z01, u1, v1, r, g, b, alpha, light, n, nx, nz);
            }
        }

        pose.popPose();
    }

    /**
     * A steady radius that widens over the top two blocks, with a small wobble
     * travelling up the column.
     */
    private static float radius(final float y, final float top, final float time, final long seed)
    {
        // Below the top two blocks the radius is 0.35; over them it grows linearly to 0.6 at the
        // top, e.g. 0.35 + 0.25 * 1 / 2 = 0.475 at one block below the top, and then a sine of
        // amplitude 0.05 is added.
        final float spread = y > top - 2f ? 0.35f + 0.25f * (y - (top - 2f)) / 2f : 0.35f;
        return spread + 0.05f * Mth.sin(time * 0.9f + y * 1.7f + (seed & 7));
    }

    private static void vertex(final VertexConsumer out, final Matrix4f m,
                               final float x, final float y, final float z,
                               final float u, final float v, final int r, final int g, final int b,
                               final int alpha, final int light, final PoseStack.Pose n,
                               final float nx, final float nz)
    {
        out.addVertex(m, x, y, z)
            .setColor(r, g, b, alpha)
            .setUv(u, v)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(light)
            .setNormal(n, nx, 0, nz);
    }

    @Override
    public boolean shouldRenderOffScreen(final BlowholeBlockEntity blowhole)
    {
        // Drawn even when the block itself is out of view, since the column reaches beyond it.
        return true;
    }

    public int getViewDistance()
    {
        // Drawn up to 96 blocks away.
        return 96;
    }

    @Override
    public AABB getRenderBoundingBox(final BlowholeBlockEntity be)
    {
        // The culling box comes from the block entity.
        return be.getRenderBoundingBox();
    }
}
