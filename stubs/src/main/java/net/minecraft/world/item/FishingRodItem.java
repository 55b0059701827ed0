// Stand-in for Minecraft's FishingRodItem (1.21.1 API): casts a bobber, and reels it in on the next use.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.level.Level;

public class FishingRodItem extends Item {
    public FishingRodItem(Properties properties) { super(properties); }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack rod = player.getItemInHand(hand);
        if (!level.isClientSide) {
            if (player.fishing != null) {
                int damage = player.fishing.retrieve(rod);
                if (damage > 0) rod.hurtAndBreak(damage, player, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
            } else {
                // The hook always gets zero lure speed and zero luck here; the game reads both
                // from the rod's enchantments.
                level.addFreshEntity(new FishingHook(player, level, 0, 0));
            }
        }
        return InteractionResultHolder.sidedSuccess(rod, level.isClientSide);
    }
}
