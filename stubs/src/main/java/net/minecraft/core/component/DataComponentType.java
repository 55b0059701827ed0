// Stand-in for Minecraft's DataComponentType (1.21.1 API): only what berksheepmod calls.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public interface DataComponentType<T> {
    /** Null for a component that is not saved. */
    Codec<T> codec();
    /** Null for a component that is not sent to clients. */
    StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec();

    static <T> Builder<T> builder() { return new Builder<>(); }

    class Builder<T> {
        private Codec<T> codec;
        private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        public Builder<T> persistent(Codec<T> codec) { this.codec = codec; return this; }
        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) { this.streamCodec = streamCodec; return this; }
        /**
         * Keeps a null stream codec when none is set, while the game builds one from the saved
         * codec and throws if both are missing.
         */
        public DataComponentType<T> build() {
            Codec<T> c = codec;
            StreamCodec<? super RegistryFriendlyByteBuf, T> s = streamCodec;
            return new DataComponentType<>() {
                public Codec<T> codec() { return c; }
                public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() { return s; }
                public String toString() { return String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this)); }
            };
        }
    }
}
