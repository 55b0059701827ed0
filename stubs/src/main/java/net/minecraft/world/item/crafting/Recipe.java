// Stand-in for net.minecraft.world.item.crafting.Recipe (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item.crafting;

public interface Recipe<T> {
}
