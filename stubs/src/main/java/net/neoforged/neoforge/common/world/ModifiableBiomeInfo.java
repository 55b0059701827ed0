// Stand-in for net.neoforged.neoforge.common.world.ModifiableBiomeInfo (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.common.world;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;

/** A biome's settings as biome modifiers see and change them: the original, and the result once they have run. */
public class ModifiableBiomeInfo {
    private final BiomeInfo originalBiomeInfo;
    private BiomeInfo modifiedBiomeInfo;

    public ModifiableBiomeInfo(BiomeInfo originalBiomeInfo) { this.originalBiomeInfo = originalBiomeInfo; }

    public BiomeInfo get() { return modifiedBiomeInfo != null ? modifiedBiomeInfo : originalBiomeInfo; }

    /** Runs every modifier over a copy of the original settings, phase by phase, and keeps the result. */
    public void applyBiomeModifications(Holder<Biome> biome, List<BiomeModifier> modifiers) {
        BiomeInfo.Builder builder = new BiomeInfo.Builder(new MobSpawnSettingsBuilder(originalBiomeInfo.mobSpawnSettings()));
        for (BiomeModifier.Phase phase : BiomeModifier.Phase.values()) {
            for (BiomeModifier modifier : modifiers) modifier.modify(biome, phase, builder);
        }
        modifiedBiomeInfo = builder.build();
    }

    public record BiomeInfo(MobSpawnSettings mobSpawnSettings) {
        public static class Builder {
            private final MobSpawnSettingsBuilder mobSpawnSettings;

            public Builder(MobSpawnSettingsBuilder mobSpawnSettings) {
                this.mobSpawnSettings = mobSpawnSettings;
            }

            public MobSpawnSettingsBuilder getMobSpawnSettings() {
                return mobSpawnSettings;
            }

            public BiomeInfo build() {
                return new BiomeInfo(mobSpawnSettings.build());
            }
        }
    }
}
