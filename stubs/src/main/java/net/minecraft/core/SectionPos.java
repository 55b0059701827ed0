// Stand-in for net.minecraft.core.SectionPos (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.core;

public class SectionPos {
}
