package net.lorrotix.berksheeplesson.paint.clear;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * The clear paint pot, with a grey tooltip hint. Held in the off hand while brushing, it thins the covering of the cells the brush touches (ClearEvents).
 */
public class ClearPaintItem extends Item {

    public ClearPaintItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.berksheepmod.clear_paint.hint").withStyle(ChatFormatting.GRAY));
    }
}
