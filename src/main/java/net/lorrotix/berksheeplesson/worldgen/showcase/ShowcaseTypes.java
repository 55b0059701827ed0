/*
 * Registers the showcase's codecs in the "berksheepmod" namespace, with one deferred register each
 * for density function types, biome sources and chunk generators, and one named entry in each. The
 * public holders resolve only after register attaches all three registers to the mod event bus.
 */
package net.lorrotix.berksheeplesson.worldgen.showcase;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The showcase dimension's machinery, registered: its density function, biome source and
 * chunk generator types.
 */
public final class ShowcaseTypes
{
    private static final DeferredRegister<MapCodec<? extends DensityFunction>> FUNCTIONS =
        DeferredRegister.create(Registries.DENSITY_FUNCTION_TYPE, "berksheepmod");

    private static final DeferredRegister<MapCodec<? extends BiomeSource>> SOURCES =
        DeferredRegister.create(Registries.BIOME_SOURCE, "berksheepmod");

    private static final DeferredRegister<MapCodec<? extends ChunkGenerator>> GENERATORS =
        DeferredRegister.create(Registries.CHUNK_GENERATOR, "berksheepmod");

    /**
     * The density function type registry stores a MapCodec, so the grid's KeyDispatchDataCodec is
     * unwrapped with codec().
     */
    public static final DeferredHolder
        <MapCodec<? extends DensityFunction>, MapCodec<? extends DensityFunction>>
        GRID = FUNCTIONS.register("showcase_grid", () -> ShowcaseGrid.CODEC.codec());

    /**
     * This shares the name "showcase_grid" with the density function, which is allowed because
     * each registry has its own keys.
     */
    public static final DeferredHolder<MapCodec<? extends BiomeSource>, MapCodec<GridBiomeSource>>
        GRID_BIOMES = SOURCES.register("showcase_grid", () -> GridBiomeSource.CODEC);

    public static final DeferredHolder
        <MapCodec<? extends ChunkGenerator>, MapCodec<ShowcaseChunkGenerator>>
        GENERATOR = GENERATORS.register("showcase", () -> ShowcaseChunkGenerator.CODEC);

    private ShowcaseTypes() { }

    /** Attaches the registers to the mod event bus. */
    public static void register(final IEventBus modBus)
    {
        // Call this while the mod bus is being set up, before its registration events fire.
        FUNCTIONS.register(modBus);
        SOURCES.register(modBus);
        GENERATORS.register(modBus);
    }
}
