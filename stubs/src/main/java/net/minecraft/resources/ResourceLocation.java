// Stand-in for net.minecraft.resources.ResourceLocation (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.resources;

public class ResourceLocation {
}
