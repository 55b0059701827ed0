// Stand-in for Minecraft's EntityDataSerializer (1.21.1 API): only what berksheepmod calls.
package net.minecraft.network.syncher;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public interface EntityDataSerializer<T> {
    StreamCodec<? super RegistryFriendlyByteBuf, T> codec();

    default EntityDataAccessor<T> createAccessor(int id) { return new EntityDataAccessor<>(id, this); }
    default T copy(T value) { return value; }

    static <T> EntityDataSerializer<T> forValueType(StreamCodec<? super RegistryFriendlyByteBuf, T> codec) { return () -> codec; }
}
