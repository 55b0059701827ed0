// Stand-in for Minecraft's ItemUsedOnLocationTrigger (1.21.1 API): only what berksheepmod calls.
package net.minecraft.advancements.critereon;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class ItemUsedOnLocationTrigger extends SimpleCriterionTrigger {
    /** No criterion listens (see SimpleCriterionTrigger). */
    public void trigger(ServerPlayer player, BlockPos pos, ItemStack stack) {
    }
}
