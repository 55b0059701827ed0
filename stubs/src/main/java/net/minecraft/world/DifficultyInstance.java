// Stand-in for net.minecraft.world.DifficultyInstance (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world;

public class DifficultyInstance {
}
