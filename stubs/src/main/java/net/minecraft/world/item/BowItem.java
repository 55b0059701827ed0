// Stand-in for Minecraft's BowItem (1.21.1 API): drawn over time, it shoots an arrow when let go.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;

/** Drawn while held (with an arrow to hand, or in creative); let go, it shoots with a power from the draw time. */
public class BowItem extends Item {
    public BowItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack bow = player.getItemInHand(hand);
        if (!player.getAbilities().instabuild && ammo(player).isEmpty()) return InteractionResultHolder.fail(bow);
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(bow);
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (!(entity instanceof Player player)) return;
        ItemStack ammo = ammo(player);
        boolean creative = player.getAbilities().instabuild;
        if (ammo.isEmpty() && !creative) return;
        float power = getPowerForTime(getUseDuration(stack, entity) - timeLeft);
        if (power < 0.1F) return;
        if (!level.isClientSide) {
            ItemStack shot = ammo.isEmpty() ? new ItemStack(Items.ARROW) : ammo;
            ArrowItem arrowItem = shot.getItem() instanceof ArrowItem a ? a : (ArrowItem) Items.ARROW;
            AbstractArrow arrow = arrowItem.createArrow(level, shot, player, stack);
            arrow.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, power * 3.0F, 1.0F);
            level.addFreshEntity(arrow);
        }
        if (!creative) ammo.shrink(1);
    }

    /** The draw's power from the ticks drawn: full after a second. */
    public static float getPowerForTime(int charge) {
        float f = charge / 20.0F;
        f = (f * f + f * 2.0F) / 3.0F;
        return Math.min(f, 1.0F);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) { return 72000; }

    /** The arrows to shoot: in either hand first, then the inventory. */
    private static ItemStack ammo(Player player) {
        if (player.getOffhandItem().getItem() instanceof ArrowItem) return player.getOffhandItem();
        if (player.getMainHandItem().getItem() instanceof ArrowItem) return player.getMainHandItem();
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (s.getItem() instanceof ArrowItem) return s;
        }
        return ItemStack.EMPTY;
    }
}
