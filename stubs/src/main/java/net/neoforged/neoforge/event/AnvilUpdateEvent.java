// Stand-in for net.neoforged.neoforge.event.AnvilUpdateEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.event;

public class AnvilUpdateEvent {
}
