// Stand-in for net.neoforged.neoforge.common.world.BiomeModifier (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.common.world;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

/** Changes biomes as the server loads them, in phases. */
public interface BiomeModifier {
    /** A biome_modifier file: its "type" names the serializer that reads the rest. */
    com.mojang.serialization.Codec<BiomeModifier> DIRECT_CODEC = com.mojang.serialization.Codec.lazyInitialized(() ->
            net.neoforged.neoforge.registries.NeoForgeRegistries.BIOME_MODIFIER_SERIALIZERS.byNameCodec().dispatch(BiomeModifier::codec, c -> c));

    void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder);

    MapCodec<? extends BiomeModifier> codec();

    enum Phase {
        BEFORE_EVERYTHING,
        ADD,
        REMOVE,
        MODIFY,
        AFTER_EVERYTHING
    }
}
