// Stand-in for Minecraft's BiomeSource (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import net.minecraft.core.registries.BuiltInRegistries;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.MapCodec;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.util.RandomSource;

public abstract class BiomeSource implements BiomeResolver {
    /** A biome source in data: its type's id under "type", the rest read by that type's codec. */
    public static final Codec<BiomeSource> CODEC = Codec.lazyInitialized(() -> BuiltInRegistries.BIOME_SOURCE.byNameCodec()
            .dispatch("type", BiomeSource::codec, c -> c));
    private Set<Holder<Biome>> possibleBiomes;

    protected BiomeSource() {}

    protected abstract MapCodec<? extends BiomeSource> codec();

    protected abstract Stream<Holder<Biome>> collectPossibleBiomes();

    public Set<Holder<Biome>> possibleBiomes() {
        // Builds the set on first call, unguarded, into a modifiable LinkedHashSet, unlike the
        // game, which memoizes an immutable set, so adding to the result throws there but not
        // here.
        if (possibleBiomes == null) possibleBiomes = collectPossibleBiomes().distinct().collect(Collectors.toCollection(LinkedHashSet::new));
        return possibleBiomes;
    }

    @Override public abstract Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler);

    /** Searches square rings outward from (x, z), every increment blocks up to radius; the nearest match or, unless findClosest, a random one. */
    public Pair<BlockPos, Holder<Biome>> findBiomeHorizontal(int x, int y, int z, int radius, int increment,
            Predicate<Holder<Biome>> allowed, RandomSource random, boolean findClosest, Climate.Sampler sampler) {
        int qx = QuartPos.fromBlock(x), qz = QuartPos.fromBlock(z), qr = QuartPos.fromBlock(radius), qy = QuartPos.fromBlock(y);
        int step = Math.max(1, QuartPos.fromBlock(increment));
        Pair<BlockPos, Holder<Biome>> found = null;
        int seen = 0;
        for (int ring = findClosest ? 0 : qr; ring <= qr; ring += step) {
            for (int dz = -ring; dz <= ring; dz += step) {
                boolean edgeRow = Math.abs(dz) == ring;
                for (int dx = -ring; dx <= ring; dx += step) {
                    if (findClosest && !edgeRow && Math.abs(dx) != ring) continue;
                    Holder<Biome> biome = getNoiseBiome(qx + dx, qy, qz + dz, sampler);
                    if (!allowed.test(biome)) continue;
                    if (found == null || random.nextInt(seen + 1) == 0) {
                        found = Pair.of(new BlockPos(QuartPos.toBlock(qx + dx), y, QuartPos.toBlock(qz + dz)), biome);
                        if (findClosest) return found;
                    }
                    seen++;
                }
            }
        }
        return found;
    }
}
