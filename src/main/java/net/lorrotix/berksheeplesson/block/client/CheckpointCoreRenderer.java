/*
 * Draws the core's checkpoint number twice, as text on its west and east faces. render returns
 * early when the number is zero or measures no width, fits one scale to the flag width through
 * NumberPlate, and takes the text colour from the tint at the block. It then hands each copy to
 * draw, which pushes and pops the pose around its own moves so the two copies don't stack.
 */
package net.lorrotix.berksheeplesson.block.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.lorrotix.berksheeplesson.block.entity.CheckpointCoreBlockEntity;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/**
 * Draws the checkpoint's number on the core's west and east faces.
 */
public class CheckpointCoreRenderer implements BlockEntityRenderer<CheckpointCoreBlockEntity> {
    /** The x positions of the core's two faces the number is drawn on. */
    private static final float WEST_FACE = 0.375F;
    private static final float EAST_FACE = 0.625F;
    private static final float CENTRE_Y = 0.5625F;
    private static final float CENTRE_Z = 0.5F;
    /**
     * Passed to NumberPlate.scaleFor as the width to fit and the largest scale allowed.
     */
    private static final float FLAG_WIDTH = 0.375F;
    private static final float MAX_SCALE = 1F / 22F;

    private final Font font;

    public CheckpointCoreRenderer(BlockEntityRendererProvider.Context context) {
        this.font = context.getFont();
    }

    @Override
    public void render(CheckpointCoreBlockEntity core, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        int number = core.number();
        if (number == 0) {
            return;
        }
        String text = Integer.toString(number);
        int width = font.width(text);
        // Guards the centring in draw, which offsets the text by half this width.
        if (width <= 0) {
            return;
        }
        float scale = NumberPlate.scaleFor(font, text, FLAG_WIDTH, MAX_SCALE);
        int colour = NumberPlate.ink(NumberPlate.tint(core.getLevel(), core.getBlockPos()));
        // One copy on each face, each turned to face outward along x.
        draw(pose, buffers, packedLight, text, width, scale, colour, EAST_FACE, 90F);
        draw(pose, buffers, packedLight, text, width, scale, colour, WEST_FACE, -90F);
    }

    private void draw(PoseStack pose, MultiBufferSource buffers, int light, String text,
                      int width, float scale, int colour, float x, float turn) {
        // Each copy starts from the block's pose, so the second copy is unaffected by the first
        // one's translate and turn.
        pose.pushPose();
        pose.translate(x, CENTRE_Y, CENTRE_Z);
        // The turn is about y at the face's own point, so the text is turned there rather than
        // swung away from the face.
        pose.mulPose(Axis.YP.rotationDegrees(turn));
        pose.scale(scale, -scale, scale); // flip y, since text is drawn y-down
        // Offsetting by half the width and half the line height puts the text's centre on the
        // face's point.
        font.drawInBatch(text, -width / 2F, -font.lineHeight / 2F, colour,
                false, pose.last().pose(), buffers, Font.DisplayMode.POLYGON_OFFSET, 0, light);
        pose.popPose();
    }
}
