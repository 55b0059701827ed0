// Stand-in for net.neoforged.neoforge.event.entity.living.MobSpawnEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.event.entity.living;

public class MobSpawnEvent {
    public static class PositionCheck {
    }
    public static class SpawnPlacementCheck {
    }
}
