// Stand-in for Minecraft's ConsumeItemTrigger (1.21.1 API): only what berksheepmod calls.
package net.minecraft.advancements.critereon;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class ConsumeItemTrigger extends SimpleCriterionTrigger {
    /** No criterion listens (see SimpleCriterionTrigger). */
    public void trigger(ServerPlayer player, ItemStack stack) {
    }
}
