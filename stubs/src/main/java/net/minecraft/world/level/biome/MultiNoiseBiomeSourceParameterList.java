// Stand-in for Minecraft's MultiNoiseBiomeSourceParameterList (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

public class MultiNoiseBiomeSourceParameterList {
    /** A reference to a registered list: it resolves only through a registry, which the stand-in's codecs don't carry. */
    public static final Codec<Holder<MultiNoiseBiomeSourceParameterList>> CODEC = ResourceKey.codec(Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST).flatXmap(
            key -> DataResult.error(() -> "No registry to resolve " + key),
            holder -> holder.unwrapKey().map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Unregistered parameter list")));
    private final Climate.ParameterList<Holder<Biome>> parameters;

    public MultiNoiseBiomeSourceParameterList(Climate.ParameterList<Holder<Biome>> parameters) {
        this.parameters = parameters;
    }

    public Climate.ParameterList<Holder<Biome>> parameters() { return parameters; }
}
