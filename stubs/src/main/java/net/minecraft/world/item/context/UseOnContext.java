// Stand-in for net.minecraft.world.item.context.UseOnContext (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item.context;

public class UseOnContext {
}
