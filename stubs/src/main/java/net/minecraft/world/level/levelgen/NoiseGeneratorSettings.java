// Stand-in for Minecraft's NoiseGeneratorSettings (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockState;

public record NoiseGeneratorSettings(BlockState defaultBlock, BlockState defaultFluid, int seaLevel) {
    /** A reference to registered settings: it resolves only through a registry, which the stand-in's codecs don't carry. */
    public static final Codec<Holder<NoiseGeneratorSettings>> CODEC = ResourceKey.codec(Registries.NOISE_SETTINGS).flatXmap(
            key -> DataResult.error(() -> "No registry to resolve " + key),
            holder -> holder.unwrapKey().map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Unregistered noise settings")));
}
