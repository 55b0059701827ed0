// Stand-in for Minecraft's CriteriaTriggers (1.21.1 API): only what berksheepmod calls.
package net.minecraft.advancements;

import net.minecraft.advancements.critereon.ConsumeItemTrigger;
import net.minecraft.advancements.critereon.ItemUsedOnLocationTrigger;

public class CriteriaTriggers {
    public static final ItemUsedOnLocationTrigger ITEM_USED_ON_BLOCK = new ItemUsedOnLocationTrigger();
    public static final ConsumeItemTrigger CONSUME_ITEM = new ConsumeItemTrigger();
}
