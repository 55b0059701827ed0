// Stand-in for net.neoforged.neoforge.client.settings.IKeyConflictContext (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.client.settings;

public interface IKeyConflictContext {
    /** Whether keys in this context are live right now. */
    boolean isActive();

    boolean conflicts(IKeyConflictContext other);
}
