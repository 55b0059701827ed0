// Stand-in for net.neoforged.neoforge.common.world.MobSpawnSettingsBuilder (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.common.world;

public class MobSpawnSettingsBuilder {
}
