// Stand-in for net.neoforged.neoforge.client.gui.VanillaGuiLayers (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.client.gui;

public class VanillaGuiLayers {
}
