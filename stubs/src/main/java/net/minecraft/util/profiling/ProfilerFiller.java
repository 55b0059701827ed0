// Stand-in for Minecraft's ProfilerFiller (1.21.1 API): only what berksheepmod calls.
package net.minecraft.util.profiling;

/** Timing sections; the stand-in keeps no timings. */
public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {};

    default void push(String name) {}
    default void pop() {}
}
