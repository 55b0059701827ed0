// Stand-in for Minecraft's CustomData (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import io.netty.buffer.ByteBuf;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    /** The tag travels as NBT itself: only NbtOps can carry it. */
    private static final Codec<CompoundTag> TAG_CODEC = new Codec<>() {
        @Override @SuppressWarnings("unchecked")
        public <T> DataResult<T> encode(CompoundTag input, DynamicOps<T> ops, T prefix) {
            // Fails for any ops other than NbtOps, where Minecraft's codec also converts the tag
            // to and from other formats such as JSON.
            return ops instanceof NbtOps ? DataResult.success((T) input.copy()) : DataResult.error(() -> "Custom data needs NbtOps, not " + ops);
        }

        @Override public <T> DataResult<Pair<CompoundTag, T>> decode(DynamicOps<T> ops, T input) {
            return input instanceof CompoundTag tag ? DataResult.success(Pair.of(tag.copy(), ops.empty())) : DataResult.error(() -> "Not a compound tag: " + input);
        }
    };
    public static final Codec<CustomData> CODEC = TAG_CODEC.xmap(CustomData::new, d -> d.tag);
    public static final StreamCodec<ByteBuf, CustomData> STREAM_CODEC = ByteBufCodecs.COMPOUND_TAG.map(CustomData::new, d -> d.tag);
    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    public boolean isEmpty() { return tag.isEmpty(); }

    /** The stored tag itself, not a copy: callers must not change it unless they own this instance. */
    public CompoundTag getUnsafe() { return tag; }
    public CompoundTag copyTag() { return tag.copy(); }

    @Override public boolean equals(Object o) { return o == this || o instanceof CustomData d && tag.equals(d.tag); }
    @Override public int hashCode() { return tag.hashCode(); }
    @Override public String toString() { return tag.toString(); }
}
