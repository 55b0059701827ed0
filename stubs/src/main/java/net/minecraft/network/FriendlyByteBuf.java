// Stand-in for Minecraft's FriendlyByteBuf (1.21.1 API): only what berksheepmod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.DuplicatedByteBuf;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.IntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.EndTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.Tag;
import net.minecraft.network.codec.StreamDecoder;
import net.minecraft.network.codec.StreamEncoder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.Registry;

/** A view of a netty buffer (same bytes, own read/write indices) with the game's field encodings. */
@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;

    public FriendlyByteBuf(ByteBuf source) { super(source); }

    public static void writeByteArray(ByteBuf buf, byte[] bytes) { VarInt.write(buf, bytes.length); buf.writeBytes(bytes); }
    public static byte[] readByteArray(ByteBuf buf) { return readByteArray(buf, buf.readableBytes()); }
    public static byte[] readByteArray(ByteBuf buf, int max) {
        int n = VarInt.read(buf);
        if (n > max) throw new IllegalStateException("ByteArray with size " + n + " is bigger than allowed " + max);
        byte[] b = new byte[n];
        buf.readBytes(b);
        return b;
    }
    public static void writeNbt(ByteBuf buf, Tag tag) {
        if (tag == null) tag = EndTag.INSTANCE;
        try {
            ByteBufOutputStream out = new ByteBufOutputStream(buf);
            out.writeByte(tag.getId());
            if (tag.getId() != Tag.TAG_END) tag.write(out);
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
    public static Tag readNbt(ByteBuf buf, NbtAccounter accounter) {
        try {
            ByteBufInputStream in = new ByteBufInputStream(buf);
            byte id = in.readByte();
            return id == Tag.TAG_END ? null : net.minecraft.nbt.NbtIo.readAnyPayload(in, id, accounter);
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public FriendlyByteBuf writeVarInt(int v) { VarInt.write(this, v); return this; }
    public int readVarInt() { return VarInt.read(this); }
    public FriendlyByteBuf writeVarLong(long v) { VarLong.write(this, v); return this; }
    public long readVarLong() { return VarLong.read(this); }
    public FriendlyByteBuf writeUtf(String s) { return writeUtf(s, MAX_STRING_LENGTH); }
    public FriendlyByteBuf writeUtf(String s, int max) { Utf8String.write(this, s, max); return this; }
    public String readUtf() { return readUtf(MAX_STRING_LENGTH); }
    public String readUtf(int max) { return Utf8String.read(this, max); }
    public FriendlyByteBuf writeByteArray(byte[] b) { writeByteArray(this, b); return this; }
    public byte[] readByteArray() { return readByteArray(this); }
    public byte[] readByteArray(int max) { return readByteArray(this, max); }
    public FriendlyByteBuf writeVarIntArray(int[] a) { writeVarInt(a.length); for (int v : a) writeVarInt(v); return this; }
    public int[] readVarIntArray() { return readVarIntArray(readableBytes()); }
    public int[] readVarIntArray(int max) {
        int n = readVarInt();
        if (n > max) throw new IllegalStateException("VarIntArray with size " + n + " is bigger than allowed " + max);
        int[] a = new int[n];
        for (int i = 0; i < n; i++) a[i] = readVarInt();
        return a;
    }
    public FriendlyByteBuf writeBlockPos(BlockPos pos) { writeLong(pos.asLong()); return this; }
    public BlockPos readBlockPos() { return BlockPos.of(readLong()); }
    public FriendlyByteBuf writeUUID(UUID id) { writeLong(id.getMostSignificantBits()); writeLong(id.getLeastSignificantBits()); return this; }
    public UUID readUUID() { return new UUID(readLong(), readLong()); }
    public FriendlyByteBuf writeEnum(Enum<?> e) { return writeVarInt(e.ordinal()); }
    public <T extends Enum<T>> T readEnum(Class<T> type) { return type.getEnumConstants()[readVarInt()]; }
    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) { return writeUtf(id.toString()); }
    public ResourceLocation readResourceLocation() { return ResourceLocation.parse(readUtf(MAX_STRING_LENGTH)); }
    public FriendlyByteBuf writeNbt(Tag tag) { writeNbt(this, tag); return this; }
    public CompoundTag readNbt() { return readNbt(this, NbtAccounter.create(2097152L)) instanceof CompoundTag c ? c : null; }
}
