// Stand-in for net.minecraft.stats.Stats (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.stats;

public class Stats {
}
