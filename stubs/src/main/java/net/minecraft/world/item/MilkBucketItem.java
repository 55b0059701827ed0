// Stand-in for Minecraft's MilkBucketItem (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item;

public class MilkBucketItem extends Item {
    public MilkBucketItem(Properties properties) {
        super(properties);
    }
}
