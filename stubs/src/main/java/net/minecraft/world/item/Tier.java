// Stand-in for Minecraft's Tier (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item;

public interface Tier {
    int getUses();
}
