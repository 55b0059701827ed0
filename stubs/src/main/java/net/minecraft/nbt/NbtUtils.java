// Stand-in for Minecraft's NbtUtils (1.21.1 API): only what berksheepmod calls.
package net.minecraft.nbt;

import java.util.UUID;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class NbtUtils {
    private NbtUtils() {}

    public static IntArrayTag createUUID(UUID id) {
        long hi = id.getMostSignificantBits(), lo = id.getLeastSignificantBits();
        return new IntArrayTag(new int[]{(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo});
    }
    public static UUID loadUUID(Tag tag) {
        if (!(tag instanceof IntArrayTag a) || a.getAsIntArray().length != 4)
            throw new IllegalArgumentException("Expected UUID-Tag to be of type IntArrayTag with length 4");
        int[] v = a.getAsIntArray();
        return new UUID((long) v[0] << 32 | (v[1] & 0xFFFFFFFFL), (long) v[2] << 32 | (v[3] & 0xFFFFFFFFL));
    }

    /** {Name, Properties} as the game saves a block state. */
    public static CompoundTag writeBlockState(BlockState state) {
        return (CompoundTag) BlockState.CODEC.encodeStart(NbtOps.INSTANCE, state).getOrThrow();
    }
    /** Air when the block is unknown to the given lookup or the tag does not parse. */
    public static BlockState readBlockState(HolderGetter<Block> blocks, CompoundTag tag) {
        // The game parses Name strictly and throws on a malformed id. It also applies Properties
        // one at a time, skipping unknown names or values. Here each of these cases yields air
        // instead.
        ResourceLocation id = tag.contains("Name", Tag.TAG_STRING) ? ResourceLocation.tryParse(tag.getString("Name")) : null;
        if (id == null || blocks.get(ResourceKey.create(Registries.BLOCK, id)).isEmpty()) return Blocks.AIR.defaultBlockState();
        return BlockState.CODEC.parse(NbtOps.INSTANCE, tag).result().orElseGet(Blocks.AIR::defaultBlockState);
    }
}
