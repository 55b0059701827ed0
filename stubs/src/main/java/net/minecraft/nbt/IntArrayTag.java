// Stand-in for Minecraft's IntArrayTag (1.21.1 API): only what berksheepmod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class IntArrayTag extends CollectionTag<IntTag> {
    private int[] data;
    public IntArrayTag(int[] data) { this.data = data; }
    public IntArrayTag(List<Integer> list) { this(new int[list.size()]); for (int i = 0; i < data.length; i++) data[i] = list.get(i); }
    public int[] getAsIntArray() { return data; }
    @Override public byte getId() { return TAG_INT_ARRAY; }
    @Override public byte getElementType() { return TAG_INT; }
    @Override public IntArrayTag copy() { return new IntArrayTag(data.clone()); }
    @Override public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (int v : data) out.writeInt(v);
    }
    @Override public int size() { return data.length; }
    @Override public IntTag get(int i) { return IntTag.valueOf(data[i]); }
    @Override public IntTag set(int i, IntTag t) { IntTag old = get(i); data[i] = t.getAsInt(); return old; }
    @Override public void add(int i, IntTag t) { addTag(i, t); }
    @Override public IntTag remove(int i) {
        IntTag old = get(i);
        int[] next = new int[data.length - 1];
        System.arraycopy(data, 0, next, 0, i);
        System.arraycopy(data, i + 1, next, i, data.length - i - 1);
        data = next;
        return old;
    }
    @Override public boolean setTag(int i, Tag t) {
        if (!(t instanceof NumericTag n)) return false;
        data[i] = n.getAsInt();
        return true;
    }
    @Override public boolean addTag(int i, Tag t) {
        if (!(t instanceof NumericTag n)) return false;
        int[] next = new int[data.length + 1];
        System.arraycopy(data, 0, next, 0, i);
        next[i] = n.getAsInt();
        System.arraycopy(data, i, next, i + 1, data.length - i);
        data = next;
        return true;
    }
    @Override public void clear() { data = new int[0]; }
    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(t.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
    @Override public String toString() { return "[I;" + String.join(",", Arrays.stream(getAsIntArrayBoxed()).map(String::valueOf).toList()) + "]"; }
    private Object[] getAsIntArrayBoxed() { Object[] o = new Object[data.length]; for (int i = 0; i < o.length; i++) o[i] = data[i]; return o; }
}
