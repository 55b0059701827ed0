// Stand-in for Minecraft's NbtOps (1.21.1 API): only what berksheepmod calls.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {}

    @Override public Tag empty() { return EndTag.INSTANCE; }
    @Override public Tag createNumeric(Number n) { return DoubleTag.valueOf(n.doubleValue()); }
    @Override public Tag createInt(int v) { return IntTag.valueOf(v); }
    @Override public Tag createLong(long v) { return LongTag.valueOf(v); }
    @Override public Tag createFloat(float v) { return FloatTag.valueOf(v); }
    @Override public Tag createDouble(double v) { return DoubleTag.valueOf(v); }
    @Override public Tag createByte(byte v) { return ByteTag.valueOf(v); }
    @Override public Tag createShort(short v) { return ShortTag.valueOf(v); }
    @Override public Tag createString(String s) { return StringTag.valueOf(s); }
    @Override public Tag createBoolean(boolean b) { return ByteTag.valueOf(b); }
    /**
     * Every list becomes a ListTag here, even one of only ints, bytes or longs; for those the
     * game's NbtOps returns an IntArrayTag, ByteArrayTag or LongArrayTag.
     */
    @Override public Tag createList(Stream<Tag> values) {
        List<Tag> l = values.toList();
        byte type = l.isEmpty() ? Tag.TAG_END : l.get(0).getId();
        boolean same = l.stream().allMatch(t -> t.getId() == type);
        ListTag out = new ListTag();
        for (Tag t : l) {
            if (same) out.add(t);
            else { // mixed lists are wrapped in compounds, as the game does
                // A compound that holds only an empty-named entry is kept as it is here; the game
                // wraps it again so that it reads back unchanged.
                CompoundTag c = t instanceof CompoundTag ct ? ct : new CompoundTag();
                if (!(t instanceof CompoundTag)) c.put("", t);
                out.add(c);
            }
        }
        return out;
    }
    @Override public Tag createMap(Map<String, Tag> entries) {
        CompoundTag c = new CompoundTag();
        entries.forEach(c::put);
        return c;
    }
    @Override public DataResult<Number> getNumberValue(Tag t) {
        return t instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + t);
    }
    @Override public DataResult<String> getStringValue(Tag t) {
        return t instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string: " + t);
    }
    @Override public DataResult<Boolean> getBooleanValue(Tag t) {
        return t instanceof NumericTag n ? DataResult.success(n.getAsByte() != 0) : DataResult.error(() -> "Not a boolean: " + t);
    }
    @Override public DataResult<Stream<Tag>> getStream(Tag t) {
        if (t instanceof ListTag l) return DataResult.success(l.stream().map(e -> e instanceof CompoundTag c && c.size() == 1 && c.contains("") ? c.get("") : e));
        if (t instanceof CollectionTag<?> c) return DataResult.success(c.stream().map(e -> (Tag) e));
        return DataResult.error(() -> "Not a list: " + t);
    }
    @Override public DataResult<Map<String, Tag>> getMap(Tag t) {
        if (!(t instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + t);
        Map<String, Tag> m = new LinkedHashMap<>();
        for (String k : c.getAllKeys()) m.put(k, c.get(k));
        return DataResult.success(m);
    }
    @Override public String toString() { return "NBT"; }
}
