// Stand-in for net.neoforged.fml.ModContainer (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.fml;

public class ModContainer {
}
