// Stand-in for Minecraft's LongArrayTag (1.21.1 API): only what berksheepmod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class LongArrayTag extends CollectionTag<LongTag> {
    private long[] data;
    public LongArrayTag(long[] data) { this.data = data; }
    public LongArrayTag(List<Long> list) { this(new long[list.size()]); for (int i = 0; i < data.length; i++) data[i] = list.get(i); }
    public long[] getAsLongArray() { return data; }
    @Override public byte getId() { return TAG_LONG_ARRAY; }
    @Override public byte getElementType() { return TAG_LONG; }
    @Override public LongArrayTag copy() { return new LongArrayTag(data.clone()); }
    @Override public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (long v : data) out.writeLong(v);
    }
    @Override public int size() { return data.length; }
    @Override public LongTag get(int i) { return LongTag.valueOf(data[i]); }
    @Override public LongTag set(int i, LongTag t) { LongTag old = get(i); data[i] = t.getAsLong(); return old; }
    @Override public void add(int i, LongTag t) { addTag(i, t); }
    @Override public LongTag remove(int i) {
        LongTag old = get(i);
        long[] next = new long[data.length - 1];
        System.arraycopy(data, 0, next, 0, i);
        System.arraycopy(data, i + 1, next, i, data.length - i - 1);
        data = next;
        return old;
    }
    @Override public boolean setTag(int i, Tag t) {
        if (!(t instanceof NumericTag n)) return false;
        data[i] = n.getAsLong();
        return true;
    }
    @Override public boolean addTag(int i, Tag t) {
        if (!(t instanceof NumericTag n)) return false;
        long[] next = new long[data.length + 1];
        System.arraycopy(data, 0, next, 0, i);
        next[i] = n.getAsLong();
        System.arraycopy(data, i, next, i + 1, data.length - i);
        data = next;
        return true;
    }
    @Override public void clear() { data = new long[0]; }
    @Override public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(t.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
    /**
     * Elements print without a suffix, as [L;1,2], where the game writes [L;1L,2L].
     */
    @Override public String toString() { return "[L;" + String.join(",", Arrays.stream(getAsLongArrayBoxed()).map(String::valueOf).toList()) + "]"; }
    private Object[] getAsLongArrayBoxed() { Object[] o = new Object[data.length]; for (int i = 0; i < o.length; i++) o[i] = data[i]; return o; }
}
