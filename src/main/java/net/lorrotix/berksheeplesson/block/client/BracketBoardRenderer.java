/*
 * Draws a bracket board from two standalone baked models, a frame and a display, plus a chart of
 * the board's name, rounds and placards drawn by BracketChart. Before anything is drawn, the pose
 * is turned to the block's facing about the block's centre and lifted one block. The chart gets a
 * nested pose in pixel units just in front of the display. The frame takes the light passed in,
 * while the display and chart take the light of the block two above.
 */
package net.lorrotix.berksheeplesson.block.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.lorrotix.berksheeplesson.block.BracketBoardBlock;
import net.lorrotix.berksheeplesson.block.entity.BracketBoardBlockEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.model.data.ModelData;

public class BracketBoardRenderer implements BlockEntityRenderer<BracketBoardBlockEntity>
{
    public static final ResourceLocation FRAME =
        ResourceLocation.fromNamespaceAndPath("berksheepmod", "block/bracket_board_frame");
    public static final ResourceLocation DISPLAY =
        ResourceLocation.fromNamespaceAndPath("berksheepmod", "block/bracket_board_display");

    /**
     * In pixels; divided by 16 when applied, so the models sit one block up.
     */
    private static final float MODEL_LIFT = 16;
    private static final float PIXEL = 1 / 16f;

    /** Where the chart starts, in pixels. */
    private static final float PANEL_LEFT = -14;
    /**
     * With PANEL_LEFT, the chart's top left corner in the rotated frame: 14 pixels left of the
     * block's edge, 30 up and 9 forward.
     */
    private static final float PANEL_TOP = 30;
    private static final float PANEL_FRONT = 9;

    /** Held a little off the model's plane. */
    private static final float SKIN = 0.002f;

    private final Minecraft minecraft;
    private final Font font;

    public BracketBoardRenderer(final BlockEntityRendererProvider.Context context)
    {
        this.minecraft = Minecraft.getInstance();
        this.font = context.getFont();
    }

    @Override
    public void render(final BracketBoardBlockEntity board, final float partialTick, final PoseStack pose,
                       final MultiBufferSource buffers, final int light, final int overlay)
    {
        final ModelBlockRenderer models = minecraft.getBlockRenderer().getModelRenderer();
        // Both models are drawn into this one cutout buffer.
        final VertexConsumer consumer = buffers.getBuffer(RenderType.cutout());
        final BlockState state = board.getBlockState();

        // The display and chart are lit from the block two above the board.
        final int upperLight = board.getLevel() == null ? light
            : LevelRenderer.getLightColor(board.getLevel(), board.getBlockPos().above(2));

        pose.pushPose();
        final Direction facing = state.getValue(BracketBoardBlock.FACING);
        pose.translate(0.5f, 0, 0.5f);
        // Turning by the negated yaw about the block's centre makes the board face its FACING
        // direction; the inner translations keep the block's corner at the origin afterwards.
        pose.mulPose(Axis.YP.rotationDegrees(-facing.toYRot()));
        pose.translate(-0.5f, 0, -0.5f);
        pose.translate(0, MODEL_LIFT / 16f, 0);

        draw(models, consumer, state, FRAME, pose, light, overlay);
        draw(models, consumer, state, DISPLAY, pose, upperLight, overlay);

        // The chart is drawn in pixel units, just in front of the model.
        pose.pushPose();
        // SKIN is added after the pixel offset, in block units, so the chart sits just in front of
        // the face at 9 pixels.
        pose.translate(PANEL_LEFT * PIXEL, PANEL_TOP * PIXEL, PANEL_FRONT * PIXEL + SKIN);
        // Y is flipped so chart coordinates grow downward from PANEL_TOP; e.g. a point 10 units
        // down lands 10/16 of a block below it.
        pose.scale(PIXEL, -PIXEL, PIXEL);
        BracketChart.draw(pose, buffers, font, board.boardName(), board.rounds(), board.placards(), upperLight, overlay);
        pose.popPose();

        pose.popPose();
    }

    private void draw(final ModelBlockRenderer models, final VertexConsumer consumer, final BlockState state,
                      final ResourceLocation model, final PoseStack pose, final int light, final int overlay)
    {
        // Looked up by its standalone location on every frame.
        final BakedModel baked = minecraft.getModelManager()
            .getModel(ModelResourceLocation.standalone(model));

        // White tint leaves the model's colours as they are, and no model data is passed.
        models.renderModel(pose.last(), consumer, state, baked,
            1, 1, 1, light, overlay, ModelData.EMPTY, RenderType.cutout());
    }

    @Override
    public AABB getRenderBoundingBox(final BracketBoardBlockEntity be)
    {
        // The culling box comes from the block entity.
        return be.getRenderBoundingBox();
    }
}
