/*
 * An item whose stacks carry a 24-bit RGB colour in their tag under COLOUR. of writes the colour
 * with the alpha byte masked off, and colourOf reads it back. The tooltip shows a square in that
 * colour, its hex code and a translated hint.
 */
package net.lorrotix.berksheeplesson.paint.mix;

import java.util.List;

import net.lorrotix.berksheeplesson.util.StackTag;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Paint made at the colour mixing table; its colour is kept in the stack's tag.
 */
public class MixedPaintItem extends Item {
    public static final String COLOUR = "Colour";

    public MixedPaintItem(Properties properties) {
        super(properties);
    }

    public static int colourOf(ItemStack stack) {
        // A stack with no tag, or a tag without the key, reads as white, 0xFFFFFF; stored values
        // are masked to the low 24 bits.
        return StackTag.hasTag(stack) && StackTag.getTag(stack).contains(COLOUR)
                ? StackTag.getTag(stack).getInt(COLOUR) & 0xFFFFFF
                : 0xFFFFFF;
    }

    /** A stack of {@code count} items of the given colour. */
    public static ItemStack of(Item item, int colour, int count) {
        ItemStack stack = new ItemStack(item, count);
        StackTag.getOrCreateTag(stack).putInt(COLOUR, colour & 0xFFFFFF);
        return stack;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        int colour = colourOf(stack);
        // The square is drawn in the stack's own colour, so 0x3366CC shows a blue square followed
        // by #3366CC.
        tooltip.add(Component.literal("■ ").withStyle(style -> style.withColor(colour))
                .append(Component.literal(PaintMixing.hex(colour)).withStyle(ChatFormatting.GRAY)));
        tooltip.add(Component.translatable("item.berksheepmod.mixed_paint.tip")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
