package net.lorrotix.berksheeplesson.race.client;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.race.RaceConfig;
import net.lorrotix.berksheeplesson.race.SheepValues;

/**
 * Client-side storage for the Copy/Paste buttons in the race settings menu.
 *
 * <p>Not persisted to disk — only survives for the client JVM session.</p>
 */
public final class RaceClipboard {

    /**
     * The stored objects are the caller's own references, held for the rest of the session.
     */
    @Nullable private static RaceConfig config;
    @Nullable private static SheepValues sheep;
    /**
     * This mask has no null state, so it is 0 until the first copy and does not count toward
     * holdsAnything.
     */
    private static int teamMask;

    private RaceClipboard() {}

    /** Store a config, its team mask and sheep values. */
    public static void copy(RaceConfig config, int teamMask, SheepValues sheep) {
        RaceClipboard.config = config;
        RaceClipboard.teamMask = teamMask;
        RaceClipboard.sheep = sheep;
    }

    public static boolean holdsAnything() {
        // Paste is only possible after a copy, because both objects are set together in copy.
        return config != null && sheep != null;
    }

    @Nullable public static RaceConfig config() { return config; }
    @Nullable public static SheepValues sheep() { return sheep; }
    public static int teamMask() { return teamMask; }
}
