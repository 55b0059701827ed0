/*
 * Three reach settings, each keyed by a lowercase name that serves both for lookup in byName and
 * as the suffix of its translation key.
 */
package net.lorrotix.berksheeplesson.race;

import net.minecraft.network.chat.Component;

/** How far the scale-fired dispenser reaches. */
public enum ScaleReach {
    PROXIMITY("proximity"),
    AREA("area"),
    ENCLOSING("enclosing");

    private final String name;

    ScaleReach(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Component display() {
        return Component.translatable("gui.berksheepmod.dispenser.reach." + name);
    }

    /**
     * Cycles in declaration order, wrapping from ENCLOSING back to PROXIMITY.
     */
    public ScaleReach next() {
        return values()[(ordinal() + 1) % values().length];
    }

    public static ScaleReach byName(String name) {
        for (ScaleReach reach : values()) if (reach.name.equals(name)) return reach;
        // Any unrecognised name falls back to PROXIMITY.
        return PROXIMITY;
    }
}
