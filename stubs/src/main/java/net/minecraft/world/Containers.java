// Stand-in for net.minecraft.world.Containers (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world;

public class Containers {
}
