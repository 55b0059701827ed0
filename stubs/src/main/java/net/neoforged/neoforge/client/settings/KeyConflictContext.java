// Stand-in for net.neoforged.neoforge.client.settings.KeyConflictContext (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.client.settings;

public enum KeyConflictContext {
    ;
}
