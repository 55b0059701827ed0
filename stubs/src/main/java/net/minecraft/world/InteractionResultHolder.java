// Stand-in for net.minecraft.world.InteractionResultHolder (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world;

public class InteractionResultHolder<T> {
}
