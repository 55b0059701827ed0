// Stand-in for net.minecraft.world.item.Rarity (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item;

public enum Rarity {
    ;
}
