package net.lorrotix.berksheeplesson.race;

import net.minecraft.network.chat.Component;

/**
 * The part a player chooses to take around races: outcast, watching or racing.
 */
public enum Participation {

    /** Takes no part; warned when near a running race. */
    OUTCAST("outcast"),

    /** Watches races. */
    WATCHING("watching"),

    /** Takes part in races. */
    RACING("racing");

    /**
     * Used both to match byName and to build translation keys. Changing it breaks both.
     */
    private final String name;

    Participation(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Component display() {
        return Component.translatable("gui.berksheepmod.role." + name);
    }

    /** The next in the cycle. */
    public Participation next() {
        // The cycle wraps from RACING back to OUTCAST.
        return switch (this) {
            case OUTCAST -> WATCHING;
            case WATCHING -> RACING;
            case RACING -> OUTCAST;
        };
    }

    /** Whether this player may have the sheep's colours described to them. */
    public boolean seesColours() {
        return this != OUTCAST;
    }

    /**
     * Exact, case-sensitive match. A null or unknown name matches nothing and falls through to
     * OUTCAST.
     */
    public static Participation byName(String name) {
        for (var role : values()) {
            if (role.name.equals(name)) return role;
        }
        // Unknown names fall back to outcast.
        return OUTCAST;
    }
}
