// Stand-in for net.neoforged.neoforge.event.entity.living.LivingDeathEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.event.entity.living;

public class LivingDeathEvent {
}
