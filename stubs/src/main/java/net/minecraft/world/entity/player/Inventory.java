// Stand-in for net.minecraft.world.entity.player.Inventory (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.player;

public class Inventory {
}
