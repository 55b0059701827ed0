package net.lorrotix.berksheeplesson.Item;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MilkBucketItem;
import net.minecraft.world.level.Level;

/**
 * Yak milk: drinks like a milk bucket, curing what milk cures and thawing the
 * drinker.
 */
public class YakMilkItem extends MilkBucketItem {

    public YakMilkItem(Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity drinker) {
        if (!level.f_46443_) {
            // Curing with a milk stack clears exactly what milk would clear, including the egg's
            // effects.
            drinker.curePotionEffects(new ItemStack(Items.f_42455_));
            // Setting frozen ticks to 0 thaws the drinker.
            drinker.m_146917_(0);
        }

        if (drinker instanceof ServerPlayer player) {
            CriteriaTriggers.f_10592_.m_23682_(player, stack);
            player.m_36246_(Stats.f_12982_.m_12902_(this));
        }

        // Creative players keep the bucket.
        if (drinker instanceof Player player && !player.m_150110_().f_35937_)
            stack.m_41774_(1);

        // An emptied stack turns into a plain bucket; a partial stack is returned as it is, with
        // no bucket given back.
        return stack.m_41619_() ? new ItemStack(Items.f_42446_) : stack;
    }
}
