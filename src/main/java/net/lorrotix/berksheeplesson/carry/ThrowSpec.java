package net.lorrotix.berksheeplesson.carry;

import com.google.gson.JsonObject;

import net.minecraft.network.FriendlyByteBuf;

/**
 * How a mount's throw charges, and how high each tension sends the carried entity.
 *
 * <p>Tension rises by {@link #step} every {@link #stepSeconds} seconds of holding, up to
 * {@link #maxTension}; each point of tension adds {@link #blocksPerTension} blocks of height.
 */
public record ThrowSpec(int maxTension, int step, float stepSeconds, double blocksPerTension) {
    /** 60 tension at most, 10 every 1.5 seconds, 0.5 blocks per tension. */
    public static final ThrowSpec DEFAULT = new ThrowSpec(60, 10, 1.5f, 0.5);

    /** Number of charged settings on the way up, at least one. */
    public int settings() {
        // The inner max guards against a step of 0. The default gives 60 / 10 = 6 settings.
        return Math.max(1, maxTension / Math.max(1, step));
    }

    /** Ticks to charge one setting, at least one. */
    public int stepTicks() {
        // The default is 1.5 s × 20 = 30 ticks.
        return Math.max(1, Math.round(stepSeconds * 20.0f));
    }

    /** Derived from ticks held (not wall time), so server lag slows a charge rather than
     * jumping it. */
    public int tensionAt(int ticksHeld) {
        // The first setting is reached at tick 0. With the default, 0–29 ticks give 10, 30–59 give
        // 20, and 150 or more give 60.
        int setting = Math.min(settings(), 1 + Math.max(0, ticksHeld) / stepTicks());
        return setting * step;
    }

    /** 0 at a charged setting, approaching 1 as the next one arrives; 1 once fully charged. */
    public float progressAt(int ticksHeld) {
        if (tensionAt(ticksHeld) >= maxTension) {
            return 1.0f;
        }
        // For example, 45 ticks held gives 15 / 30 = 0.5.
        return (float) (Math.max(0, ticksHeld) % stepTicks()) / stepTicks();
    }

    /** How high a throw at this tension goes, in blocks. */
    public double heightFor(int tension) {
        // The default full charge is 60 × 0.5 = 30 blocks.
        return tension * blocksPerTension;
    }

    public static ThrowSpec fromJson(JsonObject json) {
        if (json == null) {
            return DEFAULT;
        }
        // Each missing key falls back to DEFAULT on its own, so a partial object is accepted.
        return new ThrowSpec(
                json.has("max_tension") ? json.get("max_tension").getAsInt() : DEFAULT.maxTension(),
                json.has("step")
                        ? json.get("step").getAsInt()
                        : DEFAULT.step(),
                json.has("step_seconds")
                        ? json.get("step_seconds").getAsFloat()
                        : DEFAULT.stepSeconds(),
                json.has("blocks_per_tension")
                        ? json.get("blocks_per_tension").getAsDouble()
                        : DEFAULT.blocksPerTension());
    }

    public void encode(FriendlyByteBuf buf) {
        // The field order here must match decode exactly.
        buf.writeVarInt(maxTension);
        buf.writeVarInt(step);
        buf.writeFloat(stepSeconds);
        buf.writeDouble(blocksPerTension);
    }

    public static ThrowSpec decode(FriendlyByteBuf buf) {
        return new ThrowSpec(buf.readVarInt(), buf.readVarInt(), buf.readFloat(), buf.readDouble());
    }
}
