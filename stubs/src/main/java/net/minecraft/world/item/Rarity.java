// Stand-in for Minecraft's Rarity (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item;

public enum Rarity {
    COMMON, UNCOMMON, RARE, EPIC
}
