// Stand-in for net.minecraft.world.MenuProvider (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world;

public interface MenuProvider {
}
