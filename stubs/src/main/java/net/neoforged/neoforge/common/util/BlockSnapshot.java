// Stand-in for net.neoforged.neoforge.common.util.BlockSnapshot (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.common.util;

public class BlockSnapshot {
}
