package net.lorrotix.berksheeplesson.race;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Supplies the entrants of a race at a horn.
 */
@FunctionalInterface
public interface RaceEntrants {

    /** Add the entrants to {@code entrants}. */
    void addEntrants(ServerLevel level, BlockPos horn, Map<UUID, TeamPattern> entrants);
}
