// Stand-in for net.minecraft.world.entity.player.Player (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.player;

public class Player {
}
