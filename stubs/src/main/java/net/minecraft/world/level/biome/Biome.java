// Stand-in for Minecraft's Biome (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.biome;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.resources.RegistryFileCodec;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.synth.PerlinSimplexNoise;

public final class Biome {
    /** A biome file: its climate, effects, spawners and the placed features of each generation step (carvers are not read). */
    public static final Codec<Biome> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.BOOL.fieldOf("has_precipitation").forGetter(Biome::hasPrecipitation),
            Codec.FLOAT.fieldOf("temperature").forGetter(b -> b.temperature),
            BiomeSpecialEffects.CODEC.fieldOf("effects").forGetter(Biome::getSpecialEffects),
            MobSpawnSettings.CODEC.forGetter(b -> b.mobSettings),
            PlacedFeature.LIST_OF_LISTS_CODEC.optionalFieldOf("features", List.of()).forGetter(b -> b.generationSettings.features())
    ).apply(i, (precipitation, temperature, effects, spawners, features) -> new Biome(precipitation, temperature, effects,
            new BiomeGenerationSettings(features), spawners)));
    /** A biome named by its id (resolved in the registry the data loads into) or written inline. */
    public static final Codec<Holder<Biome>> CODEC = RegistryFileCodec.create(Registries.BIOME, DIRECT_CODEC);
    public static final PerlinSimplexNoise BIOME_INFO_NOISE = new PerlinSimplexNoise(new WorldgenRandom(new LegacyRandomSource(2345L)), List.of(0));
    private final boolean hasPrecipitation;
    private final float temperature;
    private final BiomeSpecialEffects specialEffects;
    private final BiomeGenerationSettings generationSettings;
    private final MobSpawnSettings mobSettings;
    private final net.neoforged.neoforge.common.world.ModifiableBiomeInfo modifiableBiomeInfo;

    public Biome(boolean hasPrecipitation, float temperature, BiomeSpecialEffects specialEffects,
            BiomeGenerationSettings generationSettings, MobSpawnSettings mobSettings) {
        this.hasPrecipitation = hasPrecipitation;
        this.temperature = temperature;
        this.specialEffects = specialEffects;
        this.generationSettings = generationSettings;
        this.mobSettings = mobSettings;
        this.modifiableBiomeInfo = new net.neoforged.neoforge.common.world.ModifiableBiomeInfo(new net.neoforged.neoforge.common.world.ModifiableBiomeInfo.BiomeInfo(mobSettings));
    }

    public boolean hasPrecipitation() { return hasPrecipitation; }

    public Precipitation getPrecipitationAt(BlockPos pos) {
        if (!hasPrecipitation) return Precipitation.NONE;
        return coldEnoughToSnow(pos) ? Precipitation.SNOW : Precipitation.RAIN;
    }

    public boolean coldEnoughToSnow(BlockPos pos) {
        // Subtracts a flat 0.00125 per block above y 80, unlike the game, which also adds a
        // per-column noise value to that height; e.g. temperature 0.2 at y 100 gives 0.175, so
        // rain.
        float t = temperature - (pos.getY() > 80 ? (pos.getY() - 80) * 0.00125F : 0.0F);
        return t < 0.15F;
    }

    /**
     * Returns the effects and generation settings as read, unlike NeoForge, which reads both
     * through modifiableBiomeInfo so that biome modifiers' changes show.
     */
    public BiomeSpecialEffects getSpecialEffects() { return specialEffects; }
    public BiomeGenerationSettings getGenerationSettings() { return generationSettings; }
    /** NeoForge: the spawn settings as the biome modifiers left them. */
    public MobSpawnSettings getMobSettings() { return modifiableBiomeInfo().get().mobSpawnSettings(); }
    public net.neoforged.neoforge.common.world.ModifiableBiomeInfo modifiableBiomeInfo() { return modifiableBiomeInfo; }

    public enum Precipitation {
        NONE, RAIN, SNOW
    }
}
