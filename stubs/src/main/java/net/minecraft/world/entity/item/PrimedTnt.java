// Stand-in for net.minecraft.world.entity.item.PrimedTnt (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.item;

public class PrimedTnt {
}
