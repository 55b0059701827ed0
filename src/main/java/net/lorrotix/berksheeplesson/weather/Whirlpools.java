package net.lorrotix.berksheeplesson.weather;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.lorrotix.berksheeplesson.util.ModConfig;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

/**
 * Whirlpools: seeded pools in deep ocean cells, summoned pools and pools
 * held by placed generators, plus the surface shape, swell and calm they
 * produce.
 */
public final class Whirlpools {

    /** World-block edge length of one spot cell. */
    public static final int CELL = 320;

    /** A pool churns and ebbs over this many ticks (~5 minutes). */
    private static final long SPELL = 6000;

    /** Ticks over which a pool swells in and drains away. */
    private static final long RAMP = 600;

    private Whirlpools() {}

    /**
     * A whirlpool.
     *
     * @param x          core x
     * @param z          core z
     * @param radius     core radius in blocks
     * @param strength   0 flat … 1 full strength
     * @param spin       +1 or -1, the turning direction
     * @param gentle     gentle flag
     * @param made       made flag
     */
    public record Whirlpool(double x, double z, float radius, float strength, int spin, boolean gentle, boolean made) {
        public double distance(double px, double pz) {
            return Math.sqrt((px - x) * (px - x) + (pz - z) * (pz - z));
        }
    }

    /** Is this level stirring pools at all? */
    public static boolean on(Level level) {
        return ModConfig.whirlpools() && Wind.active(level);
    }

    /**
     * A summoned whirlpool that lives for a limited span of game time.
     *
     * @param start/end  game ticks bounding the spell; the pool swells
     *                   in over {@value #RAMP} ticks, holds, and drains
     *                   away towards the end
     */
    public record Summoned(double x, double z, float radius, long start, long end, int spin) {

        /**
         * This 200 shadows the outer 600-tick RAMP inside Summoned.
         */
        private static final long RAMP = 200;

        /** Current strength at a game time; 0 before/after the spell. */
        public float strength(double time) {
            if (time < start || time > end) return 0;
            // Worked number: start 1000, end 2000, time 1100 gives min(0.5, 4.5), so 0.5. A spell
            // shorter than 400 ticks never reaches 1; 300 ticks peaks at 0.75.
            return (float) Mth.clamp(Math.min((time - start) / RAMP, (end - time) / RAMP), 0, 1);
        }

        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putDouble("X", x);
            tag.putDouble("Z", z);
            tag.putFloat("Radius", radius);
            tag.putLong("Start", start);
            tag.putLong("End", end);
            tag.putInt("Spin", spin);
            return tag;
        }

        public static Summoned load(CompoundTag tag) {
            // A stored Spin of 0 loads as +1.
            return new Summoned(tag.getDouble("X"), tag.getDouble("Z"),
                    tag.getFloat("Radius"), tag.getLong("Start"), tag.getLong("End"),
                    tag.getInt("Spin") < 0 ? -1 : 1);
        }

        public void encode(FriendlyByteBuf buf) {
            buf.writeDouble(x);
            buf.writeDouble(z);
            buf.writeFloat(radius);
            buf.writeLong(start);
            buf.writeLong(end);
            // Field order must match decode. The low byte of ±1 keeps its sign.
            buf.writeByte(spin);
        }

        public static Summoned decode(FriendlyByteBuf buf) {
            return new Summoned(buf.readDouble(), buf.readDouble(), buf.readFloat(),
                    buf.readLong(), buf.readLong(), buf.readByte() < 0 ? -1 : 1);
        }
    }

    /** Placed whirlpool generators per level. */
    private static final Map<Level, Set<BlockPos>> GENERATORS =
            new WeakHashMap<>();

    public static void addGenerator(Level level, BlockPos pos) {
        synchronized (GENERATORS) {
            // Stored immutable so a mutable position passed in cannot change the set entry later.
            GENERATORS.computeIfAbsent(level, l -> new HashSet<>()).add(pos.immutable());
        }
    }

    public static void removeGenerator(Level level, BlockPos pos) {
        synchronized (GENERATORS) {
            Set<BlockPos> set = GENERATORS.get(level);
            if (set != null) set.remove(pos);
        }
    }

    public static boolean hasGenerators(Level level) {
        if (!ModConfig.weatherEnabled()) return false;
        synchronized (GENERATORS) {
            var set = GENERATORS.get(level);
            return set != null && !set.isEmpty();
        }
    }

    /** Extra distance beyond the caller's reach within which generators are checked. */
    private static final double NEAR_MARGIN = 60;

    /** Deepest water column {@link #reaches} will check. */
    public static final int DEPTH = 48;

    /**
     * Pools that reach (x, z) at time: generator pools, summoned pools
     * while the wind is active, and seeded cell pools when enabled.
     */
    public static List<Whirlpool> near(Level level,
                                       double x, double z, double reach, double time) {
        List<Whirlpool> out = new ArrayList<>(2);
        if (!ModConfig.weatherEnabled()) return out;
        List<BlockPos> made;
        synchronized (GENERATORS) {
            Set<BlockPos> set = GENERATORS.get(level);
            // Snapshot under the lock so block entity lookups run outside it.
            made = set == null ? List.of() : new ArrayList<>(set);
        }
        for (BlockPos p : made) {
            double dx = p.getX() + 0.5 - x, dz = p.getZ() + 0.5 - z;
            if (dx * dx + dz * dz > (reach + NEAR_MARGIN) * (reach + NEAR_MARGIN)) continue;
            if (!level.isLoaded(p) || !(level.getBlockEntity(p) instanceof WhirlpoolGeneratorBlockEntity gen)) continue;
            Whirlpool w = gen.whirlpool();
            // Reach plus 1.6 radii covers the whole drawn shape, which ends at 1.3 * 1.15 = 1.495
            // radii.
            if (w != null && w.distance(x, z) <= reach + w.radius() * 1.6) out.add(w);
        }
        // Summoned pools only while the wind is active.
        if (!Wind.active(level)) return out;
        for (Summoned pool : Storms.summoned(level)) {
            float strength = pool.strength(time);
            if (strength <= 0) continue;
            Whirlpool w = new Whirlpool(pool.x(), pool.z(), pool.radius(),
                    strength, pool.spin(), false, false);
            if (w.distance(x, z) <= reach + w.radius() * 1.6) out.add(w);
        }
        if (!ModConfig.whirlpools()) return out;
        // Widen the cell search with the configured maximum radius so
        // bigger pools in neighboring cells are still found.
        double wide = reach + Math.max(0, ModConfig.whirlpoolMaxRadius() * 1.6 - 40);
        int cx0 = Mth.floor((x - wide) / CELL), cx1 = Mth.floor((x + wide) / CELL);
        int cz0 = Mth.floor((z - wide) / CELL), cz1 = Mth.floor((z + wide) / CELL);
        for (int cx = cx0; cx <= cx1; cx++) {
            for (int cz = cz0; cz <= cz1; cz++) {
                Whirlpool w = in(level, cx, cz, time);
                if (w != null && w.distance(x, z) <= reach + w.radius() * 1.6) out.add(w);
            }
        }
        return out;
    }

    /**
     * The whirlpool active in cell (cx, cz) at time, or null. Spot and
     * strength are hashes of the cell and the time.
     */
    private static Whirlpool in(Level level, int cx, int cz, double time) {
        Whirlpool spot = spot(level, cx, cz);
        if (spot == null) return null;
        float str = strength(cx, cz, time);
        return str > 0 ? new Whirlpool(spot.x(), spot.z(), spot.radius(), str, spot.spin(), false, false) : null;
    }

    /**
     * Where and how wide a cell's pool sits, or null where none forms:
     * placed by a hash of the cell, only in deep ocean biomes, and, where
     * the chunk is loaded, only in open sea.
     */
    public static Whirlpool spot(Level level, int cx, int cz) {
        long h = hash(cx, cz, 0);
        // Bits 2..7 give 0..63 out of 64. With wildWhirlpools 1, values 0..22 pass, so 23 cells in
        // 64 get a spot. At 0 no cell does; at about 2.86 or more every cell does.
        if ((h >>> 2 & 63) / 64.0 >= 0.35 * ModConfig.wildWhirlpools()) return null;
        // Core roams a 120-block square in the middle of the 320 cell.
        double x = cx * (double) CELL + 100 + (h >>> 8 & 0xFFFF) / 65535.0 * 120;
        double z = cz * (double) CELL + 100 + (h >>> 24 & 0xFFFF) / 65535.0 * 120;
        float radius = 9 + (h >>> 40 & 0xFF) / 255f * (ModConfig.whirlpoolMaxRadius() - 9);
        BlockPos at = BlockPos.containing(x, level.getSeaLevel(), z);
        // Clients skip unloaded spots; the open-water checks run only on loaded chunks.
        if (level.isClientSide && !level.isLoaded(at)) return null;
        if (!level.getBiome(at).is(Sea.DEEP)) return null;
        if (level.isLoaded(at)) {
            // The core and four points halfway out must be open sea.
            if (!Sea.open(level, Mth.floor(x), Mth.floor(z))) return null;
            for (int k = 0; k < 4; k++) {
                double a = k * Math.PI / 2;
                if (!Sea.open(level, Mth.floor(x + Math.cos(a) * radius * 0.5),
                        Mth.floor(z + Math.sin(a) * radius * 0.5))) return null;
            }
        }
        // Strength 1 is a placeholder; in() swaps in the time-based strength. Bit 52 picks the
        // spin, apart from the bits used for position and radius.
        return new Whirlpool(x, z, radius, 1, (h >>> 52 & 1) == 0 ? 1 : -1, false, false);
    }

    /**
     * Strength of a cell's pool at time: about one spell in three is quiet,
     * the others ramp in and out over {@link #RAMP} ticks.
     */
    public static float strength(int cx, int cz, double time) {
        long spell = (long) Math.floor(time / SPELL);
        // Spell index plus one keeps spell 0 from reusing the hash(cx, cz, 0) that places the
        // spot. floorMod keeps negative hashes in 0..2, so roughly one spell in three is quiet.
        if (Math.floorMod(hash(cx, cz, spell + 1), 3) == 0) return 0;
        double into = time - spell * SPELL;
        // Worked number: into 300 gives 0.5, into 3000 gives 1, into 5700 gives 0.5.
        return (float) Mth.clamp(Math.min(into / RAMP, (SPELL - into) / RAMP), 0, 1);
    }

    /**
     * 1 where no pool reaches, falling towards 1 - strength at a pool's
     * core; pools count within 1.3 times their radius.
     */
    public static double calm(Level level, double x, double z, double time) {
        double calm = 1;
        for (Whirlpool w : near(level, x, z, 0, time)) {
            double d = w.distance(x, z) / (w.radius() * 1.3);
            // Normalised to 1.3 radii: the core gives 1 - s, halfway out gives 1 - 0.75 s.
            // Overlapping pools take the minimum, not a product.
            if (d < 1) calm = Math.min(calm, 1 - w.strength() * (1 - d * d));
        }
        return calm;
    }

    /**
     * The whirlpool's surface at a column, or null outside it: a raised
     * rim around the core plus spiral arms turning with time.
     *
     * @param w      the pool
     * @param x      column x
     * @param z      column z
     * @param time   game time, turning the arms
     * @return {height, darkness towards the core, 1 on a raised arm else 0}
     */
    public static double[] shape(Whirlpool w, double x, double z, double time) {
        double d = w.distance(x, z);
        double out = d / (w.radius() * 1.15);
        if (out >= 1.3) return null;
        float s = w.strength();
        // rim: rises from 0.15 to 0.85, falls off again by 1.3
        double eddy;
        // Both branches give 1 at out 0.85. Below 0.15 the core stays flat, and at 1.3 the rim is
        // back to 0.
        if (out < 0.85) {
            eddy = smooth((out - 0.15) / 0.7);
        } else {
            eddy = 1 - smooth((out - 0.85) / 0.45);
        }
        double height = 1.25 * s * eddy;
        double angle = Math.atan2(z - w.z(), x - w.x());
        double turn = time * 0.06 * s;
        // three spiral arms, twisted by radius and turning with time
        double arm = Math.sin(3 * (angle - w.spin() * 2.4 / (out + 0.25) - w.spin() * turn));
        // Arms fade in over out 0..1/3 and out over 1.0..1.3.
        double armShare = Mth.clamp((arm - 0.2) / 0.8, 0, 1)
                * Mth.clamp(out * 3, 0, 1) * (1 - smooth((out - 1.0) / 0.3));
        height += 0.6 * s * armShare;
        double dark = out < 1.0 ? Math.pow(1 - out, 1.6) * s : 0;
        // Arm flag is set only where the arm dominates and outside the inner quarter.
        int onArm = armShare > 0.5 && out > 0.25 ? 1 : 0;
        return new double[] {height, dark, onArm};
    }

    /**
     * @param level the level to read
     * @param x     query x
     * @param z     query z
     * @param time  game time, for animation
     * @return the strongest swell over (x, z) at time (0 = none)
     */
    public static double swell(Level level, double x, double z, double time) {
        double most = 0;
        for (Whirlpool w : near(level, x, z, 0, time)) {
            double[] s = shape(w, x, z, time);
            // Overlapping pools take the highest swell, not the sum.
            if (s != null) most = Math.max(most, s[0]);
        }
        return most;
    }

    private static double smooth(double t) {
        t = Mth.clamp(t, 0, 1);
        return t * t * (3 - 2 * t);
    }

    /**
     * True if y is above the top water layer, or if the column from y up to
     * sea level is loaded water no deeper than {@link #DEPTH}.
     */
    public static boolean reaches(Level level, double x, double y, double z) {
        int top = level.getSeaLevel() - 1;
        int from = Mth.floor(y);
        if (from > top) return true;
        // Worked number: sea level 63 gives top 62. y 14 checks 49 blocks; y 13 is already too
        // deep.
        if (top - from > DEPTH) return false;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int by = from; by <= top; by++) {
            at.set(Mth.floor(x), by, Mth.floor(z));
            if (!level.isLoaded(at)) return false;  // unloaded columns don't count
            if (!level.getFluidState(at).is(FluidTags.WATER)) return false;
        }
        return true;
    }

    private static long hash(long a, long b, long c) {
        // Mixes the three inputs, then xor-shifts and multiplies so neighbouring cells get
        // unrelated bits. Callers read separate bit ranges.
        long h = a * 0x9E3779B97F4A7C15L ^ b * 0xC2B2AE3D27D4EB4FL ^ c * 0x165667B19E3779F9L ^ 0x5EA5B1A5L;
        h ^= h >>> 31;
        h *= 0x94D049BB133111EBL;
        h ^= h >>> 29;
        return h;
    }
}
