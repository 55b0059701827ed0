// Stand-in for Minecraft's Bucketable (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.animal;

import java.util.Optional;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;

public interface Bucketable {
    boolean fromBucket();
    void setFromBucket(boolean fromBucket);
    ItemStack getBucketItemStack();

    /** A water bucket scoops the creature up: the hand takes its bucket item and the creature leaves the world. */
    static <T extends LivingEntity & Bucketable> Optional<InteractionResult> bucketMobPickup(Player player, InteractionHand hand, T entity) {
        ItemStack held = player.getItemInHand(hand);
        if (!held.is(Items.WATER_BUCKET) || !entity.isAlive()) return Optional.empty();
        player.setItemInHand(hand, ItemUtils.createFilledResult(held, player, entity.getBucketItemStack(), false));
        entity.discard();
        return Optional.of(InteractionResult.sidedSuccess(entity.level().isClientSide));
    }
}
