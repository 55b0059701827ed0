// Stand-in for net.neoforged.neoforge.common.util.TriState (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.common.util;

public enum TriState {
    TRUE,
    DEFAULT,
    FALSE;
}
