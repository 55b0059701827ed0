package net.lorrotix.berksheeplesson.Item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * The paint brush. It refuses to paint players and otherwise leaves the
 * target's own interaction alone.
 */
public class PaintBrushItem extends Item {

    public PaintBrushItem(Properties properties) {
        super(properties);
    }

    // ── apply ────────────────────────────────────────────────

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target,
                                                  InteractionHand hand) {
        // Players cannot be painted; say so on the server.
        if (target instanceof Player && !player.level().isClientSide) {
            // The true flag sends the refusal to the action bar rather than chat. It is sent from
            // the server only, so the player never sees it twice.
            player.displayClientMessage(Component.translatable("message.berksheepmod.paint.no_players"), true);
        }
        // PASS: the target's own interaction still runs.
        return InteractionResult.PASS;
    }

    // ── enchanting ───────────────────────────────────────────

    @Override
    public boolean isEnchantable(ItemStack stack) {
        // Only a single brush can be enchanted. A stack of two or more is refused, so stacked
        // brushes never share one enchantment.
        return stack.getCount() == 1;
    }

    /**
     * Enchantability for the enchanting table. Higher values give better offers.
     */
    @Override
    public int getEnchantmentValue() { return 14; }

    // ── tooltip ──────────────────────────────────────────────

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext tooltipContext, List<Component> components, TooltipFlag flag) {
        components.add(Component.translatable("item.berksheepmod.paint_brush.hint").withStyle(ChatFormatting.GRAY));
    }
}
