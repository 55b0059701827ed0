// Stand-in for net.minecraft.world.level.levelgen.LegacyRandomSource (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen;

public class LegacyRandomSource {
}
