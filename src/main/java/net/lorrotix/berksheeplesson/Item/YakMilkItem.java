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
import net.neoforged.neoforge.common.EffectCures;

/**
 * Yak milk: drinks like a milk bucket, curing what milk cures and thawing the
 * drinker.
 */
public class YakMilkItem extends MilkBucketItem {

    public YakMilkItem(Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity drinker) {
        if (!level.isClientSide) {
            // The milk cure clears exactly what milk would clear, including the egg's
            // effects.
            drinker.removeEffectsCuredBy(EffectCures.MILK);
            // Setting frozen ticks to 0 thaws the drinker.
            drinker.setTicksFrozen(0);
        }

        if (drinker instanceof ServerPlayer player) {
            CriteriaTriggers.CONSUME_ITEM.trigger(player, stack);
            player.awardStat(Stats.ITEM_USED.get(this));
        }

        // Creative players keep the bucket.
        if (drinker instanceof Player player && !player.getAbilities().instabuild)
            stack.shrink(1);

        // An emptied stack turns into a plain bucket; a partial stack is returned as it is, with
        // no bucket given back.
        return stack.isEmpty() ? new ItemStack(Items.BUCKET) : stack;
    }
}
