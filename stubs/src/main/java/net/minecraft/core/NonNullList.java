// Stand-in for net.minecraft.core.NonNullList (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.core;

public class NonNullList<T> {
}
