// Stand-in for Minecraft's CompoundTag (1.21.1 API): only what berksheepmod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags;

    public CompoundTag() { this(new HashMap<>()); }
    CompoundTag(Map<String, Tag> tags) { this.tags = tags; }

    @Override public byte getId() { return TAG_COMPOUND; }
    @Override public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }
    @Override public CompoundTag copy() {
        Map<String, Tag> m = new HashMap<>();
        tags.forEach((k, v) -> m.put(k, v.copy()));
        return new CompoundTag(m);
    }

    public Set<String> getAllKeys() { return tags.keySet(); }
    public int size() { return tags.size(); }
    public boolean isEmpty() { return tags.isEmpty(); }
    public Tag put(String key, Tag value) {
        if (value == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        return tags.put(key, value);
    }
    public void putByte(String k, byte v) { tags.put(k, ByteTag.valueOf(v)); }
    public void putShort(String k, short v) { tags.put(k, ShortTag.valueOf(v)); }
    public void putInt(String k, int v) { tags.put(k, IntTag.valueOf(v)); }
    public void putLong(String k, long v) { tags.put(k, LongTag.valueOf(v)); }
    public void putFloat(String k, float v) { tags.put(k, FloatTag.valueOf(v)); }
    public void putDouble(String k, double v) { tags.put(k, DoubleTag.valueOf(v)); }
    public void putString(String k, String v) { tags.put(k, StringTag.valueOf(v)); }
    public void putBoolean(String k, boolean v) { tags.put(k, ByteTag.valueOf(v)); }
    public void putByteArray(String k, byte[] v) { tags.put(k, new ByteArrayTag(v)); }
    public void putIntArray(String k, int[] v) { tags.put(k, new IntArrayTag(v)); }
    public void putLongArray(String k, long[] v) { tags.put(k, new LongArrayTag(v)); }
    public void putUUID(String k, UUID v) { tags.put(k, NbtUtils.createUUID(v)); }

    public Tag get(String k) { return tags.get(k); }
    public byte getTagType(String k) { Tag t = tags.get(k); return t == null ? TAG_END : t.getId(); }
    public boolean contains(String k) { return tags.containsKey(k); }
    public boolean contains(String k, int type) {
        byte id = getTagType(k);
        return id == type || (type == TAG_ANY_NUMERIC && id >= TAG_BYTE && id <= TAG_DOUBLE);
    }
    public boolean hasUUID(String k) { return tags.get(k) instanceof IntArrayTag a && a.getAsIntArray().length == 4; }
    public UUID getUUID(String k) { return NbtUtils.loadUUID(get(k)); }

    private NumericTag num(String k) { return tags.get(k) instanceof NumericTag n ? n : null; }
    public byte getByte(String k) { NumericTag n = num(k); return n == null ? 0 : n.getAsByte(); }
    public short getShort(String k) { NumericTag n = num(k); return n == null ? 0 : n.getAsShort(); }
    public int getInt(String k) { NumericTag n = num(k); return n == null ? 0 : n.getAsInt(); }
    public long getLong(String k) { NumericTag n = num(k); return n == null ? 0L : n.getAsLong(); }
    public float getFloat(String k) { NumericTag n = num(k); return n == null ? 0f : n.getAsFloat(); }
    public double getDouble(String k) { NumericTag n = num(k); return n == null ? 0.0 : n.getAsDouble(); }
    public boolean getBoolean(String k) { return getByte(k) != 0; }
    public String getString(String k) { return tags.get(k) instanceof StringTag s ? s.getAsString() : ""; }
    public byte[] getByteArray(String k) { return tags.get(k) instanceof ByteArrayTag a ? a.getAsByteArray() : new byte[0]; }
    public int[] getIntArray(String k) { return tags.get(k) instanceof IntArrayTag a ? a.getAsIntArray() : new int[0]; }
    public long[] getLongArray(String k) { return tags.get(k) instanceof LongArrayTag a ? a.getAsLongArray() : new long[0]; }
    public CompoundTag getCompound(String k) { return tags.get(k) instanceof CompoundTag c ? c : new CompoundTag(); }
    public ListTag getList(String k, int type) {
        if (tags.get(k) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type)) return l;
        return new ListTag();
    }
    public void remove(String k) { tags.remove(k); }

    /** Copies every entry of the other tag into this one; nested compounds are merged, not replaced. */
    public CompoundTag merge(CompoundTag other) {
        for (String k : other.tags.keySet()) {
            Tag t = other.tags.get(k);
            if (t instanceof CompoundTag c && tags.get(k) instanceof CompoundTag mine) mine.merge(c);
            else tags.put(k, t.copy());
        }
        return this;
    }

    @Override public boolean equals(Object o) { return this == o || o instanceof CompoundTag c && tags.equals(c.tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    /**
     * Keys are printed raw. The game quotes any key with characters other than letters, digits and
     * ._+-, so a key "a b" prints as a b here.
     */
    @Override public String toString() {
        return tags.entrySet().stream().sorted(Map.Entry.comparingByKey())
                .map(e -> e.getKey() + ":" + e.getValue()).collect(Collectors.joining(",", "{", "}"));
    }
}
