package net.lorrotix.berksheeplesson.race;

import java.util.List;

import net.lorrotix.berksheeplesson.util.Colours;
import net.lorrotix.berksheeplesson.util.StackTag;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Silks, dyed.
 */
public class RacingSilksItem extends Item {

    public RacingSilksItem(Item.Properties properties) {
        super(properties);
    }

    /** The team pattern stored under {@code Team}, or {@link TeamPattern#NONE} without a tag. */
    public static TeamPattern coloursOf(ItemStack stack) {
        return StackTag.getTag(stack) == null
            ? TeamPattern.NONE : TeamPattern.load(StackTag.getTag(stack), "Team");
    }

    /** Packed RGB for a tint layer: layer 0 stays white, undyed silks get a pale default,
     *  and each further layer takes colours[(idx-1) % len]. */
    public static int tintOf(ItemStack stack, int tintIndex) {
        // Tint layer 0 is the base and stays white.
        if (tintIndex < 1) return 0xFF_FF_FF;
        List<DyeColor> colours = coloursOf(stack).colours();
        if (colours.isEmpty()) return 0xE8_E2_D4;
        // With two colours, layers 1, 2 and 3 take colours 0, 1 and 0.
        DyeColor dye = colours.get((tintIndex - 1) % colours.size());
        float[] rgb = Colours.dye(dye);
        // Each channel is scaled by 255 and truncated: 0.5 gives 127. No alpha is set.
        return (int) (rgb[0] * 255) << 16 | (int) (rgb[1] * 255) << 8 | (int) (rgb[2] * 255);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> lines, TooltipFlag flag) {
        lines.add(coloursOf(stack).isEmpty()
            ? Component.translatable("item.berksheepmod.racing_silks.undyed").withStyle(ChatFormatting.GRAY)
            : coloursOf(stack).display().copy().withStyle(ChatFormatting.GRAY));
        lines.add(Component.translatable("item.berksheepmod.racing_silks.hint").withStyle(ChatFormatting.DARK_GRAY));
    }
}
