package net.lorrotix.berksheeplesson.paint.glow;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * The glow paint pot, with a grey tooltip hint. Held in the off hand while brushing, it lights the cells the brush touches (GlowEvents).
 */
public class GlowPaintItem extends Item {

    public GlowPaintItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.berksheepmod.glow_paint.hint").withStyle(ChatFormatting.GRAY));
    }
}
