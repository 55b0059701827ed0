// Stand-in for net.neoforged.neoforge.common.world.ModifiableBiomeInfo (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.common.world;

/** A biome's settings as biome modifiers see and change them. */
public class ModifiableBiomeInfo {
    public record BiomeInfo(MobSpawnSettingsBuilder mobSpawnSettings) {
        public static class Builder {
            private final MobSpawnSettingsBuilder mobSpawnSettings;

            public Builder(MobSpawnSettingsBuilder mobSpawnSettings) {
                this.mobSpawnSettings = mobSpawnSettings;
            }

            public MobSpawnSettingsBuilder getMobSpawnSettings() {
                return mobSpawnSettings;
            }

            public BiomeInfo build() {
                return new BiomeInfo(mobSpawnSettings);
            }
        }
    }
}
