// Stand-in for net.minecraft.world.item.BucketItem (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item;

public class BucketItem {
}
