// Stand-in for Minecraft's ItemSupplier (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.item.ItemStack;

public interface ItemSupplier {
    ItemStack getItem();
}
