package net.lorrotix.berksheeplesson.carry.client;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.carry.CarryNetwork;

/**
 * The carry pairs mirrored from the server — one map per pair kind:
 *   PAIRS    carrier → the body it holds
 *   SECONDS  carrier → its second held body
 * Updated by the server's {@link CarryNetwork.Sync} messages; a negative carried id
 * removes the carrier's pair.
 */
public final class ClientCarryState {
    /**
     * @param carriedId the carried entity's id
     * @param slot the carry slot it is held in
     */
    public record Held(int carriedId, int slot) {}

    private static final java.util.Map<Integer, Held> PAIRS = new java.util.HashMap<>();
    private static final java.util.Map<Integer, Held> SECONDS = new java.util.HashMap<>();

    public static void accept(CarryNetwork.Sync msg) {
        // The message's second flag chooses which map it updates.
        var map = msg.second() ? SECONDS : PAIRS;
        // Only a negative id removes a pair; id 0 is stored like any other id.
        if (msg.carriedId() < 0) {
            map.remove(msg.carrierId());
        } else {
            // Put replaces any existing entry, so a carrier holds at most one body in each map.
            map.put(msg.carrierId(), new Held(msg.carriedId(), msg.slot()));
        }
    }

    /**
     * These return the live maps, not copies; callers see every later update.
     */
    public static java.util.Map<Integer, Held> pairs() { return PAIRS; }

    public static java.util.Map<Integer, Held> seconds() { return SECONDS; }

    @Nullable
    public static Held heldBy(int carrierId) {
        // Looks in the main pairs only, never the second pairs.
        return PAIRS.get(carrierId);
    }

    @Nullable
    public static Held secondBy(int carrierId) { return SECONDS.get(carrierId); }

    /** Is {@code carriedId} held by {@code carrierId} in either map? */
    public static boolean holds(int carrierId, int carriedId) {
        Held free = PAIRS.get(carrierId);
        if (free != null && free.carriedId() == carriedId) return true;
        Held seat = SECONDS.get(carrierId);
        return seat != null && seat.carriedId() == carriedId;
    }

    /** The carrier of {@code carriedId} in either map (-1 if none). */
    public static int carrierOf(int carriedId) {
        // Linear scan; the main pairs are checked first, so a body listed in both maps gets its
        // main-pair carrier.
        for (var e : PAIRS.entrySet()) {
            if (e.getValue().carriedId() == carriedId) return e.getKey();
        }
        for (var e : SECONDS.entrySet()) {
            if (e.getValue().carriedId() == carriedId) return e.getKey();
        }
        return -1;
    }

    public static void clear() {
        PAIRS.clear();
        SECONDS.clear();
    }

    private ClientCarryState() {}
}
