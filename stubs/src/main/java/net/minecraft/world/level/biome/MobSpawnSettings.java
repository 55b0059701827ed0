// Stand-in for net.minecraft.world.level.biome.MobSpawnSettings (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.biome;

public class MobSpawnSettings {
    public static class SpawnerData {
    }
}
