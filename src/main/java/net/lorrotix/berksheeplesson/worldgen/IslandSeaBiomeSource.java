package net.lorrotix.berksheeplesson.worldgen;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

/**
 * Island sea: sea biomes below a continentalness threshold, land above it. Each connected land
 * mass is one island that takes a single biome, picked deterministically from its id, so no
 * world storage is needed.
 */
public class IslandSeaBiomeSource extends BiomeSource {

    /** A sea biome paired with an island biome; the island may carry a mountain biome. */
    public record SeaIsland(Holder<Biome> sea, Holder<Biome> island, Optional<Holder<Biome>> mountain, boolean mountainOnly) {
        public static final Codec<SeaIsland> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Biome.CODEC.fieldOf("sea").forGetter(SeaIsland::sea),
                Biome.CODEC.fieldOf("island").forGetter(SeaIsland::island),
                Biome.CODEC.optionalFieldOf("mountain").forGetter(SeaIsland::mountain),
                // Only offered to islands that are mountainous.
                Codec.BOOL.optionalFieldOf("mountain_only", false).forGetter(SeaIsland::mountainOnly)
        ).apply(instance, SeaIsland::new));
    }

    /**
     * No fieldOf here: the sea parameter list's own fields sit at the top level of this source's
     * data.
     */
    public static final MapCodec<IslandSeaBiomeSource> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            MultiNoiseBiomeSource.DIRECT_CODEC.forGetter(source -> source.seas),
            MultiNoiseBiomeSourceParameterList.CODEC.fieldOf("islands").forGetter(source -> source.islands),
            // Where sea ends and land begins, on the continentalness noise.
            Codec.floatRange(-2.0F, 2.0F).fieldOf("island_continentalness").forGetter(source -> source.threshold),
            SeaIsland.CODEC.listOf().optionalFieldOf("sea_islands", List.of()).forGetter(source -> source.seaIslands),
            RegistryCodecs.homogeneousList(Registries.BIOME).optionalFieldOf("modded_islands", HolderSet.direct()).forGetter(source -> source.moddedIslands),
            CaveLayer.CODEC.listOf().optionalFieldOf("caves", List.of()).forGetter(source -> source.caves),
            // Sea patches.
            SeaPatches.OpenSea.CODEC.listOf().optionalFieldOf("open_seas", List.of()).forGetter(source -> source.patches.open()),
            Codec.floatRange(0.0F, 1.0F).optionalFieldOf("open_share", 0.3F).forGetter(source -> source.patches.openShare()),
            SeaPatches.Stormy.CODEC.optionalFieldOf("stormy").forGetter(source -> source.patches.stormy())
    ).apply(instance, IslandSeaBiomeSource::new));

    /** Quart positions per cell side (one chunk): the flood-fill unit, and the smallest island. */
    private static final int CELL = 4;
    /** Biggest region the flood-fill will enumerate before treating it as too big for one biome. */
    private static final int MAX_CELLS = 4096;
    /** Drop the whole map when it grows past this, bounding memory. */
    private static final int CACHE_LIMIT = 1_000_000;

    // Cave biomes of the island wheel that are kept under islands.
    private static final List<ResourceKey<Biome>> CAVES = List.of(
            Biomes.LUSH_CAVES, Biomes.DRIPSTONE_CAVES, Biomes.DEEP_DARK);

    private final Climate.ParameterList<Holder<Biome>> seas;
    private final Holder<MultiNoiseBiomeSourceParameterList> islands;
    private final float threshold;
    private final List<SeaIsland> seaIslands;

    /** Modded island biomes from config, only used when MODDED_ISLAND_BIOMES is on. */
    private final HolderSet<Biome> moddedIslands;
    /** Cave layers placed below sea and island biomes. */
    private final List<CaveLayer> caves;

    /** Open seas and stormy zones laid over the sea. */
    private final SeaPatches patches;

    /** Island biome to its mountain, from the same `sea_islands` data as the pool. */
    private final Map<ResourceKey<Biome>, Holder<Biome>> mountainOfIsland = new HashMap<>();

    /** The mountain density function and the `island` lift density function, wired from a live
     * server. Both stay null until wire() finds them. Together they say "mountain here". */
    @Nullable
    private volatile DensityFunction mountains;
    @Nullable
    private volatile DensityFunction lift;

    /** Lift value above which an island counts as risen. */
    private static final double RISEN = 0.6;

    /**
     * Packed cell key to island. Every cell of one mass maps to the same record.
     */
    private final Map<Long, Island> cells = new ConcurrentHashMap<>();
    /** Land-only palette, built lazily from the wheel the first time it's needed.
     * Restricted to biomes with real ground (not ocean/river/beach/cave) so every island reads as
     * walkable land. */
    @Nullable
    private volatile Climate.ParameterList<Holder<Biome>> landOnly;

    /** Config modded islands minus junk, the pool rolled when modded islands are on. */
    @Nullable
    private volatile List<Holder<Biome>> modded;

    public IslandSeaBiomeSource(
            Climate.ParameterList<Holder<Biome>> seas,
            Holder<MultiNoiseBiomeSourceParameterList> islands,
            float threshold,
            List<SeaIsland> seaIslands,
            HolderSet<Biome> moddedIslands,
            List<CaveLayer> caves,
            // The pieces bundled into SeaPatches.
            List<SeaPatches.OpenSea> openSeas,
            float openShare,
            Optional<SeaPatches.Stormy> stormy
    ) {
        this.patches = new SeaPatches(openSeas, openShare, stormy);
        this.seas = seas;
        this.caves = caves;
        this.islands = islands;
        this.threshold = threshold;
        this.seaIslands = seaIslands;
        this.moddedIslands = moddedIslands;
        for (SeaIsland pair : seaIslands) {
            // Only keyed islands get a mountain, since lookups go by key. If an island appears
            // twice, the last mountain listed wins here, while ourIslands keeps the first entry.
            pair.mountain().ifPresent(mountain -> pair.island().unwrapKey().ifPresent(key -> mountainOfIsland.put(key, mountain)));
        }
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return CODEC;
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        Stream<Holder<Biome>> fixed = Stream.concat(
                Stream.concat(seas.values().stream(), islands.value().parameters().values().stream()).map(Pair::getSecond),
                Stream.concat(
                        seaIslands.stream().flatMap(pair -> Stream.concat(Stream.of(pair.island()), pair.mountain().stream())),
                        Stream.concat(caves.stream().map(CaveLayer::cave), patches.biomes())));
        // Modded biomes are reported only if the option is on when this runs.
        return DimensionConfig.get(DimensionConfig.MODDED_ISLAND_BIOMES)
                ? Stream.concat(fixed, moddedList().stream())
                : fixed;
    }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        Climate.TargetPoint point = sampler.sample(quartX, quartY, quartZ);
        // A value equal to the threshold counts as sea, matching the strict > in isLand.
        if (Climate.unquantizeCoord(point.continentalness()) <= threshold) {
            Holder<Biome> sea = seas.findValue(point);
            // A cave layer under the sea wins, then a patch re-skins the water.
            Holder<Biome> cave = CaveLayer.below(caves, sea, point);
            // Only a holder other than sea itself means a cave layer claimed this point. The check
            // is by identity.
            return cave != sea ? cave : patches.apply(sea, quartX, quartZ, sampler);
        }
        Holder<Biome> overworld = islands.value().parameters().findValue(point);
        Island island = islandAt(quartX, quartZ, sampler);
        if (island == null) {
            return overworld;
        }

        Holder<Biome> whole = island.biome(this, sampler);
        // Null here means single-biome islands are off and the roll fell on a land biome.
        if (whole == null) {
            return overworld;
        }
        // Unless the wheel has deep dark here, a cave layer below the island wins.
        if (!overworld.is(Biomes.DEEP_DARK)) {
            Holder<Biome> cave = CaveLayer.below(caves, whole, point);
            if (cave != whole) {
                return cave;
            }
        }
        // Keep the wheel's own cave biomes under the island.
        for (ResourceKey<Biome> cave : CAVES) {
            if (overworld.is(cave)) {
                return overworld;
            }
        }
        return whole;
    }

    private static final class Island {
        final long id;
        final int heartX;
        final int heartZ;
        final boolean small;
        final boolean huge;

        // Racing threads just mean choose() runs twice and finds the same deterministic pick.
        // The whole cache clears now and then, recomputing an island costs less than a lock contended every lookup.
        volatile Holder<Biome> biome;
        /**
         * A separate flag is needed because null is a valid pick (leave it to the wheel). A null
         * biome alone could not tell "not chosen yet" from "chose the wheel".
         */
        volatile boolean chosen;

        Island(long id, int heartX, int heartZ, boolean small, boolean huge) {
            this.id = id;
            this.heartX = heartX;
            this.heartZ = heartZ;
            this.small = small;
            this.huge = huge;
        }

        @Nullable
        Holder<Biome> biome(IslandSeaBiomeSource source, Climate.Sampler sampler) {
            if (huge) {
                return null;
            }
            if (!chosen) {
                // Write biome before the volatile flag, so a thread that sees chosen as true also
                // sees the biome.
                biome = source.choose(this, sampler);
                chosen = true;
            }
            return biome;
        }
    }

    @Nullable
    private Island islandAt(int qx, int qz, Climate.Sampler sampler) {
        int i = Math.floorDiv(qx, CELL);
        int j = Math.floorDiv(qz, CELL);
        long start = key(i, j);
        // The point may read land while its cell centre reads sea, because isLand samples only the
        // centre. Such a cell borrows a neighbour's island.
        if (!isLand(i, j, sampler)) {
            // The cell centre reads as sea: join the island of a neighbouring land cell, if any.
            long found = Long.MIN_VALUE;
            // The first land neighbour in NEIGHBOURS order wins, so a sea cell between two islands
            // always joins the same one.
            for (int[] step : NEIGHBOURS) {
                if (isLand(i + step[0], j + step[1], sampler)) {
                    found = key(i + step[0], j + step[1]);
                    break;
                }
            }
            if (found == Long.MIN_VALUE) {
                // No land around: a small island of this one cell, with its centre as heart.
                return cells.computeIfAbsent(start, id -> new Island(id, i * CELL + 2, j * CELL + 2, true, false));
            }
            start = found;
        }
        Island known = cells.get(start);
        if (known != null) {
            // A huge mass returns null, and the caller falls back to the wheel's biome per column.
            return known.huge ? null : known;
        }
        // Uncached: flood the whole land mass in one shot, later lookups are cache hits.
        Island filled = fill(start, sampler);
        return filled.huge ? null : filled;
    }

    private static final int[][] NEIGHBOURS =
            {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {-1, -1}, {1, -1}, {-1, 1}};

    /**
     * Flood the connected land mass from an uncached cell and cache every cell of it under one
     * shared record, so the next visitor anywhere on the island is a cache hit. Capped
     * at MAX_CELLS, a region past that is marked huge in every cell, so we never walk too far.
     */
    private Island fill(long start, Climate.Sampler sampler) {
        // Clearing is wholesale. Any island can be flooded again later and gets the same id, heart
        // and pick, so the only cost is the extra work.
        if (cells.size() > CACHE_LIMIT) {
            cells.clear();
        }
        Set<Long> seen = new HashSet<>();
        ArrayDeque<Long> queue = new ArrayDeque<>();
        seen.add(start);
        queue.add(start);
        long first = start; // lowest cell key, the island's id
        // Heart = the cell with the highest continentalness, read at the same cell centre the
        // membership test uses. Ties go to the lower cell key, so every visitor picks the same heart.
        long heart = start;
        // Starting below every finite value means the first cell polled always becomes the heart.
        double best = -Double.MAX_VALUE;
        while (!queue.isEmpty()) {
            long cell = queue.poll();
            // An arithmetic shift restores a negative i, and the int cast restores j from the low
            // half.
            int i = (int) (cell >> 32);
            int j = (int) cell;
            double c = continentalness(i, j, sampler);
            // A flood started from different cells visits them in a different order, so ties need
            // a fixed rule for every visitor to land on the same heart.
            if (c > best || (c == best && cell < heart)) {
                best = c;
                heart = cell;
            }
            // The lowest key in the mass is the same whichever cell the flood starts from, so the
            // island's id and its rolls never depend on where it was first looked up.
            first = Math.min(first, cell);

            // Too big: mark every seen cell huge.
            if (seen.size() > MAX_CELLS) {
                // The heart of a huge record is never read, because biome() returns null for it
                // before choose() runs.
                Island huge = new Island(start, 0, 0, false, true);
                for (long each : seen) {
                    // putIfAbsent keeps any record another thread cached first.
                    cells.putIfAbsent(each, huge);
                }
                return huge;
            }
            // Eight-way connectivity: two land cells touching only at a corner belong to one
            // island.
            for (int s = 0; s < 8; s++) {
                int ni = i + NEIGHBOURS[s][0];
                int nj = j + NEIGHBOURS[s][1];
                long next = key(ni, nj);
                if (!seen.contains(next) && isLand(ni, nj, sampler)) {
                    seen.add(next);
                    queue.add(next);
                }
            }
        }
        int hi = (int) (heart >> 32);
        int hj = (int) heart;
        // Heart in quart coordinates at the cell centre: cell i = 3 gives quart 14, which is block
        // 56.
        Island island = new Island(first, hi * CELL + 2, hj * CELL + 2, false, false);
        for (long each : seen) {
            cells.putIfAbsent(each, island);
        }
        // Return what the map holds rather than the local record, so a caller shares the record
        // that later lookups will find. If a clear emptied the map meanwhile, the local record
        // stands in.
        Island cached = cells.get(start);
        return cached != null ? cached : island;
    }

    private boolean isLand(int i, int j, Climate.Sampler sampler) {
        return continentalness(i, j, sampler) > threshold;
    }

    private static double continentalness(int i, int j, Climate.Sampler sampler) {
        // The single-point path reads noise at plain block coords, that's the `<< 2`.
        // The `+ 2` centres the read in the cell instead of letting it hug a corner.
        int bx = ((i * CELL + CELL / 2) << 2);
        int bz = ((j * CELL + CELL / 2) << 2);
        // Read at Y 0, so whether a cell is land never depends on height.
        return sampler.continentalness().compute(new DensityFunction.SinglePointContext(bx, 0, bz));
    }

    private static long key(int i, int j) {
        // Pack i into the high half and j into the low half. Masking j stops a negative j from
        // sign-extending over i: i = 1, j = -1 gives 0x00000001FFFFFFFF.
        return ((long) i << 32) | (j & 0xFFFFFFFFL);
    }

    /** Deterministic biome for one island from its id, or null to leave the wheel's biome. */
    @Nullable
    private Holder<Biome> choose(Island island, Climate.Sampler sampler) {
        // Climate at the heart, for the erosion fallback.
        Climate.TargetPoint heart = sampler.sample(island.heartX, 16, island.heartZ);
        // When off, a land-biome pick returns null and the wheel decides per column.
        boolean single = DimensionConfig.get(DimensionConfig.SINGLE_BIOME_ISLANDS);
        boolean allowModded = DimensionConfig.get(DimensionConfig.MODDED_ISLAND_BIOMES);
        // A configured share of islands take a modded biome.
        if (allowModded && roll(island.id, 2) < DimensionConfig.get(DimensionConfig.MODDED_ISLAND_SHARE)) {
            List<Holder<Biome>> others = moddedList();
            if (!others.isEmpty()) {
                // The product stays below the size because the roll is below 1. The min guards
                // rounding. Example: roll 0.74 with 4 biomes gives index 2.
                return others.get(Math.min(others.size() - 1, (int) (roll(island.id, 3) * others.size())));
            }
        }
        boolean raised = mountainous(island, heart);
        List<Holder<Biome>> land = landBiomes();
        // Our sea islands, mountain-only ones only when raised.
        List<SeaIsland> ours = ourIslands(raised);
        // Even pick over land biomes and our islands.
        int pick = Math.min(land.size() + ours.size() - 1,
                (int) (roll(island.id, 4) * (land.size() + ours.size())));
        if (pick >= land.size()) {
            Holder<Biome> own = ours.get(pick - land.size()).island();
            // Use the island's mountain when it has one and the island is raised, otherwise the base.
            Holder<Biome> mountain = own.unwrapKey().map(mountainOfIsland::get).orElse(null);
            // A mountain replaces the island biome only on raised islands. Otherwise the base
            // island biome stays.
            return mountain != null && raised ? mountain : own;
        }
        return single ? land.get(pick) : null;
    }

    /** Our sea islands, one entry per island biome, sorted; mountain-only entries only when raised. */
    private List<SeaIsland> ourIslands(boolean raised) {
        Map<Holder<Biome>, SeaIsland> distinct = new LinkedHashMap<>();
        for (SeaIsland each : seaIslands) {
            if (each.mountainOnly() && !raised) {
                continue;
            }
            // The first entry per island biome wins, so duplicate config entries don't add weight
            // to the pick.
            distinct.putIfAbsent(each.island(), each);
        }
        List<SeaIsland> list = new ArrayList<>(distinct.values());
        // Sorting by key keeps pick indices stable. Unkeyed biomes sort as "" and come first.
        list.sort(Comparator.comparing(s -> s.island().unwrapKey().map(k -> k.location().toString()).orElse("")));
        return list;
    }

    /** Is the island mountainous? With both density functions wired, read them at the heart: the
     * mountain noise must be above 0.5 and the lift above RISEN. Without them, fall back to plain
     * erosion at the heart. */
    private boolean mountainous(Island island, Climate.TargetPoint heart) {
        // Copy each volatile once, so the null check and the compute use the same functions.
        DensityFunction wired = mountains;
        DensityFunction risen = lift;
        if (wired == null || risen == null) {
            // Fallback used until wire() has bound both functions.
            return Climate.unquantizeCoord(heart.erosion()) < -0.3F;
        }
        // The heart is in quarts. Shifting by 2 gives block coordinates, and the read is taken at
        // Y 0.
        DensityFunction.SinglePointContext at = new DensityFunction.SinglePointContext(
                island.heartX << 2, 0, island.heartZ << 2);
        return wired.compute(at) > 0.5 && risen.compute(at) > RISEN;
    }

    /** The island mountain density function. */
    public static final ResourceKey<DensityFunction> MOUNTAINS = ResourceKey.create(
            Registries.DENSITY_FUNCTION,
            ResourceLocation.fromNamespaceAndPath(
                    "berksheepmod", "new_dimension/island_mountains"));
    /** The `island` density function, what lifts land. */
    public static final ResourceKey<DensityFunction> LIFT = ResourceKey.create(
            Registries.DENSITY_FUNCTION,
            ResourceLocation.fromNamespaceAndPath(
                    "berksheepmod", "new_dimension/island"));

    /** Distinct land biomes of the island wheel, sea and ocean excluded. */
    @Nullable
    private volatile List<Holder<Biome>> landBiomes;

    /**
     * Bind the mountain and lift density functions to this world's noise. The functions arrive
     * with raw noise references, so each needs the live noise it names from this server's random
     * state. Falls back to erosion alone if either function is missing.
     */
    public void wire(ServerLevel level) {
        Optional<Registry<DensityFunction>> registry =
                level.registryAccess().registry(Registries.DENSITY_FUNCTION);
        if (registry.isEmpty()) {
            return;
        }
        DensityFunction raw = registry.get().get(MOUNTAINS);
        DensityFunction rawLift = registry.get().get(LIFT);
        if (raw == null || rawLift == null) {
            return;
        }
        RandomState state = level.getChunkSource().randomState();
        DensityFunction.Visitor wiring = new DensityFunction.Visitor() {
            @Override
            public DensityFunction apply(DensityFunction function) {
                // Only noises are rebound. Every other node passes through unchanged.
                return function;
            }

            @Override
            public DensityFunction.NoiseHolder visitNoise(DensityFunction.NoiseHolder holder) {
                Optional<ResourceKey<NormalNoise.NoiseParameters>> key =
                        holder.noiseData().unwrapKey();
                // A noise without a registry key cannot be looked up, so it is kept as it came.
                return key.isEmpty() ? holder
                        : new DensityFunction.NoiseHolder(
                                holder.noiseData(),
                                state.getOrCreateNoise(key.get()));
            }
        };
        lift = rawLift.mapAll(wiring);
        // mountainous() needs both, so it switches to the density path only once this line runs.
        // Islands already chosen keep their erosion-based pick until the cache clears.
        mountains = raw.mapAll(wiring);
    }

    /**
     * Island biomes from config, minus junk: minecraft and berksheepmod biomes, ocean, river,
     * beach, nether, end. Sorted for a stable index.
     */
    private List<Holder<Biome>> moddedList() {
        // Two threads may build this list at the same time. Both build the same list, so either
        // result is fine.
        List<Holder<Biome>> list = modded;
        if (list == null) {
            list = new ArrayList<>();
            for (Holder<Biome> biome : moddedIslands) {
                // An unkeyed biome counts as "minecraft" and is dropped.
                String space = biome.unwrapKey().map(k -> k.location().getNamespace()).orElse("minecraft");
                if (space.equals("minecraft") || space.equals("berksheepmod")
                        || biome.is(BiomeTags.IS_OCEAN) || biome.is(BiomeTags.IS_RIVER)
                        || biome.is(BiomeTags.IS_BEACH) || biome.is(BiomeTags.IS_NETHER)
                        || biome.is(BiomeTags.IS_END)) {
                    continue;
                }
                list.add(biome);
            }
            list.sort(Comparator.comparing(b -> b.unwrapKey().map(k -> k.location().toString()).orElse("")));
            modded = list;
        }
        return list;
    }

    /**
     * The island wheel minus every non-walkable biome: ocean, river, beach, stony shore, mushroom
     * fields, and the cave biomes. Built once.
     */
    private Climate.ParameterList<Holder<Biome>> landOnly() {
        Climate.ParameterList<Holder<Biome>> list = landOnly;
        if (list == null) {
            List<Pair<Climate.ParameterPoint, Holder<Biome>>> kept = new ArrayList<>();
            for (Pair<Climate.ParameterPoint, Holder<Biome>> entry : islands.value().parameters().values()) {
                Holder<Biome> biome = entry.getSecond();
                if (biome.is(BiomeTags.IS_OCEAN) || biome.is(BiomeTags.IS_RIVER) || biome.is(BiomeTags.IS_BEACH)
                        || biome.is(Biomes.STONY_SHORE) || biome.is(Biomes.MUSHROOM_FIELDS)
                        || CAVES.stream().anyMatch(biome::is)) {
                    continue;
                }
                kept.add(entry);
            }
            list = new Climate.ParameterList<>(kept);
            landOnly = list;
        }
        return list;
    }

    /** The distinct land-only biomes, sorted, for even random picks ungated by the wheel. */
    private List<Holder<Biome>> landBiomes() {
        List<Holder<Biome>> list = landBiomes;
        if (list == null) {
            // A biome listed at many parameter points is kept once here, so every land biome has
            // equal weight.
            Set<Holder<Biome>> distinct = new LinkedHashSet<>();
            for (Pair<Climate.ParameterPoint, Holder<Biome>> entry : landOnly().values()) {
                distinct.add(entry.getSecond());
            }
            list = new ArrayList<>(distinct);
            list.sort(Comparator.comparing(b -> b.unwrapKey().map(k -> k.location().toString()).orElse("")));
            landBiomes = list;
        }
        return list;
    }

    /**
     * Is this chunk the heart of a non-small island, and does the island's roll for this salt
     * fall under the chance? Drawn from the same island data as the biome pick. Only land chunks
     * qualify.
     */
    public boolean isIslandHeart(int chunkX, int chunkZ, Climate.Sampler sampler, float chance, int salt) {
        int qx = chunkX * CELL + CELL / 2;
        int qz = chunkZ * CELL + CELL / 2;
        // The chunk is the cell, so this is the same centre test the flood uses.
        if (!isLand(chunkX, chunkZ, sampler)) {
            return false;
        }
        Island island = islandAt(qx, qz, sampler);
        return island != null && !island.small
                && island.heartX == qx && island.heartZ == qz
                && roll(island.id, 1000 + salt) < chance;
    }

    /** One deterministic roll per island id and salt, in [0, 1). */
    private static double roll(long id, int salt) {
        // Mix the id and salt into 64 bits. The same pair always gives the same roll, so every
        // pick replays without stored state, and different salts give separate rolls for one
        // island.
        long h = id * 0x9E3779B97F4A7C15L + salt * 0xD6E8FEB86659FD93L;
        h = (h ^ (h >>> 33)) * 0xFF51AFD7ED558CCDL;
        h = (h ^ (h >>> 33)) * 0xC4CEB9FE1A85EC35L;
        h ^= h >>> 33;
        // Keep the top 53 bits and scale by 2^-53, giving a value from 0 up to (2^53 - 1) / 2^53,
        // which is always below 1.
        return (h >>> 11) * 0x1.0p-53;
    }

    /** The heart a column grew its biome from, by the same flood the biome sees, or null at sea. */
    @Nullable
    public BlockPos heartOf(int blockX, int blockZ, Climate.Sampler sampler) {
        int qx = blockX >> 2;
        int qz = blockZ >> 2;
        Climate.TargetPoint point = sampler.sample(qx, 16, qz);
        // Same sea test as getNoiseBiome, so sea columns have no heart.
        if (Climate.unquantizeCoord(point.continentalness()) <= threshold) {
            return null;
        }
        Island island = islandAt(qx, qz, sampler);
        return island == null ? null : new BlockPos(island.heartX << 2, 0, island.heartZ << 2);
    }

    /** Debug line: the climate here and the sea patch or island heart this position belongs to. */
    public void addDebugInfo(List<String> lines, BlockPos pos, Climate.Sampler sampler) {
        int qx = pos.getX() >> 2;
        int qz = pos.getZ() >> 2;
        Climate.TargetPoint point = sampler.sample(qx, pos.getY() >> 2, qz);
        float c = Climate.unquantizeCoord(point.continentalness());
        // Continentalness above the threshold is land by definition.
        String where = "sea";
        if (c <= threshold) {
            Holder<Biome> sea = seas.findValue(point);
            Holder<Biome> laid = patches.apply(sea, qx, qz, sampler);
            if (laid != sea) {
                where = "sea (" + laid.unwrapKey().map(k -> k.location().getPath()).orElse("?") + " patch)";
            }
        }
        if (c > threshold) {
            // A null island means the mass passed MAX_CELLS and the wheel decides per column.
            Island island = islandAt(qx, qz, sampler);
            where = island == null
                    ? "island (too big: split)"
                    : String.format(Locale.ROOT, "island %d,%d",
                        island.heartX << 2, island.heartZ << 2);
        }
        lines.add(String.format(Locale.ROOT,
                "Island sea: C %.3f E %.3f T %.3f H %.3f -> %s",
                c, Climate.unquantizeCoord(point.erosion()),
                Climate.unquantizeCoord(point.temperature()),
                Climate.unquantizeCoord(point.humidity()), where));
    }

}
