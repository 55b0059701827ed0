// Stand-in for net.neoforged.neoforge.event.entity.ProjectileImpactEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.event.entity;

public class ProjectileImpactEvent {
}
