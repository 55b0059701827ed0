package net.lorrotix.berksheeplesson.block.client;

import java.util.List;

import net.lorrotix.berksheeplesson.race.SignalChannel;
import net.minecraft.client.gui.Font;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.BlockGetter;

/**
 * How a {@linkplain SignalChannel signal's} number is drawn: its tint, the
 * colour of its digits, and how large it may be.
 */
public final class NumberPlate {

    private NumberPlate() {}

    /** The tint used when there is no channel colour: white. */
    public static final int UNTINTED = 0xFFFFFF;

    /**
     * The tint of a number: the text colour of its channel's first colour.
     * Untinted when there is no level, no position, or no colour.
     */
    public static int tint(BlockGetter level, BlockPos pos) {
        if (level == null || pos == null) return UNTINTED;
        List<DyeColor> colours = SignalChannel.at(level, pos).colours();
        // Only the channel's first colour is used; any further colours are ignored.
        return colours.isEmpty() ? UNTINTED : colours.get(0).getTextColor();
    }

    /**
     * The colour to draw the digits in, chosen by the tint's luminance.
     *
     * @return near-black on a light tint, white on a dark one.
     */
    public static int ink(int tint) {
        int r = (tint >> 16) & 0xFF;
        int g = (tint >> 8) & 0xFF;
        int b = tint & 0xFF;

        // The 0.299/0.587/0.114 luma weights, scaled to 0–1. White gives 1.0, which gets
        // near-black ink; pure blue 0x0000FF gives 0.114, which gets white ink.
        double luminance = (0.299 * r + 0.587 * g + 0.114 * b) / 255.0;

        // Unlike the RGB-only tint, both inks carry full alpha in the top byte.
        int nearBlack = 0xFF101010;
        return luminance > 0.55 ? nearBlack : 0xFFFFFFFF;
    }

    /**
     * How large the number may grow without running wider than the board.
     *
     * @param maxWidth  how wide the writing may be, in the block's own units
     * @param maxScale  the largest factor it may grow to
     * @return at most {@code maxScale}; {@code maxScale} itself when the text
     *         has no width.
     */
    public static float scaleFor(Font font, String digits, float maxWidth, float maxScale) {
        int width = font.width(digits);
        // With maxWidth 0.375 and maxScale 1/64, text 20 wide would allow 0.01875, so it is capped
        // at 0.015625. Text 30 wide shrinks to 0.0125.
        return width <= 0 ? maxScale : Math.min(maxScale, maxWidth / width);
    }
}
