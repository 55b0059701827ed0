// Stand-in for net.neoforged.neoforge.common.IShearable (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.common;

import java.util.Collections;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface IShearable {
    default boolean isShearable(Player player, ItemStack item, Level level, BlockPos pos) {
        return true;
    }

    /** Shears the target; returns the drops. */
    default List<ItemStack> onSheared(Player player, ItemStack item, Level level, BlockPos pos) {
        return Collections.emptyList();
    }
}
