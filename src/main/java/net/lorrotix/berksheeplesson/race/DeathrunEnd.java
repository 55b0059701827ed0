package net.lorrotix.berksheeplesson.race;

import net.minecraft.network.chat.Component;

/**
 * How a rider's deathrun ends.
 */
public enum DeathrunEnd {
    /** The run ends when the rider dies. */
    DIES("dies"),
    /** The run ends when the rider dismounts. */
    DISMOUNTS("dismounts");

    private final String name;

    DeathrunEnd(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Component display() {
        // The lowercase name is the translation key suffix, so renaming it breaks lookups.
        return Component.translatable("gui.berksheepmod.deathrun." + name);
    }

    /** Toggles between the two options. */
    public DeathrunEnd next() {
        return this == DIES ? DISMOUNTS : DIES;
    }

    public static DeathrunEnd byName(String name) {
        // Any other name, null or unknown included, falls back to DIES.
        return DISMOUNTS.name.equals(name) ? DISMOUNTS : DIES;
    }
}
