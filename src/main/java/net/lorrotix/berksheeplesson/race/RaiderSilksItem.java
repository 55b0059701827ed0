/*
 * Item with a two-state mode flag kept in the stack's tag under "RaidChase": m_7203_ flips it and
 * reports the new mode with a message and a sound, chases reads it, and m_7373_ turns the colours
 * from the inherited coloursOf and the current mode into tooltip lines.
 */
package net.lorrotix.berksheeplesson.race;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Racing silks with a chase or guard mode, toggled by using the item while sneaking.
 * The mode is stored on the stack.
 */
public class RaiderSilksItem extends RacingSilksItem {

    /** Stack tag flag: true in chase mode, otherwise guard mode. */
    private static final String CHASE = "RaidChase";

    public RaiderSilksItem(Item.Properties properties) {
        super(properties);
    }

    /** True while this stack is in chase mode. */
    public static boolean chases(ItemStack stack) {
        // A stack whose m_41783_ is null counts as guard mode, so a fresh stack starts in guard;
        // the null check comes first so m_128471_ is not called on a missing tag.
        return stack.m_41783_() != null && stack.m_41783_().m_128471_(CHASE);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Without m_6144_ the stack goes back through m_19098_ and the mode is left as it is.
        if (!player.m_6144_()) {
            return InteractionResultHolder.m_19098_(stack);
        }
        // The flag, message and sound change only when f_46443_ is false; otherwise the method
        // goes straight to the result.
        if (!level.f_46443_) {
            // Reading before writing makes each call a toggle: guard becomes chase, chase becomes
            // guard.
            boolean chase = !chases(stack);
            stack.m_41784_().m_128379_(CHASE, chase);
            player.m_5661_(Component.m_237115_(chase
                    ? "message.berksheepmod.raider.chase"
                    : "message.berksheepmod.raider.guard"), true);
            // Pitch follows the new mode, 1.3 for chase and 0.9 for guard, both at volume 0.6.
            level.m_5594_(null, player.m_20183_(), (SoundEvent) SoundEvents.f_12490_.m_203334_(), SoundSource.PLAYERS,
                    0.6F, chase ? 1.3F : 0.9F);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        // coloursOf(stack) is evaluated twice, once to test for empty and once for display().
        lines.add(coloursOf(stack).isEmpty()
                ? Component.m_237115_("item.berksheepmod.raider_silks.undyed").m_130940_(ChatFormatting.GRAY)
                : Component.m_237110_("item.berksheepmod.raider_silks.spares", coloursOf(stack).display())
                        .m_130940_(ChatFormatting.GRAY));
        // Same chases test as the toggle, so the line shows the mode last written by m_7203_.
        lines.add(Component.m_237115_(chases(stack)
                        ? "item.berksheepmod.raider_silks.mode_chase"
                        : "item.berksheepmod.raider_silks.mode_guard")
                .m_130940_(ChatFormatting.GOLD));
        lines.add(Component.m_237115_("item.berksheepmod.raider_silks.hint").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
