package net.lorrotix.berksheeplesson.block.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.lorrotix.berksheeplesson.block.entity.RacerStableBlockEntity;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/**
 * Draws the stable's number on its front face. Nothing is drawn for number 0.
 */
public class RacerStableRenderer implements BlockEntityRenderer<RacerStableBlockEntity> {

    /** Horizontal centre of the number, in blocks. */
    private static final float CENTRE_X = 0.5f;

    /** Vertical centre of the number, in blocks. */
    private static final float CENTRE_Y = 0.75f;

    /** Depth of the face the number is drawn on. */
    private static final float FRONT = 0;

    /** The widest the number may be drawn, in blocks. */
    private static final float PLATE_WIDTH = 0.375f;

    /** The largest scale a font pixel may be drawn at. */
    private static final float MAX_SCALE = 1f / 64f;

    private final Font font;

    public RacerStableRenderer(BlockEntityRendererProvider.Context context) {
        this.font = context.getFont();
    }

    @Override
    public void render(RacerStableBlockEntity be, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        int number = be.number();
        // Number 0 is the "no number" case and draws nothing.
        if (number == 0) return;

        String text = Integer.toString(number);
        int width = font.width(text);
        // Text with no width draws nothing. Returning here also keeps the centring below free of
        // an empty run.
        if (width <= 0) return;

        // The scale is capped by MAX_SCALE and by PLATE_WIDTH, whichever is smaller.
        float scale = NumberPlate.scaleFor(font, text, PLATE_WIDTH, MAX_SCALE);

        // Every transform below must sit between this push and the pop, or it leaks into later
        // block entities.
        pose.pushPose();
        pose.translate(CENTRE_X, CENTRE_Y, FRONT);
        // A half turn about Y makes the text face the −Z side, outward from the face at z = FRONT.
        pose.mulPose(Axis.YP.rotationDegrees(180));
        // The negative Y scale is there because font coordinates grow downward; without it the
        // digits draw upside down.
        pose.scale(scale, -scale, scale);

        // POLYGON_OFFSET keeps the digits from fighting the face they lie on.
        font.drawInBatch(
                text,
                -width / 2f,
                -font.lineHeight / 2f,
                NumberPlate.ink(NumberPlate.UNTINTED), false, pose.last().pose(), buffers, Font.DisplayMode.POLYGON_OFFSET,
                0, light);

        pose.popPose();
    }
}
