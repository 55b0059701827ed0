// Stand-in for net.minecraft.core.HolderLookup (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.core;

public interface HolderLookup {
    public static class Provider {
    }
    public static class RegistryLookup<T> {
    }
}
