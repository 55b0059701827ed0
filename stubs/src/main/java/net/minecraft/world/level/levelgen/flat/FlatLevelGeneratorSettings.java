// Stand-in for Minecraft's FlatLevelGeneratorSettings (1.21.1 API): a flat world's biome and its layers, bottom up.
package net.minecraft.world.level.levelgen.flat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;

public record FlatLevelGeneratorSettings(Holder<Biome> biome, List<Layer> layers) {
    /**
     * The game's codec also rejects layers whose heights add up to more than 4064; no such check
     * is made here.
     */
    public static final Codec<FlatLevelGeneratorSettings> CODEC = RecordCodecBuilder.create(i -> i.group(
            Biome.CODEC.fieldOf("biome").forGetter(FlatLevelGeneratorSettings::biome),
            Layer.CODEC.listOf().fieldOf("layers").forGetter(FlatLevelGeneratorSettings::layers)).apply(i, FlatLevelGeneratorSettings::new));

    /** So many blocks of one kind, stacked. */
    public record Layer(int height, Block block) {
        static final Codec<Layer> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.intRange(0, 4064).fieldOf("height").forGetter(Layer::height),
                BuiltInRegistries.BLOCK.byNameCodec().fieldOf("block").forGetter(Layer::block)).apply(i, Layer::new));
    }
}
