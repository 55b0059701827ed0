package net.lorrotix.berksheeplesson.race;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

/**
 * A block entity that carries a number and the zone slot it is numbered in.
 */
public interface NumberedZoneSource {

    /**
     * Zero is reserved to mean no number. MAX_NUMBER is the largest number a source is meant to
     * carry.
     */
    int UNNUMBERED = 0;
    int MAX_NUMBER = 999;

    /** The number; {@link #UNNUMBERED} when it has none. */
    int number();

    void setNumber(int number);

    /** The zone slot this source belongs to. */
    ZoneSlot zoneSlot();

    /** What carries the number, for display. */
    net.minecraft.network.chat.Component label();

    /** Where the source is. */
    BlockPos getBlockPos();

    /** The level it belongs to, if any. */
    @Nullable
    Level getLevel();
}
