package net.lorrotix.berksheeplesson.race;

import net.minecraft.network.chat.Component;

/**
 * The light a race runs under: the real time of day, or a set time of day.
 */
public enum RaceTime {
    /**
     * REAL's -1 is never a real day time; callers check overrides() before using dayTime().
     */
    REAL("real", -1L),
    /**
     * Values are ticks within the 24000-tick day cycle.
     */
    DAWN("dawn", 23000L),
    MORNING("morning", 1000L),
    NOON("noon", 6000L),
    DUSK("dusk", 12000L),
    NIGHT("night", 14000L),
    MIDNIGHT("midnight", 18000L);

    private final String name;
    private final long dayTime;

    RaceTime(String name, long dayTime) {
        this.name = name;
        this.dayTime = dayTime;
    }

    public String getName() {
        return name;
    }

    /** Whether this sets a fixed time of day. */
    public boolean overrides() {
        return this != REAL;
    }

    /** The day-cycle tick to set, ignored when there is nothing to set. */
    public long dayTime() {
        return dayTime;
    }

    /** The translated label for this time. */
    public Component display() {
        return Component.translatable("gui.berksheepmod.racetime." + name);
    }

    /** Cycles through all values in order, wrapping around. */
    public RaceTime next() {
        // Declaration order is cycle order, so MIDNIGHT wraps back to REAL and inserting a
        // constant changes the sequence.
        return values()[(ordinal() + 1) % values().length];
    }

    public static RaceTime byName(String name) {
        for (RaceTime time : values()) {
            // Names must stay unique. The first match wins.
            if (time.name.equals(name)) {
                return time;
            }
        }
        // Unknown names fall back to the real time.
        return REAL;
    }
}
