// Stand-in for net.minecraft.util.profiling.ProfilerFiller (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}
