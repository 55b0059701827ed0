// Stand-in for net.minecraft.resources.ResourceKey (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.resources;

public interface ResourceKey<T> {
}
