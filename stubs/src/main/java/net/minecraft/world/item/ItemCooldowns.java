// Stand-in for Minecraft's ItemCooldowns (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/** Each item's cooldown end, counted in the owner's ticks. */
public class ItemCooldowns {
    private final Map<Item, Integer> ends = new HashMap<>();
    private int tick;

    public void addCooldown(Item item, int ticks) { ends.put(item, tick + ticks); }
    public boolean isOnCooldown(Item item) { return ends.containsKey(item); }
    public void tick() { tick++; ends.values().removeIf(end -> end <= tick); }
}
