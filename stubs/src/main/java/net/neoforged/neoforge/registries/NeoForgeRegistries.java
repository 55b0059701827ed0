// Stand-in for net.neoforged.neoforge.registries.NeoForgeRegistries (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.registries;

public class NeoForgeRegistries {
    public static class Keys {
    }
}
