package net.lorrotix.berksheeplesson.weather;

import net.lorrotix.berksheeplesson.util.ModConfig;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.Mth;

/** A storm cell gathered by {@link Storms}: a ragged disc of the given radius
 * drifting at a constant velocity from its start point.
 *
 * <p>A cell builds to full strength over the first part of its life, holds
 * there, and fades to nothing over the last part. */
public record StormCell(
        int id,
        double x, double z,
        double vx, double vz,
        float radius,
        long start, int life,
        float power,
        float knots) {


    /** The least wind, in knots, at which a cell raises rogue waves. */
    public static final float ROGUE_KNOTS = 28.0F;
    /**
     * Speed at which a rogue crest runs across its cell. It also sets how long each rogue period
     * lasts.
     */
    public static final double ROGUE_SPEED = 0.5; // blocks per tick


    /** The strength a wind of this speed carries: gales run deeper. */
    public static float powerFor(float knots) {
        // Full strength at 45 knots or more, never below 0.35 (under 15.75 knots). For example, 28
        // knots gives 0.62.
        return Mth.clamp(knots / 45.0F, 0.35F, 1.0F);
    }


    /** The fraction of a cell's life spent building to, and leaving, full
     * strength. */
    private static final float RAMP = 0.2F;


    /**
     * Moves linearly from (x, z) at tick start. Before start it extrapolates backwards.
     */
    public double centreX(long time) { return x + vx * (time - start); }
    public double centreZ(long time) { return z + vz * (time - start); }

    /**
     * True from start + life onwards, where the ramp has already fallen to zero.
     */
    public boolean over(long time) { return time >= start + life; }


    /** The storm's overall strength at a time. */
    public float strength(double time) {
        return power * ramp(time);
    }

    /** The build-up and fade factor over the cell's life, 0 to 1. */
    private float ramp(double time) {
        // Age is the fraction of life elapsed. The factor is zero outside (0, 1), rises to 1 by
        // age 0.2 and falls from age 0.8. For example, age 0.1 or 0.9 gives 0.5.
        double age = (time - start) / life;
        if (age <= 0.0 || age >= 1.0) return 0.0F;
        return (float) Mth.clamp(
                Math.min(age / RAMP, (1.0 - age) / RAMP), 0.0, 1.0);
    }

    /** The strength this storm carries at a point. */
    public float strengthAt(double px, double pz, double time) {
        return power * reach(px, pz, time);
    }

    /** How much of a cell's reach covers this point: full within 0.6 of its
     * shaped radius, fading smoothly to nothing at 1.4 of it. The boundary is
     * ragged, not an arc, following {@link #shape(double)}. */
    public float reach(double px, double pz, double time) {
        float ramp = ramp(time);
        if (ramp <= 0.0F) return 0.0F;
        // The centre is taken at the whole tick, while the ramp above uses the fractional time.
        long t = (long) time;
        double dx = px - centreX(t);
        double dz = pz - centreZ(t);
        // Distance in units of the shaped radius along this bearing, so 1.0 lies on the outline.
        double d = Math.sqrt(dx * dx + dz * dz)
                / (radius * shape(Math.atan2(dz, dx)));
        if (d >= 1.4) return 0.0F;
        if (d <= 0.6) return ramp;
        // Smoothstep from 1 at d = 0.6 to 0 at d = 1.4. For example, d = 1.0 gives f = 0.5 and a
        // weight of 0.5.
        double f = 1.0 - (d - 0.6) / 0.8;
        return ramp * (float) (f * f * (3.0 - 2.0 * f));
    }

    /** The ragged outline of the storm: a stretched oval with slow lobes
     * that varies with the bearing from the centre. The shape is the cell's
     * own -- derived from its id, so it crosses a saved world unchanged and
     * every player sees the same storm. */
    public double shape(double angle) {
        // Depends on the id alone, so every side derives the same outline. The bit fields below do
        // not overlap.
        long h = id * 0x9E3779B97F4A7C15L;
        h ^= h >>> 31;
        // An ellipse repeats every half turn, so an axis in [0, π) covers every orientation.
        double axis = (h & 0xFFFFL) / 65536.0 * Math.PI;
        // Stretch 1.0 to 1.6, lobes 2 to 5, depth 0.08 to 0.22, phase 0 to 2π.
        double stretch = 1.0 + ((h >>> 16) & 0xFFL) / 255.0 * 0.6;
        int lobes = 2 + (int) ((h >>> 24) & 3);
        double depth = 0.08 + ((h >>> 26) & 0xFFL) / 255.0 * 0.14;
        double phase = ((h >>> 34) & 0xFFFFL) / 65536.0 * Math.PI * 2.0;
        // The ellipse's radius along this bearing.
        double a = angle - axis;
        // Semi-axes are √stretch along the axis and 1/√stretch across it. Their product is 1, so
        // the oval keeps the area of the unit disc.
        double along = Math.cos(a) / Math.sqrt(stretch);
        double side = Math.sin(a) * Math.sqrt(stretch);
        double oval = 1.0 / Math.sqrt(along * along + side * side);
        // The lobes follow the absolute bearing, not the axis, and scale the oval by 1 ± depth.
        return oval * (1.0 + depth * Math.sin(lobes * angle + phase));
    }


    /** A rogue wave: one long crest running across the cell in the
     * direction it travels. */
    public record Rogue(long key, double cx, double cz, double dirX, double dirZ,
                        double along, double halfWidth, double height) {

        /** Distance ahead of the crest line, blocks. */
        public double ahead(double px, double pz) {
            // Assumes (dirX, dirZ) is a unit vector. The value is positive ahead of the crest.
            return (px - cx) * dirX + (pz - cz) * dirZ - along;
        }

        /** Distance across the wave. */
        public double across(double px, double pz) {
            // Signed distance along the left-hand normal (-dirZ, dirX).
            return (px - cx) * -dirZ + (pz - cz) * dirX;
        }

        /** The wave's weight at a point: 0 off it, full in its middle. */
        public double at(double px, double pz) {
            double a = ahead(px, pz);
            double side = Math.abs(across(px, pz));
            // A steep face over 3 blocks ahead and a long back slope over 10 blocks behind,
            // peaking at 1 on the crest line.
            if (side > halfWidth || a > 3.0 || a < -10.0) return 0.0;
            double shape = a >= 0.0 ? 1.0 - a / 3.0 : 1.0 + a / 10.0;
            // The weight tapers to zero over the last 12 blocks of each end.
            double ends = Mth.clamp((halfWidth - side) / 12.0, 0.0, 1.0);
            return shape * ends;
        }

        /** Whether a point lies on the breaking crest, away from its ends. */
        public boolean breaking(double px, double pz) {
            double a = ahead(px, pz);
            // A band 3 blocks deep that leaves out 4 blocks at each end.
            return a > -1.5 && a < 1.5 && Math.abs(across(px, pz)) < halfWidth - 4.0;
        }
    }

    /** The rogue wave this cell raises at a time, if one is coming. Rogues
     * come only from strong cells near full strength and answer a single
     * hash per period, so whether one comes and where it stands is known to
     * the server and every client without any saved state. */
    public Rogue rogue(double time) {
        // A ramp of at least 0.6 means an age between 0.12 and 0.88.
        if (knots < ROGUE_KNOTS || ramp(time) < 0.6F) return null;
        double span = radius * 2.8;
        // One period is the crest's run from -1.4r to +1.4r plus a 200-tick lull, and never less
        // than 900. For example, radius 200 gives 1120 + 200 = 1320 ticks.
        long period = Math.max(900L, (long) (span / ROGUE_SPEED) + 200L);
        // Staggers cells so their periods do not run in step. The value lies in [0, period).
        long offset = Math.floorMod(id * 397L, period);
        double since = time - start - offset;
        if (since < 0.0) return null;
        long k = (long) (since / period);
        // Mixes id and period index, so each period rolls independently yet identically on server
        // and clients.
        long hash = (id * 0x9E3779B97F4A7C15L) ^ (k * 0xC2B2AE3D27D4EB4FL);
        hash ^= hash >>> 29;
        // The configured rogue-wave setting scales the chance of a wave in
        // each period.
        double rogues = ModConfig.rogueWaves();
        // A wave comes with chance 0.75 × setting. At exactly 1 the low two bits give the same
        // three in four. A setting of 0 never raises one, and 4/3 or more always does.
        if (rogues == 1.0 ? (hash & 3L) == 0L
                : ((hash >>> 8) & 0xFFFFL) / 65536.0 >= 0.75 * rogues) return null;
        // Starts 1.4 radii behind the centre and advances 0.5 blocks per tick. Once past +1.4
        // radii, the rest of the period is calm.
        double along = -radius * 1.4 + (since - k * period) * ROGUE_SPEED;
        if (along > radius * 1.4) return null;
        double speed = Math.sqrt(vx * vx + vz * vz);
        // A still cell sends its wave along +x.
        double dx = speed > 1.0e-6 ? vx / speed : 1.0;
        double dz = speed > 1.0e-6 ? vz / speed : 0.0;
        long now = (long) time;
        // Crest height, three to four blocks, rising with the wind.
        double height = Mth.clamp(3.0 + (knots - ROGUE_KNOTS) / 27.0, 3.0, 4.0);
        // The key is unique per cell and period while k stays below 100000.
        return new Rogue(id * 100000L + k, centreX(now), centreZ(now), dx, dz,
                along, radius * 0.9, height);
    }


    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Id", id);
        tag.putDouble("X", x);
        tag.putDouble("Z", z);
        tag.putDouble("VX", vx);
        tag.putDouble("VZ", vz);
        tag.putFloat("Radius", radius);
        tag.putLong("Start", start);
        tag.putInt("Life", life);
        tag.putFloat("Power", power);
        tag.putFloat("Knots", knots);
        return tag;
    }

    public static StormCell load(CompoundTag tag) {
        // When Knots is absent, knots are derived as 16 + 24 × power (power 0.5 gives 28 knots),
        // and the stored power is replaced by powerFor of them.
        float power = tag.getFloat("Power");
        // A cell saved without knots derives them from its power, and its
        // power is then recomputed from those knots.
        float knots = tag.contains("Knots") ? tag.getFloat("Knots")
                : 16.0F + power * 24.0F;
        return new StormCell(
                tag.getInt("Id"),
                tag.getDouble("X"), tag.getDouble("Z"),
                tag.getDouble("VX"), tag.getDouble("VZ"),
                tag.getFloat("Radius"),
                tag.getLong("Start"), tag.getInt("Life"),
                tag.contains("Knots") ? power : powerFor(knots),
                knots);
    }


    /**
     * decode reads back in exactly this order. id and life travel as varints.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(id);
        buf.writeDouble(x);
        buf.writeDouble(z);
        buf.writeDouble(vx);
        buf.writeDouble(vz);
        buf.writeFloat(radius);
        buf.writeLong(start);
        buf.writeVarInt(life);
        buf.writeFloat(power);
        buf.writeFloat(knots);
    }

    public static StormCell decode(FriendlyByteBuf buf) {
        return new StormCell(
                buf.readVarInt(),
                buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(),
                buf.readFloat(),
                buf.readLong(), buf.readVarInt(),
                buf.readFloat(), buf.readFloat());
    }
}
