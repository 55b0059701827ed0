// Stand-in for net.neoforged.fml.common.Mod (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.fml.common;

public @interface Mod {
}
