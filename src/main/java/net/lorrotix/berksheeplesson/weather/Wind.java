package net.lorrotix.berksheeplesson.weather;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.lorrotix.berksheeplesson.util.ModConfig;
import net.lorrotix.berksheeplesson.worldgen.showcase.ShowcaseChunkGenerator;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;
import net.minecraft.world.phys.Vec3;

/**
 * The wind field.
 *
 * <p>Each chunk gets a base wind blended from the biomes around it: a slowly
 * turning prevailing direction, leaned per biome, with a strength taken from
 * the biome's wind tag. The base is interpolated bilinearly between chunk
 * centres so the field is continuous. Living wind and storm cells are laid
 * over it.
 *
 * <p>The wind is zero unless {@link ModConfig#weatherEnabled()} is set and
 * the level is one where weather is active.
 */
public final class Wind {

    private Wind() {}

    private static TagKey<Biome> tag(String path) {
        return TagKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("berksheepmod", path));
    }

    public static final TagKey<Biome> STILL = tag("wind/still");
    public static final TagKey<Biome> SHELTERED = tag("wind/sheltered");
    public static final TagKey<Biome> BREEZY = tag("wind/breezy");
    public static final TagKey<Biome> WINDY = tag("wind/windy");
    public static final TagKey<Biome> GALE = tag("wind/gale");

    /** strength of a biome with no wind tag */
    private static final float DEFAULT_STRENGTH = 0.3f;

    /** blocks between the biome samples taken around a chunk's centre */
    private static final int BLEND = 24;
    /** a chunk's base vector is reused this long before it is re-blended */
    private static final int REFRESH = 200;
    /** time scale, in ticks, of the prevailing wind's drift */
    private static final double PREVAILING_PERIOD = 36000.0;

    private static final SimplexNoise PREVAILING = new SimplexNoise(new LegacyRandomSource(25406675543L));
    private static final SimplexNoise GUSTS = new SimplexNoise(new LegacyRandomSource(1616338669L));

    /** push applied per unit of felt wind */
    public static final double AIR_PUSH = 0.012;

    public static final double KNOTS_PER_UNIT = 15.0;
    private static final double EVERYDAY_MAX = 1.0;
    private static final double LIVING_MAX = 2.0;
    private static final double MAX_UNITS = 5.333333333333333;
    private static final double PUSH_KNEE = 2.6;

    /** {base x, base z, sea fraction} of a chunk, with when it was blended and whether unloaded biomes were sampled */
    private record Blend(float vx, float vz, float sea, long at, boolean guessed) {
    }

    private static final Map<Level, Long2ObjectOpenHashMap<Blend>> CACHE = new WeakHashMap<>();

    /** wind blows in configured weather dimensions, in dimensions with overworld storms, and in showcase worlds */
    public static boolean active(Level level) {
        if (!ModConfig.weatherEnabled()) return false;
        // On the client the answer comes from the storm state it has.
        if (level.isClientSide) return Storms.activeOnClient();
        return ModConfig.weatherDimensions().contains(level.dimension().location().toString())
                || overworldStorms(level)
                || level instanceof ServerLevel server
                        && server.getChunkSource().getGenerator() instanceof ShowcaseChunkGenerator;
    }

    private static boolean overworldStorms(Level level) {
        return ModConfig.overworldStorms()
                && ModConfig.overworldStormDimensions().contains(level.dimension().location().toString());
    }

    /** whether storms cross land: where overworld storms are on for this dimension, or by config */
    public static boolean landStorms(Level level) {
        if (level.isClientSide) return Storms.landOnClient();
        return overworldStorms(level) || ModConfig.landStorms();
    }

    /**
     * How much of a storm reaches here: 1 where storms cross land, otherwise
     * a smooth step over the share of sea around the point.
     */
    public static double stormReach(Level level, double x, double z) {
        if (landStorms(level)) {
            return 1.0;
        }
        double sea = base(level, x, z)[2];
        // The fraction eases from 0 at a sea share of 0.25 to 1 at 0.85. A share of 0.55 gives
        // t=0.5 and a reach of 0.5.
        double t = Mth.clamp((sea - 0.25) / 0.6, 0.0, 1.0);
        return t * t * (3.0 - 2.0 * t);
    }

    /**
     * True when a block lies below the top of its column and that top is not leaves.
     * Tree cover does not count as shelter.
     */
    public static boolean sheltered(Level level, BlockPos pos) {
        if (!level.isLoaded(pos)) return false;
        int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
        if (pos.getY() >= top) return false;
        // A column topped by leaves does not count as shelter.
        return !level.getBlockState(new BlockPos(pos.getX(), top - 1, pos.getZ()))
                .is(BlockTags.LEAVES);
    }

    public static Vec3 at(Level level, double x, double y, double z) {
        return at(level, x, y, z, level.getGameTime());
    }

    public static Vec3 at(Level level, double x, double y, double z, double time) {
        if (!active(level)) return Vec3.ZERO;
        double[] living = LivingWind.at(level, x, z);
        double vx, vz;
        if (living != null) {
            vx = living[0];
            vz = living[1];
        } else {
            float[] base = base(level, x, z);
            vx = base[0];
            vz = base[1];
        }

        // gustiness breathes its own quiet field over the base: turbulence,
        // never direction
        double gust = GUSTS.getValue(x / 90.0, z / 90.0, time / 400.0);
        // A gust value between -1 and 1 gives a scale between 0.4 and 1.2.
        double scale = 0.8 + 0.4 * gust;

        // stronger with height above sea level, weaker below it
        int sea = level.getSeaLevel();
        // 48 blocks above sea gives 1.5. The clamp holds at 0.5 from 48 below and at 1.8 from
        // about 77 above.
        scale *= Mth.clamp(1.0 + (y - sea) / 96.0, 0.5, 1.8);

        BlockPos column = BlockPos.containing(x, y, z);
        if (level.isLoaded(column)) {
            int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, column.getX(), column.getZ());
            // Within two blocks below the top of the column still counts as open air.
            if (y < top - 2) {
                // under a roof the wind is gone; under leaves it is only damped
                boolean leaves = level.getBlockState(new BlockPos(column.getX(), top - 1, column.getZ()))
                        .is(BlockTags.LEAVES);
                if (!leaves) return Vec3.ZERO;
                scale *= 0.15;
            }
        }
        vx *= scale;
        vz *= scale;
        double everyday = Math.sqrt(vx * vx + vz * vz);
        // Caps the wind before storms are added: 1 unit (15 knots) for base wind, 2 units (30
        // knots) for living wind.
        double most = living != null ? LIVING_MAX : EVERYDAY_MAX;
        if (everyday > most) {
            vx *= most / everyday;
            vz *= most / everyday;
        }

        // storm cells take over the wind in proportion to their reach, which is
        // damped over land unless land storms are on
        List<StormCell> cells = Storms.cells(level);
        // Computed once for all cells, and skipped when there are none because it samples the base
        // field.
        double overLand = cells.isEmpty() ? 1.0 : stormReach(level, x, z);
        for (StormCell cell : cells) {
            // reach is the blend weight. At 1 the wind so far is replaced entirely by the cell's
            // swirl.
            float reach = (float) (cell.reach(x, z, time) * overLand * ceiling(cell.knots(), y - sea));
            if (reach <= 0.0f) continue;
            long now = (long) time;
            double dx = x - cell.centreX(now);
            double dz = z - cell.centreZ(now);
            // Floored at 1 so the direction terms never divide by zero at the exact centre.
            double d = Math.max(1.0, Math.sqrt(dx * dx + dz * dz));
            // the swirl fades toward the eye
            double round = Math.min(1.0, d / (cell.radius() * 0.33));
            double speed = Math.sqrt(cell.vx() * cell.vx() + cell.vz() * cell.vz());
            // circle blown toward the storm's heading; an idle cell still swirls
            double sx = round * (-dz / d) + (speed > 0.0 ? 0.6 * cell.vx() / speed : 0.0);
            double sz = round * (dx / d) + (speed > 0.0 ? 0.6 * cell.vz() / speed : 0.0);
            double sl = Math.sqrt(sx * sx + sz * sz);
            // At the centre of an idle cell both parts are zero, so +x is used to keep the
            // normalisation finite.
            if (sl < 1.0e-6) {
                sx = 1.0;
                sz = 0.0;
                sl = 1.0;
            }
            // Maps gust onto 0..1, for a 0.9..1.1 factor. 60 knots at reach 1 and gust 0 gives 4
            // units.
            double units = (cell.knots() / KNOTS_PER_UNIT) * reach * (0.9 + 0.2 * (gust * 0.5 + 0.5));
            vx = vx * (1.0f - reach) + (sx / sl) * units;
            vz = vz * (1.0f - reach) + (sz / sl) * units;
        }
        double length = Math.sqrt(vx * vx + vz * vz);
        // 5.333 units times 15 knots per unit caps all wind at 80 knots.
        if (length > MAX_UNITS) {
            vx *= MAX_UNITS / length;
            vz *= MAX_UNITS / length;
        }
        return new Vec3(vx, 0.0, vz);
    }

    /**
     * How much of a cell reaches this height above sea level; stronger
     * storms reach higher.
     */
    public static double ceiling(double knots, double above) {
        // Cells up to 6 knots top out 60 blocks above sea; 70 knots gives 60+64*70/64 = 130. Reach
        // fades to zero over the last 40 blocks below the top, so with 6 knots at 30 above it is
        // 0.75.
        double top = 60.0 + Math.max(0.0, knots - 6.0) * 70.0 / 64.0;
        return Mth.clamp((top - above) / 40.0, 0.0, 1.0);
    }

    public enum MountSize {
        MINUSCULE(0.9, 0.35, 0.3),
        SMALL(1.8, 0.22, 0.22),
        MEDIUM(3.0, 0.12, 0.14),
        LARGE(5.0, 0.05, 0.06),
        GARGANTUAN(Double.MAX_VALUE, 0.0, 0.0);

        public final double under;
        public final double share;
        public final double drift;

        MountSize(double under, double share, double drift) {
            this.under = under;
            this.share = share;
            this.drift = drift;
        }

        /**
         * Returns the first size whose bound exceeds the width. Widths of 5 or more, and NaN, fall
         * to GARGANTUAN, which is never pushed.
         */
        public static MountSize of(double width) {
            for (MountSize s : values()) {
                if (width < s.under) return s;
            }
            return GARGANTUAN;
        }
    }

    public static Vec3 mountPush(Level level, Vec3 at, double width, Vec3 motion) {
        double strength = ModConfig.windStrength();
        MountSize size = MountSize.of(width);
        if (strength <= 0.0 || size.share <= 0.0) return Vec3.ZERO;
        Vec3 wind = felt(at(level, at.x, at.y, at.z));
        double length = wind.length();
        if (length < 1.0e-6) return Vec3.ZERO;
        Vec3 along = wind.scale(1.0 / length);
        // contribution-based: what the wind adds, capped by what it still could add
        double carried = motion.x * along.x + motion.z * along.z;
        // The limit grows with wind up to a length of 3, less the speed already carried downwind.
        // MEDIUM at length 1.5 allows 0.14*0.5 = 0.07. A mount already moving faster downwind gets
        // nothing.
        double room = size.drift * Math.min(1.0, length / 3.0) - carried;
        if (room <= 0.0) return Vec3.ZERO;
        double push = Math.min(room, AIR_PUSH * length * size.share * strength);
        return along.scale(push);
    }

    /** the wind without gusts, height or storms: living wind if there is any, else the base field */
    public static Vec3 settled(Level level, double x, double z) {
        if (!active(level)) return Vec3.ZERO;
        double[] living = LivingWind.at(level, x, z);
        if (living != null) return new Vec3(living[0], 0.0, living[1]);
        float[] base = base(level, x, z);
        return new Vec3(base[0], 0.0, base[1]);
    }

    public static double sizeFactor(double width, double height) {
        double volume = width * width * height;
        // Volume 0 gives 1 and volume 1 gives 0.5, falling toward zero for larger bodies.
        return 1.0 / (1.0 + Math.pow(volume, 0.7));
    }

    public static Vec3 push(Level level, Vec3 at, double width, double height) {
        double strength = ModConfig.windStrength();
        if (strength <= 0.0) return Vec3.ZERO;
        Vec3 felt = felt(at(level, at.x, at.y, at.z));
        return felt.scale(AIR_PUSH * sizeFactor(width, height) * strength);
    }

    /** sub-knee wind passes; past it pressure grows at 0.4 of the rate */
    public static Vec3 felt(Vec3 wind) {
        double length = wind.length();
        if (length <= PUSH_KNEE) return wind;
        // A length of 4 comes out as 2.6 + 1.4*0.4 = 3.16.
        return wind.scale((PUSH_KNEE + (length - PUSH_KNEE) * 0.4) / length);
    }

    private static float[] base(Level level, double x, double z) {
        // Chunk centres sit at 16c+8, so the grid is shifted by 8. x=24 gives gx=1.0, exactly
        // chunk 1's centre; x=16 gives gx=0.5, halfway between chunks 0 and 1.
        double gx = (x - 8.0) / 16.0;
        double gz = (z - 8.0) / 16.0;
        int cx = Mth.floor(gx);
        int cz = Mth.floor(gz);
        double fx = gx - cx;
        double fz = gz - cz;

        float[] c00 = chunk(level, cx, cz);
        float[] c10 = chunk(level, cx + 1, cz);
        float[] c01 = chunk(level, cx, cz + 1);
        float[] c11 = chunk(level, cx + 1, cz + 1);
        float vx = (float) Mth.lerp(fz, Mth.lerp(fx, c00[0], c10[0]), Mth.lerp(fx, c01[0], c11[0]));
        float vz = (float) Mth.lerp(fz, Mth.lerp(fx, c00[1], c10[1]), Mth.lerp(fx, c01[1], c11[1]));
        float sea = (float) Mth.lerp(fz, Mth.lerp(fx, c00[2], c10[2]), Mth.lerp(fx, c01[2], c11[2]));
        return new float[]{vx, vz, sea};
    }

    private static float[] chunk(Level level, int cx, int cz) {
        Long2ObjectOpenHashMap<Blend> cache;
        // Only the lookup of the per-level map is synchronized. WeakHashMap lets a level's map go
        // once the level is no longer referenced.
        synchronized (CACHE) {
            cache = CACHE.computeIfAbsent(level, l -> new Long2ObjectOpenHashMap<>());
        }
        // Packs cx into the high 32 bits and cz into the low 32. Masking cz stops a negative cz
        // from sign-extending over cx; for example cx=1, cz=-1 gives 0x00000001_FFFFFFFF.
        long key = ((long) cx << 32) ^ ((long) cz & 0xFFFFFFFFL);
        long now = level.getGameTime();
        Blend hit = cache.get(key);
        // a blend that sampled unloaded biomes is only reused within the same
        // tick instead of for the full REFRESH interval
        if (hit != null && Math.abs(now - hit.at()) < REFRESH && (!hit.guessed() || now == hit.at())) {
            return new float[]{hit.vx(), hit.vz(), hit.sea()};
        }
        // Past 8192 entries the whole map is dropped rather than trimmed, and later chunks are
        // re-blended on demand.
        if (cache.size() > 8192) {
            cache.clear();
        }

        double prevailing = prevailing(now);
        double sx = 0.0;
        double sz = 0.0;
        int samples = 0;
        int seas = 0;
        boolean guessed = false;
        // Nine samples on a 3x3 grid, 24 blocks apart around the centre, reach into neighbouring
        // chunks. samples is always 9, so the averages never divide by zero.
        int mx = cx * 16 + 8;
        int mz = cz * 16 + 8;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                int px = mx + dx * BLEND;
                int pz = mz + dz * BLEND;
                // On the client, a sample outside loaded chunks marks the blend as guessed so it
                // is redone the next tick.
                if (level.isClientSide && !level.isLoaded(new BlockPos(px, level.getSeaLevel(), pz))) {
                    guessed = true;
                }
                var biome = biomeAt(level, px, pz);
                if (isSea(biome)) {
                    seas++;
                }
                float strength = strengthOf(biome);
                double angle = prevailing + leanOf(biome);
                sx += strength * Math.cos(angle);
                sz += strength * Math.sin(angle);
                samples++;
            }
        }
        // The sea fraction comes in ninths; three ocean samples give 0.333.
        Blend out = new Blend((float) (sx / samples), (float) (sz / samples), (float) seas / samples, now, guessed);
        cache.put(key, out);
        return new float[]{out.vx(), out.vz(), out.sea()};
    }

    /** in the storm sea tag or vanilla's ocean tag */
    public static boolean isSea(Holder<Biome> biome) {
        return biome.is(Storms.SEAS) || biome.is(BiomeTags.IS_OCEAN);
    }

    /** biome at (x,z), probed at sea level or at the top of the column when it is loaded */
    private static Holder<Biome> biomeAt(Level level, int x, int z) {
        int y = level.getSeaLevel();
        BlockPos probe = new BlockPos(x, y, z);
        // The probe goes up to the column top when loaded and never drops below sea level.
        if (level.isLoaded(probe)) y = Math.max(y, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z));
        return level.getBiome(new BlockPos(x, y, z));
    }

    private static double prevailing(long time) {
        // One shared noise line sampled at time/36000, so every chunk sees the same slowly
        // drifting direction at a given tick.
        return 2.0 * Math.PI * PREVAILING.getValue(time / PREVAILING_PERIOD, 0.5, 0.25) * 1.5;
    }

    public static float strengthOf(Holder<Biome> biome) {
        if (biome.is(STILL)) {
            return 0.0f;
        }
        if (biome.is(GALE)) {
            return 0.85f;
        }
        if (biome.is(WINDY)) {
            return 0.6f;
        }
        if (biome.is(SHELTERED)) {
            return 0.15f;
        }
        if (biome.is(BREEZY)) {
            return 0.4f;
        }
        return DEFAULT_STRENGTH;
    }

    private static double leanOf(Holder<Biome> biome) {
        String name = biome.unwrapKey().map(ResourceKey::location).map(ResourceLocation::toString).orElse("");
        int hash = name.hashCode() * -1640531535;
        // The unsigned shift keeps the remainder non-negative, so the lean is a whole number of
        // degrees from -60 to 60. It is fixed per biome id across runs, since String.hashCode is
        // specified.
        int steps = ((hash >>> 8) % 121) - 60;
        return Math.toRadians(steps);
    }

    public static double knots(Vec3 wind) {
        return wind.length() * KNOTS_PER_UNIT;
    }

    public static final String[] NAMES = {
            "calm", "squall", "gale", "storm", "tempest", "hurricane"
    };

    public static int levelOfKnots(double knots) {
        // Knots are rounded before banding: 5.4 is calm and 5.6 is a squall.
        int k = (int) Math.round(knots);
        if (k <= 5) return 0;
        if (k <= 15) return 1;
        if (k <= 27) return 2;
        if (k <= 40) return 3;
        if (k <= 55) return 4;
        return 5;
    }

    /** the name of the wind's strength band: calm, squall, gale, storm, tempest, hurricane */
    public static String nameOf(Vec3 wind) {
        return NAMES[levelOfKnots(knots(wind))];
    }

    public static int levelOf(Vec3 wind) {
        return levelOfKnots(knots(wind));
    }

    /**
     * Drops this level's blended chunks and its living wind.
     */
    public static void forget(Level level) {
        synchronized (CACHE) {
            CACHE.remove(level);
        }
        LivingWind.forget(level);
    }
}
