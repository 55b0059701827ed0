// Stand-in for net.minecraft.core.HolderSet (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.core;

public interface HolderSet<T> {
}
