// Stand-in for net.minecraft.tags.FluidTags (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.tags;

public class FluidTags {
}
