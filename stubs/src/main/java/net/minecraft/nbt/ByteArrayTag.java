// Stand-in for Minecraft's ByteArrayTag (1.21.1 API): only what berksheepmod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class ByteArrayTag extends CollectionTag<ByteTag> {
    private byte[] data;
    public ByteArrayTag(byte[] data) { this.data = data; }
    public ByteArrayTag(List<Byte> list) { this(new byte[list.size()]); for (int i = 0; i < data.length; i++) data[i] = list.get(i); }
    public byte[] getAsByteArray() { return data; }
    @Override public byte getId() { return TAG_BYTE_ARRAY; }
    @Override public byte getElementType() { return TAG_BYTE; }
    @Override public ByteArrayTag copy() { return new ByteArrayTag(data.clone()); }
    @Override public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (byte v : data) out.writeByte(v);
    }
    @Override public int size() { return data.length; }
    @Override public ByteTag get(int i) { return ByteTag.valueOf(data[i]); }
    @Override public ByteTag set(int i, ByteTag t) { ByteTag old = get(i); data[i] = t.getAsByte(); return old; }
    @Override public void add(int i, ByteTag t) { addTag(i, t); }
    @Override public ByteTag remove(int i) {
        ByteTag old = get(i);
        byte[] next = new byte[data.length - 1];
        System.arraycopy(data, 0, next, 0, i);
        System.arraycopy(data, i + 1, next, i, data.length - i - 1);
        data = next;
        return old;
    }
    @Override public boolean setTag(int i, Tag t) {
        if (!(t instanceof NumericTag n)) return false;
        data[i] = n.getAsByte();
        return true;
    }
    @Override public boolean addTag(int i, Tag t) {
        if (!(t instanceof NumericTag n)) return false;
        byte[] next = new byte[data.length + 1];
        System.arraycopy(data, 0, next, 0, i);
        next[i] = n.getAsByte();
        System.arraycopy(data, i, next, i + 1, data.length - i);
        data = next;
        return true;
    }
    @Override public void clear() { data = new byte[0]; }
    @Override public boolean equals(Object o) { return o instanceof ByteArrayTag t && Arrays.equals(t.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
    /**
     * Bytes 1 and 2 print as "[B;1,2]" here, while the game's text form suffixes each element,
     * giving "[B;1B,2B]".
     */
    @Override public String toString() { return "[B;" + String.join(",", Arrays.stream(getAsByteArrayBoxed()).map(String::valueOf).toList()) + "]"; }
    private Object[] getAsByteArrayBoxed() { Object[] o = new Object[data.length]; for (int i = 0; i < o.length; i++) o[i] = data[i]; return o; }
}
