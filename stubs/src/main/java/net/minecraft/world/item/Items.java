// Stand-in for net.minecraft.world.item.Items (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item;

public class Items {
}
