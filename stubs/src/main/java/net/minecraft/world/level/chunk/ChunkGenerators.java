// Stand-in for Minecraft's ChunkGenerators (1.21.1 API): the game's generator types that data names.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;

public final class ChunkGenerators {
    static {
        Registry.register(BuiltInRegistries.CHUNK_GENERATOR, "noise", NoiseBasedChunkGenerator.CODEC);
        Registry.register(BuiltInRegistries.CHUNK_GENERATOR, "flat", net.minecraft.world.level.levelgen.FlatLevelSource.CODEC);
    }

    private ChunkGenerators() {}
}
