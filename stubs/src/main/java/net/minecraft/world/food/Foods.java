// Stand-in for net.minecraft.world.food.Foods (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.food;

public class Foods {
}
