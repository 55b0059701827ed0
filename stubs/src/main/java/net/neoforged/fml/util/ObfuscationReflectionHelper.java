// Stand-in for net.neoforged.fml.util.ObfuscationReflectionHelper (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.fml.util;

public class ObfuscationReflectionHelper {
}
