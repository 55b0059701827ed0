package net.lorrotix.berksheeplesson.race;

import net.minecraft.network.chat.Component;

/**
 * What is actually being measured.
 */
public enum RaceMode {

    /** Through the gates, to the finish. */
    RACE("race"),

    DEATHRUN("deathrun"),

    /** A baton race, scored over every hand. */
    RELAY("relay"),

    LAPPED("lapped"),

    DISTANCE("distance"),

    CAPTURE("capture");

    private final String name;

    RaceMode(String name) {
        // This name builds the translation keys and is what byName matches, so changing it changes
        // both.
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Component display() {
        return Component.translatable(
                "gui.berksheepmod.mode." + name);
    }

    /** What this is for, in one line, for the place it is picked from. */
    public Component blurb() {
        return Component.translatable(
                "gui.berksheepmod.mode." + name + ".blurb");
    }

    public RaceMode next() {
        RaceMode[] all = values();
        // Wraps around: the last constant leads back to RACE, so constant order sets the cycle.
        return all[(ordinal() + 1) % all.length];
    }

    public boolean measuresProgress() {
        return this == DEATHRUN || this == DISTANCE;
    }

    /** Whether death ends the leg rather than the race. */
    public boolean continuesAfterDeath() {
        // Every mode but DEATHRUN.
        return this != DEATHRUN;
    }

    public boolean hasFinishLine() {
        return this == RACE || this == LAPPED || this == RELAY;
    }

    public boolean capturesFlags() {
        return this == CAPTURE;
    }

    /** See {@link #RELAY}. */
    public boolean batonScores() {
        return this == RELAY;
    }

    /** Whether the horn will agree to start this mode. */
    public boolean canStart() {
        // Every mode can be started.
        return true;
    }

    public static RaceMode byName(String name) {
        for (RaceMode mode : values()) {
            if (mode.name.equals(name)) return mode;
        }
        // Unknown names give RACE, never null.
        return RACE;
    }
}
