package net.lorrotix.berksheeplesson.race;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

/**
 * Who may set off the scale-fired dispenser.
 */
public enum ScaleTrigger {
    /** Anyone at all. */
    ANYONE("anyone"),
    /** Anyone whose role in the running race {@linkplain Participation#seesColours sees the colours}. */
    AT_THE_RACE("at_the_race"),
    /** Only players racing. */
    RACERS("racers");

    private final String name;

    ScaleTrigger(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Component display() {
        return Component.translatable("gui.berksheepmod.dispenser.trigger." + name);
    }

    public ScaleTrigger next() {
        return values()[(ordinal() + 1) % values().length];
    }

    public boolean needsRace() {
        return this != ANYONE;
    }

    /**
     * Whether {@code player} sets this off. Apart from ANYONE, needs a race running
     * at {@code horn}.
     */
    public boolean fires(ServerLevel level, @Nullable BlockPos horn, java.util.UUID player) {
        if (this == ANYONE) return true;
        // With no horn, or no race running there, every mode except ANYONE refuses.
        if (horn == null || !Races.get(level).isRunning(horn)) return false;
        Participation role = RaceRoster.get(level).roleAt(player, horn);
        // RACERS accepts only RACING, while AT_THE_RACE accepts any role that sees the colours.
        return this == RACERS ? role == Participation.RACING : role.seesColours();
    }

    public static ScaleTrigger byName(String name) {
        for (ScaleTrigger trigger : values()) if (trigger.name.equals(name)) return trigger;
        // Unknown names fall back to ANYONE, the widest setting.
        return ANYONE;
    }
}
