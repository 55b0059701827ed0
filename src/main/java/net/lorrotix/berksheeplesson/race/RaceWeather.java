package net.lorrotix.berksheeplesson.race;

import net.minecraft.network.chat.Component;

// The weather a race is run in. REAL leaves the world's weather alone;
// the others override it with fixed rain and thunder levels.
public enum RaceWeather {
    /**
     * REAL and CLEAR have the same levels, but only CLEAR overrides the world's weather.
     */
    REAL  ("real",  0f, 0f),
    CLEAR ("clear", 0f, 0f),
    RAIN  ("rain",  1f, 0f),
    STORM ("storm", 1f, 1f);

    private final String name;
    private final float rain;
    private final float thunder;

    RaceWeather(String name, float rain, float thunder) {
        this.name = name;
        this.rain = rain;
        this.thunder = thunder;
    }

    public String getName() { return name; }

    public boolean overrides() { return this != REAL; }

    public float rain() { return rain; }

    public float thunder() { return thunder; }

    public Component display() {
        return Component.translatable("gui.berksheepmod.weather." + name);
    }

    public RaceWeather next() {
        final RaceWeather[] all = RaceWeather.values();
        // The cycle follows declaration order and wraps from STORM back to REAL. Reordering the
        // constants changes the cycle.
        return all[(this.ordinal() + 1) % all.length];
    }

    // Unknown names fall back to REAL.
    public static RaceWeather byName(String name) {
        for (RaceWeather weather : RaceWeather.values()) {
            // This matches the lower-case name field, not the constant name, so "CLEAR" falls back
            // to REAL.
            if (weather.name.equals(name)) {
                return weather;
            }
        }
        return REAL;
    }

}
