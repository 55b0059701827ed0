/*
 * A schooling fish entity with cod sounds whose bucket item comes from a supplier passed to its
 * constructor. Because the supplier is per instance, fish built from this class can turn into
 * different bucket items. Only getBucketItemStack reads the supplier, so it is called only when
 * that stack is needed.
 */
package net.lorrotix.berksheeplesson.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.AbstractSchoolingFish;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A schooling sea fish whose bucket item is supplied by whoever creates it.
 *
 * The {@link #bucket} item is what the fish becomes when caught in a bucket.
 */
public class SeaFish extends AbstractSchoolingFish {

    /**
     * A supplier is kept instead of an Item, so the item is looked up when the fish is bucketed
     * rather than at construction.
     */
    private final java.util.function.Supplier<net.minecraft.world.item.Item> bucket;

    public SeaFish(EntityType<? extends AbstractSchoolingFish> type, Level level,
                   java.util.function.Supplier<net.minecraft.world.item.Item> bucket) {
        super(type, level);
        // The supplier is stored as given, with no null check. A null here fails only later, in
        // getBucketItemStack.
        this.bucket = bucket;
    }

    @Override
    public ItemStack getBucketItemStack() {
        // The supplier is invoked on every call and its item is wrapped in a new stack of one.
        return new ItemStack(bucket.get());
    }

    @Override
    protected net.minecraft.sounds.SoundEvent getAmbientSound() {
        // These overrides match NorthernFish exactly, reusing the cod sound set.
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
