// Stand-in for net.minecraft.core.QuartPos (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.core;

public class QuartPos {
}
