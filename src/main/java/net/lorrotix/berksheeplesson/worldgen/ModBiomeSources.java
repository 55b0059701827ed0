/*
 * Registers the codec of IslandSeaBiomeSource as the berksheepmod:island_sea biome source type, so
 * a dimension definition can name that source and have it decoded.
 */
package net.lorrotix.berksheeplesson.worldgen;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.BiomeSource;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Berksheep Mod custom biome sources and their codecs. */
public final class ModBiomeSources {
    public static final DeferredRegister<MapCodec<? extends BiomeSource>> SOURCES =
            DeferredRegister.create(Registries.BIOME_SOURCE, "berksheepmod");

    public static final DeferredHolder<MapCodec<? extends BiomeSource>, MapCodec<IslandSeaBiomeSource>> ISLAND_SEA =
            SOURCES.register("island_sea", () -> IslandSeaBiomeSource.CODEC);

    private ModBiomeSources() {}

    /**
     * Until this attaches SOURCES to the mod bus, ISLAND_SEA is not registered and its holder
     * cannot be resolved.
     */
    public static void register(IEventBus modBus) {
        SOURCES.register(modBus);
    }
}
