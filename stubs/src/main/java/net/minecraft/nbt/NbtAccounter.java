// Stand-in for Minecraft's NbtAccounter (1.21.1 API): only what berksheepmod calls.
package net.minecraft.nbt;

public class NbtAccounter {
    private final long quota;
    private long usage;

    public NbtAccounter(long quota) { this.quota = quota; }
    public static NbtAccounter create(long quota) { return new NbtAccounter(quota); }
    public static NbtAccounter unlimitedHeap() { return new NbtAccounter(Long.MAX_VALUE); }

    public void accountBytes(long bytes) {
        usage += bytes;
        if (usage > quota) throw new NbtAccounterException("Tried to read NBT tag that was too big; tried to allocate: " + usage + " bytes where max allowed: " + quota);
    }

    /**
     * This is a nested class here, while in the game NbtAccounterException is its own class in
     * net.minecraft.nbt.
     */
    public static class NbtAccounterException extends RuntimeException {
        public NbtAccounterException(String message) { super(message); }
    }
}
