package net.lorrotix.berksheeplesson.race;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.lorrotix.berksheeplesson.block.entity.DragonHornBlockEntity;
import net.lorrotix.berksheeplesson.block.HornMonument;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Who outranks whom in the race, across every horn the network reaches.
 *
 * <p>Higher is more.
 */
public final class RaceRank {

    /**
     * Ranks are compared as numbers, so the order of these values matters.
     */
    public static final int OUTCAST = 0;

    public static final int WATCHER = 1;

    public static final int RACER = 2;

    public static final int HEIR = 3;

    public static final int CHIEF = 4;

    public static final int JARL = 5;

    private final ServerLevel level;
    /** Gathered once, so ranking does not walk the network again. */
    private final List<DragonHornBlockEntity> horns;

    private RaceRank(ServerLevel level, List<DragonHornBlockEntity> horns) {
        this.level = level;
        this.horns = horns;
    }

    /**
     * Gathers the loaded horns standing on top of every station in the
     * network.
     */
    public static RaceRank of(ServerLevel level) {
        List<DragonHornBlockEntity> horns = new ArrayList<>();
        for (BlockPos station : SignalNetwork.get(level).allStations()) {
            // The horn stands HORN_RISE above the footing, one block above the station.
            BlockPos above = HornMonument.hornAbove(station.above());
            // Unloaded horns are skipped, so a player's rank can depend on which chunks are
            // loaded.
            if (!level.isLoaded(above)) continue;
            if (level.getBlockEntity(above) instanceof DragonHornBlockEntity horn) {
                horns.add(horn);
            }
        }
        return new RaceRank(level, horns);
    }

    /** The highest rank this player holds. */
    public int rank(UUID player) {
        // Jarl outranks everything and is checked first.
        if (Brackets.get(level).isJarlOfAny(player)) return JARL;

        boolean heir = false;
        for (DragonHornBlockEntity horn : horns) {
            // Chief on any one horn ends the search; heir waits in case a later horn makes them
            // chief.
            if (horn.isChieftain(player)) return CHIEF;
            if (horn.isHeir(player)) heir = true;
        }
        if (heir) return HEIR;

        // Covers every role; a new role would need a case here.
        return switch (RaceRoster.get(level).role(player)) {
            case RACING -> RACER;
            case WATCHING -> WATCHER;
            case OUTCAST -> OUTCAST;
        };
    }
}
