// Stand-in for Minecraft's BiomeSources (1.21.1 API): the game's biome source types that data names.
package net.minecraft.world.level.biome;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class BiomeSources {
    static {
        Registry.register(BuiltInRegistries.BIOME_SOURCE, "multi_noise", MultiNoiseBiomeSource.CODEC);
    }

    private BiomeSources() {}
}
