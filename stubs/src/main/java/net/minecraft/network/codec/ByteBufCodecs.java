// Stand-in for Minecraft's ByteBufCodecs (1.21.1 API): only what berksheepmod calls.
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.IntFunction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.Utf8String;
import net.minecraft.network.VarInt;
import net.minecraft.network.VarLong;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtOps;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((b, v) -> b.writeByte(v), ByteBuf::readByte);
    StreamCodec<ByteBuf, Short> SHORT = StreamCodec.of((b, v) -> b.writeShort(v), ByteBuf::readShort);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, Long> LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of((b, v) -> VarInt.write(b, v), VarInt::read);
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of((b, v) -> VarLong.write(b, v), VarLong::read);
    StreamCodec<ByteBuf, byte[]> BYTE_ARRAY = StreamCodec.of((b, v) -> FriendlyByteBuf.writeByteArray(b, v), FriendlyByteBuf::readByteArray);
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);
    StreamCodec<ByteBuf, Tag> TAG = StreamCodec.of((b, v) -> FriendlyByteBuf.writeNbt(b, v), b -> FriendlyByteBuf.readNbt(b, NbtAccounter.create(2097152L)));
    /**
     * A tag that is not a compound decodes to an empty CompoundTag in this stub, unlike Minecraft,
     * which throws a DecoderException.
     */
    StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = StreamCodec.of((b, v) -> FriendlyByteBuf.writeNbt(b, v),
            b -> FriendlyByteBuf.readNbt(b, NbtAccounter.create(2097152L)) instanceof CompoundTag c ? c : new CompoundTag());

    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((b, v) -> Utf8String.write(b, v, maxLength), b -> Utf8String.read(b, maxLength));
    }
    /** Writes the value through the codec as NBT. */
    static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec) {
        // Failures throw IllegalStateException in this stub, where Minecraft throws Netty's
        // DecoderException on decode and EncoderException on encode.
        return TAG.map(t -> codec.parse(NbtOps.INSTANCE, t).getOrThrow(e -> new IllegalStateException("Failed to decode: " + e)),
                v -> codec.encodeStart(NbtOps.INSTANCE, v).getOrThrow(e -> new IllegalStateException("Failed to encode: " + e)));
    }
    static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<B, V> codec) {
        return StreamCodec.of((b, v) -> { b.writeBoolean(v.isPresent()); v.ifPresent(x -> codec.encode(b, x)); },
                b -> b.readBoolean() ? Optional.of(codec.decode(b)) : Optional.empty());
    }
    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> codec) {
        return StreamCodec.of((b, c) -> { VarInt.write(b, c.size()); for (V v : c) codec.encode(b, v); }, b -> {
            int n = VarInt.read(b);
            // The count read from the buffer goes to the factory unchanged in this stub, while
            // Minecraft caps the initial capacity it asks for at 65536.
            C c = factory.apply(n);
            for (int i = 0; i < n; i++) c.add(codec.decode(b));
            return c;
        });
    }
    static <B extends ByteBuf, V> StreamCodec<B, List<V>> list(StreamCodec<? super B, V> codec) { return collection(ArrayList::new, codec); }
}
