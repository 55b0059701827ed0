/*
 * A schooling fish entity that uses the vanilla cod sounds for ambient, hurt, death and flop
 * events. When caught in a bucket it becomes the mod's northern fish bucket item, which is fixed
 * for every instance.
 */
package net.lorrotix.berksheeplesson.entity;

import net.lorrotix.berksheeplesson.Item.ModItems;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.AbstractSchoolingFish;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A schooling fish that can be caught in a northern fish bucket.
 */
public class NorthernFish extends AbstractSchoolingFish {

    public NorthernFish(EntityType<? extends AbstractSchoolingFish> type, Level level) {
        super(type, level);
    }

    @Override
    public ItemStack getBucketItemStack() {
        // The bucket item is fetched through get() on every call rather than stored when the fish
        // is built. Each call returns a new stack of one.
        return new ItemStack(ModItems.NORTHERN_FISH_BUCKET.get());
    }

    @Override
    protected net.minecraft.sounds.SoundEvent getAmbientSound() {
        // All four sound hooks return the matching cod sound, so this fish sounds like a vanilla
        // cod.
        return net.minecraft.sounds.SoundEvents.COD_AMBIENT;
    }

    @Override
    protected net.minecraft.sounds.SoundEvent getDeathSound() {
        return net.minecraft.sounds.SoundEvents.COD_DEATH;
    }

    @Override
    protected net.minecraft.sounds.SoundEvent getHurtSound(net.minecraft.world.damagesource.DamageSource damageSource) {
        return net.minecraft.sounds.SoundEvents.COD_HURT;
    }

    @Override
    protected net.minecraft.sounds.SoundEvent getFlopSound() {
        return net.minecraft.sounds.SoundEvents.COD_FLOP;
    }
}
