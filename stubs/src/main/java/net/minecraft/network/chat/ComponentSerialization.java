// Stand-in for Minecraft's ComponentSerialization (1.21.1 API): only what berksheepmod calls.
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** Components travel and are stored as their JSON text. */
public class ComponentSerialization {
    public static final Codec<Component> CODEC = Codec.STRING.xmap(s -> Component.Serializer.fromJson(s, null), c -> Component.Serializer.toJson(c, null));
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> TRUSTED_STREAM_CODEC = StreamCodec.of(
            (buf, c) -> buf.writeUtf(Component.Serializer.toJson(c, buf.registryAccess()), 262144),
            buf -> Component.Serializer.fromJson(buf.readUtf(262144), buf.registryAccess()));
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = TRUSTED_STREAM_CODEC;
}
