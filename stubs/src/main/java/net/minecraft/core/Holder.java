// Stand-in for net.minecraft.core.Holder (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.core;

public interface Holder<T> {
}
