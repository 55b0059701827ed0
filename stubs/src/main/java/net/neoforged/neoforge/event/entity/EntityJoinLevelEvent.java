// Stand-in for net.neoforged.neoforge.event.entity.EntityJoinLevelEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.event.entity;

public class EntityJoinLevelEvent {
}
