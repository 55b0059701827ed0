// Stand-in for net.neoforged.fml.config.ModConfig (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.fml.config;

public class ModConfig {
    public static class Type {
    }
}
