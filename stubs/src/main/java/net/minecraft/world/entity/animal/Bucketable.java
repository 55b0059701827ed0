// Stand-in for Minecraft's Bucketable (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.animal;

import net.minecraft.world.item.ItemStack;

public interface Bucketable {
    boolean fromBucket();
    void setFromBucket(boolean fromBucket);
    ItemStack getBucketItemStack();
}
