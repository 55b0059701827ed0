/*
 * Holds a stamp item whose stack tag stores a pattern index and a size index; use cycles them on
 * the server, and the action-bar message and tooltip show the result. patternOf and sizeOf turn
 * those indices into a Pattern and a pixel size with floorMod, so any stored integer maps to a
 * valid entry. cells walks the square around a clicked grid point, keeps cells that lie inside the
 * face bounds and inside the stamp's circle, and asks marks whether the chosen pattern colours
 * each one.
 */
package net.lorrotix.berksheeplesson.paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.lorrotix.berksheeplesson.util.StackTag;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** A stamp that paints one of several patterns at one of the sizes in {@link #SIZES}. */
public class PatternStampItem extends Item {

    public enum Pattern {
        STRIPES, SPOTS, RINGS, CHECKS, CHEVRONS, SCALES
    }

    /**
     * Stamp diameters in pixels, picked by the stored "Size" index; a stack with no index gets 16.
     */
    public static final int[] SIZES = { 8, 16, 32 };


    public PatternStampItem(Properties properties) {
        super(properties);
    }


    public static Pattern patternOf(ItemStack stack) {
        int i = StackTag.hasTag(stack) ? StackTag.getTag(stack).getInt("Pattern") : 0;
        // floorMod keeps any stored value in range: -1 gives SCALES, 7 gives SPOTS, and a stack
        // with no tag gives STRIPES.
        return Pattern.values()[Math.floorMod(i, Pattern.values().length)];
    }

    public static int sizeOf(ItemStack stack) {
        // The contains check is needed because a missing int reads as 0, which would give 8
        // instead of the default index 1, that is 16.
        int i = StackTag.hasTag(stack) && StackTag.getTag(stack).contains("Size") ? StackTag.getTag(stack).getInt("Size") : 1;
        return SIZES[Math.floorMod(i, SIZES.length)];
    }


    /** Sneak-use cycles the pattern; plain use cycles the size. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // Only the server edits the tag; the client just reports success.
        if (!level.isClientSide) {
            CompoundTag tag = StackTag.getOrCreateTag(stack);
            if (player.isShiftKeyDown()) {
                tag.putInt("Pattern", Math.floorMod(tag.getInt("Pattern") + 1, Pattern.values().length));
            }
            else {
                // Starting from the default index 1, plain uses step through 32, 8, 16 and round
                // again.
                int size = tag.contains("Size") ? tag.getInt("Size") : 1;
                tag.putInt("Size", Math.floorMod(size + 1, SIZES.length));
            }

            // Described after the change, so the action bar shows the new setting.
            player.displayClientMessage(describe(stack), true);
            level.playSound(null, player, SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 0.6F, 1.2F);
        }

        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    private static Component describe(ItemStack stack) {
        // The pattern's translation key is built from its lower-case enum name, such as
        // item.berksheepmod.pattern_stamp.chevrons, and the pixel size is passed as the second
        // argument.
        return Component.translatable("item.berksheepmod.pattern_stamp.now",
                Component.translatable("item.berksheepmod.pattern_stamp."
                        + patternOf(stack).name().toLowerCase(Locale.ROOT)), sizeOf(stack));
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext tooltipContext, List<Component> list, TooltipFlag flag) {
        list.add(describe(stack).copy().withStyle(ChatFormatting.GOLD));
        list.add(Component.translatable("item.berksheepmod.pattern_stamp.hint").withStyle(ChatFormatting.GRAY));
    }


    /**
     * Lists the grid cells a stamp marks around a clicked point.
     * @param pattern the pattern to stamp
     * @param size stamp diameter in pixels
     * @param centreU clicked point across the grid, 0..1
     * @param centreV clicked point down the grid, 0..1
     * @param rect face bounds as {u0, v0, u1, v1}, each 0..1
     * @param width grid width
     * @param height grid height
     * @return indices ({@code y * width + x}) of the marked cells
     */
    public static List<Integer> cells(Pattern pattern, int size, float centreU, float centreV, float[] rect, int width, int height) {
        List<Integer> covered = new ArrayList<>();

        // Click centre in cells: centreU 0.5 on a 64-wide grid gives cx 32.
        int cx = Math.round(centreU * width);
        int cy = Math.round(centreV * height);

        // Face bounds are floored and ceiled outward and clamped to the grid; min and max let the
        // rect corners come in either order.
        int lo = Math.max(0, (int) Math.floor(Math.min(rect[0], rect[2]) * width));
        int hi = Math.min(width, (int) Math.ceil(Math.max(rect[0], rect[2]) * width));
        int top = Math.max(0, (int) Math.floor(Math.min(rect[1], rect[3]) * height));
        int bottom = Math.min(height, (int) Math.ceil(Math.max(rect[1], rect[3]) * height));

        float radius = size / 2.0F;
        // Pattern feature size: 8 gives 1, 16 gives 2, 32 gives 4.
        int unit = Math.max(1, size / 8);

        // Covers exactly size rows and columns, cx-8 to cx+7 for size 16, and also for an odd
        // size.
        for (int y = cy - size / 2; y < cy + (size + 1) / 2; y++) {
            for (int x = cx - size / 2; x < cx + (size + 1) / 2; x++) {
                if (x < lo || x >= hi || y < top || y >= bottom) continue;

                // Offsets are taken from each cell's centre; with size 8 the corner cell, 3.5 and
                // 3.5 away, lies 4.95 from the click and falls outside radius 4.
                float radiusU = x + 0.5F - cx;
                float radiusV = y + 0.5F - cy;
                float distance = (float) Math.sqrt(radiusU * radiusU + radiusV * radiusV);
                if (distance > radius) continue;

                // column and row count from the square's top-left, 0 to size-1, so patterns line
                // up with the stamp rather than with the grid.
                int column = x - (cx - size / 2);
                int row = y - (cy - size / 2);

                if (marks(pattern, column, row, radiusU, radiusV, distance, unit)) {
                    covered.add(y * width + x);
                }
            }
        }
        return covered;
    }

    private static boolean marks(Pattern pattern, int column, int row, float radiusU, float radiusV, float distance, int unit) {
        return switch (pattern) {
            // Horizontal bands unit rows tall: with unit 2, rows 0-1 are marked and rows 2-3 are
            // not.
            case STRIPES -> row / unit % 2 == 0;
            case SPOTS -> {
                // Spots sit on a pitch of three units, with every other band of rows shifted by
                // half a pitch; with unit 1 each 3x3 tile marks its centre and four neighbours,
                // since the corners give 2, which is over 1.1.
                int pitch = unit * 3;
                int staggered = column + (row / pitch % 2) * pitch / 2;
                float u = Math.floorMod(staggered, pitch) - pitch / 2.0F + 0.5F;
                float v = Math.floorMod(row, pitch) - pitch / 2.0F + 0.5F;
                yield u * u + v * v <= unit * unit * 1.1F;
            }
            // Concentric rings, each unit wide, around the click point.
            case RINGS -> (int) (distance / unit) % 2 == 0;
            // Squares two units a side.
            case CHECKS -> (column / (unit * 2) + row / (unit * 2)) % 2 == 0;
            // Adding the distance from the centre column bends each stripe into a V.
            case CHEVRONS -> Math.floorMod((int) Math.floor((row + Math.abs(radiusU)) / unit), 2) == 0;
            case SCALES -> {
                int pitch = unit * 3;
                // For the rows a stamp produces this equals row / pitch, the index of the band of
                // scales.
                int course = Math.floorMod(row, pitch * 1000) / pitch;
                float u = Math.floorMod(column + (course % 2) * pitch / 2, pitch) - pitch / 2.0F + 0.5F;
                // v is measured from the top of the band, not its centre, so each scale is an arc
                // hanging from the band's top edge; with unit 1 the band (0.5, 2.0] marks the
                // cells at offsets plus and minus 1 in the first row and all three cells in the
                // second.
                float v = Math.floorMod(row, pitch) + 0.5F;
                float scale = (float) Math.sqrt(u * u + v * v);
                yield scale > pitch / 2.0F - unit && scale <= pitch / 2.0F + 0.5F;
            }
        };
    }
}
