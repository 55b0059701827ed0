// Stand-in for net.minecraft.world.item.alchemy.Potion (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item.alchemy;

public class Potion {
}
