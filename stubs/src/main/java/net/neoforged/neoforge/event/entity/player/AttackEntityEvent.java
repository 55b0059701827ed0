// Stand-in for net.neoforged.neoforge.event.entity.player.AttackEntityEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.event.entity.player;

public class AttackEntityEvent {
}
