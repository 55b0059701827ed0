// Stand-in for net.minecraft.util.StaticCache2D (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.util;

public class StaticCache2D<T> {
}
