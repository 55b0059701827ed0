package net.lorrotix.berksheeplesson.block.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Objects;

import net.lorrotix.berksheeplesson.block.ShieldStandBlock;
import net.lorrotix.berksheeplesson.block.entity.ShieldStandBlockEntity;
import net.lorrotix.berksheeplesson.paint.SurfacePaint;
import net.lorrotix.berksheeplesson.paint.client.SurfaceRender;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ShieldModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BannerRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.util.FastColor;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BannerPatternLayers;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Draws the shield on its {@linkplain ShieldStandBlock shield stand}.
 *
 * <p>A shield that {@link SurfacePaint#isShield} accepts is drawn from the
 * shield model with its banner patterns and its paint; anything else is drawn
 * through the item renderer.
 */
public class ShieldStandRenderer implements BlockEntityRenderer<ShieldStandBlockEntity> {

    /** The scale the shield is drawn at. */
    public static final float SCALE = 1f;

    /** How far the shield leans back, in degrees. */
    public static final float LEAN = 10f;

    public ShieldStandRenderer(BlockEntityRendererProvider.Context context) {}

    /**
     * The stand's pose for the shield standing on it: facing the way the stand
     * faces, leaning back, and flipped into the shield model's space.
     */
    public static void shieldFrame(PoseStack pose, BlockState state) {
        // A state without FACING is treated as facing south.
        Direction facing = state.hasProperty(ShieldStandBlock.FACING)
                ? state.getValue(ShieldStandBlock.FACING)
                : Direction.SOUTH;

        // Block centre, two pixels up.
        pose.translate(0.5f, 0.125f, 0.5f);

        // South has a Y rotation of 0, so a south-facing stand needs no turn.
        pose.mulPose(Axis.YP.rotationDegrees(-facing.toYRot()));

        // Push out first, so the tilt swings the shield about that point.
        pose.translate(0, 0, 0.125f);
        pose.mulPose(Axis.XP.rotationDegrees(-LEAN));
        pose.scale(SCALE, SCALE, SCALE);
        // The shield is raised 11 pixels in its leaned, scaled frame.
        pose.translate(0, 0.6875f, 0);
        // Flips Y and Z into the shield model's space. Anything else drawn in this frame is drawn
        // upside down unless it flips back.
        pose.scale(1, -1, -1);
    }

    @Override
    public void render(ShieldStandBlockEntity blockEntity, float partialTick, PoseStack pose,
                       MultiBufferSource buffer, int light, int overlay) {
        ItemStack shield = blockEntity.shield();
        // An empty stand draws nothing.
        if (shield.isEmpty()) return;

        pose.pushPose();
        shieldFrame(pose, blockEntity.getBlockState());

        if (SurfacePaint.isShield(shield)) {
            drawShield(shield, pose, buffer, light, overlay);

            // Paint is drawn after the shield, in the same frame.
            SurfaceRender.shieldPaint(SurfacePaint.paintTag(shield), pose, buffer, light, overlay);
        } else {
            // Undo the flip from shieldFrame for the item renderer.
            pose.scale(1,-1,-1);
            Minecraft.getInstance().getItemRenderer().renderStatic(shield, ItemDisplayContext.NONE, light, overlay, pose, buffer, blockEntity.getLevel(), 0);
        }
        pose.popPose();
    }

    /**
     * Draws the shield model: its handle, then its plate with the banner
     * patterns, or a plain plate when it has none.
     */
    private static void drawShield(ItemStack item, PoseStack pose, MultiBufferSource buffer, int light, int overlay) {
        ShieldModel model = SurfaceRender.shieldModel();
        BannerPatternLayers patterns =
                item.getOrDefault(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY);
        DyeColor baseColor = item.get(DataComponents.BASE_COLOR);
        // A base colour alone counts as a pattern, so the patterned material is used even with no
        // layers.
        boolean hasPattern = !patterns.layers().isEmpty() || baseColor != null;

        Material material = hasPattern ? ModelBakery.SHIELD_BASE : ModelBakery.NO_PATTERN_SHIELD;

        VertexConsumer consumer = material.sprite().wrap(ItemRenderer.getFoilBufferDirect(
                buffer,
                model.renderType(material.atlasLocation()),
                true,
                item.hasFoil()));

        // Opaque white, so the handle is drawn untinted.
        model.handle().render(pose, consumer, light, overlay, FastColor.ARGB32.colorFromFloat(1.0F, 1.0F, 1.0F, 1.0F));

        if (hasPattern) {
            BannerRenderer.renderPatterns(
                    pose,
                    buffer,
                    light,
                    overlay,
                    model.plate(),
                    material,
                    false,
                    Objects.requireNonNullElse(baseColor, DyeColor.WHITE),
                    patterns,
                    item.hasFoil());
        } else {
            // A plain plate is drawn with the same consumer and white colour as the handle.
            model.plate().render(pose, consumer, light, overlay, FastColor.ARGB32.colorFromFloat(1.0F, 1.0F, 1.0F, 1.0F));
        }
    }

    @Override
    public AABB getRenderBoundingBox(ShieldStandBlockEntity blockEntity) {
        // Culling follows the block entity's own render box.
        return blockEntity.getRenderBoundingBox();
    }
}
