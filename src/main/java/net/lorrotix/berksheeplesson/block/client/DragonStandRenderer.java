package net.lorrotix.berksheeplesson.block.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.lorrotix.berksheeplesson.block.entity.DragonStandBlockEntity;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/**
 * Draws the stand's number lying flat on its top, turned with the stand's model.
 *
 * <p>The size is fitted to the number's width, up to a fixed maximum.
 */
public class DragonStandRenderer implements BlockEntityRenderer<DragonStandBlockEntity> {
    /** The turn of the stand's model, applied about the pivot below. */
    private static final float TURN = 22.5F;
    private static final float PIVOT_X = 7F / 16F;
    private static final float PIVOT_Z = 9F / 16F;

    /** Where the number's centre sits on the top. */
    private static final float CENTRE_X = 7.5F / 16F;
    private static final float CENTRE_Z = 9F / 16F;

    /** The height of the top surface. */
    private static final float TOP = 0.876F;

    private static final float TEXT_SPIN = 90F;

    /** The plate's breadth in blocks; the scale is this over the number's width. */
    private static final float PLATE_WIDTH = 6F / 16F;
    private static final float MAX_SCALE = 1F / 24F;

    private final Font font;

    public DragonStandRenderer(BlockEntityRendererProvider.Context context) {
        this.font = context.getFont();
    }

    @Override
    public void render(DragonStandBlockEntity stand, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        int number = stand.number();
        // A number of 0 draws nothing.
        if (number == 0) {
            return;
        }
        String text = Integer.toString(number);

        // The size fits the number to the 6/16 plate, never above 1/24.
        float scale = NumberPlate.scaleFor(font, text, PLATE_WIDTH, MAX_SCALE);
        int colour = NumberPlate.ink(NumberPlate.tint(stand.getLevel(), stand.getBlockPos()));

        pose.pushPose();
        // Turn with the model about its pivot, then move to the top.
        pose.translate(PIVOT_X, 0, PIVOT_Z);
        pose.mulPose(Axis.YP.rotationDegrees(TURN));
        pose.translate(-PIVOT_X, 0, -PIVOT_Z);
        // Set after the turn, so the number's spot turns with the model.
        pose.translate(CENTRE_X, TOP, CENTRE_Z);
        // Lying flat, spun to read across the top, and flipped since text is drawn y-down.
        pose.mulPose(Axis.XP.rotationDegrees(-90F));
        pose.mulPose(Axis.ZP.rotationDegrees(TEXT_SPIN));
        pose.scale(scale, -scale, scale);
        // Offset by half the width and half a line to centre the number on the spot.
        font.drawInBatch(text, -font.width(text) / 2F, -font.lineHeight / 2F, colour,
                false, pose.last().pose(), buffers, Font.DisplayMode.POLYGON_OFFSET, 0, packedLight);
        pose.popPose();
    }
}
