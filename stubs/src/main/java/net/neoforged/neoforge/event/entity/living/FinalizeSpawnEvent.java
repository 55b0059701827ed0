// Stand-in for net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.event.entity.living;

public class FinalizeSpawnEvent {
}
