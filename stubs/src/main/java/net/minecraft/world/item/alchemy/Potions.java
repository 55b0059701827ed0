// Stand-in for net.minecraft.world.item.alchemy.Potions (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item.alchemy;

public class Potions {
}
