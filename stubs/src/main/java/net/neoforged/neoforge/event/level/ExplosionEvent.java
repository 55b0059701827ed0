// Stand-in for net.neoforged.neoforge.event.level.ExplosionEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.event.level;

public class ExplosionEvent {
}
