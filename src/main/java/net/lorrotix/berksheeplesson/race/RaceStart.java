package net.lorrotix.berksheeplesson.race;

import net.minecraft.network.chat.Component;

/**
 * How a race is started.
 */
public enum RaceStart {
    REDSTONE("redstone"),
    PRESENT("present");

    private final String name;

    RaceStart(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The translated label for this start mode. */
    public Component display() {
        // The translation key is built from the name, so renaming a mode needs a matching key.
        return Component.translatable("gui.berksheepmod.start." + name);
    }

    /** Flips to the other mode. */
    public RaceStart next() {
        // With only two modes, the next one is always the other.
        return this == REDSTONE ? PRESENT : REDSTONE;
    }

    public static RaceStart byName(String name) {
        // Anything but "redstone", including null or an unknown name, reads as PRESENT.
        return REDSTONE.name.equals(name) ? REDSTONE : PRESENT;
    }
}
