// Stand-in for Minecraft's ChunkStatus (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.chunk.status;

public class ChunkStatus {
    public static final ChunkStatus EMPTY = new ChunkStatus("empty", 0);
    public static final ChunkStatus STRUCTURE_STARTS = new ChunkStatus("structure_starts", 1);
    public static final ChunkStatus STRUCTURE_REFERENCES = new ChunkStatus("structure_references", 2);
    public static final ChunkStatus FULL = new ChunkStatus("full", 11);

    /**
     * Only four statuses exist here, so byName gives EMPTY for any other status name Minecraft
     * knows.
     */
    private static final java.util.List<ChunkStatus> ALL = java.util.List.of(EMPTY, STRUCTURE_STARTS, STRUCTURE_REFERENCES, FULL);

    private final String name;
    private final int index;

    private ChunkStatus(String name, int index) { this.name = name; this.index = index; }

    public static ChunkStatus byName(String name) {
        for (ChunkStatus s : ALL) if (s.name.equals(name)) return s;
        return EMPTY;
    }
    public int getIndex() { return index; }
    public boolean isOrAfter(ChunkStatus other) { return index >= other.index; }
    @Override public String toString() { return name; }
}
