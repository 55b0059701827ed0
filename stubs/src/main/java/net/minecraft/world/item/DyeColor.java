// Stand-in for net.minecraft.world.item.DyeColor (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item;

public enum DyeColor {
    ;
}
