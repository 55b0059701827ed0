package net.lorrotix.berksheeplesson.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;

/** A cave biome under surface biomes that are one of {@link #above}, from {@link #MIN_DEPTH} down. */
public record CaveLayer(HolderSet<Biome> above, Holder<Biome> cave) {
    public static final Codec<CaveLayer> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    RegistryCodecs.homogeneousList(Registries.BIOME).fieldOf("above").forGetter(CaveLayer::above),
                    Biome.CODEC.fieldOf("cave").forGetter(CaveLayer::cave))
                    .apply(instance, CaveLayer::new));

    /** The climate depth from which the cave layers apply. */
    public static final float MIN_DEPTH = 0.2F;
    /**
     * Quantized once, so it compares directly with the point's long depth.
     */
    private static final long MIN = Climate.quantizeCoord(MIN_DEPTH);

    /**
     * The cave biome under a surface biome at this point, or the surface biome itself when
     * the point is too shallow or no layer matches.
     */
    public static Holder<Biome> below(List<CaveLayer> layers, Holder<Biome> surface,
            Climate.TargetPoint point) {
        // An empty layer list, or a point shallower than MIN_DEPTH, keeps the surface biome.
        if (layers.isEmpty() || point.depth() < MIN) return surface;
        for (CaveLayer layer : layers) {
            // The first matching layer wins. When one surface biome is in several layers, list
            // order decides.
            if (layer.above().contains(surface)) return layer.cave();
        }
        return surface;
    }
}
