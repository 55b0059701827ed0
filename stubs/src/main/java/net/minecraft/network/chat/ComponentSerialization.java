// Stand-in for Minecraft's ComponentSerialization (1.21.1 API): only what berksheepmod calls.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** A component's data form is its JSON tree (text/translate/with, style fields, extra), written in whatever format the ops use. */
public class ComponentSerialization {
    public static final Codec<Component> CODEC = new Codec<>() {
        public <T> DataResult<T> encode(Component c, DynamicOps<T> ops, T prefix) { return DataResult.success(fromJson(ops, Component.Serializer.serialize(c))); }
        public <T> DataResult<Pair<Component, T>> decode(DynamicOps<T> ops, T input) {
            try {
                return DataResult.success(Pair.of(Component.Serializer.deserialize(toJson(ops, input)), ops.empty()));
            } catch (RuntimeException e) {
                return DataResult.error(() -> "Not a text component: " + input + " (" + e.getMessage() + ")");
            }
        }
    };
    /**
     * Components cross the network as a JSON string capped at 262144 characters in this stub,
     * unlike Minecraft 1.21.1, which writes them as NBT through CODEC; this stub also uses one
     * codec for both fields, whereas Minecraft's untrusted STREAM_CODEC reads its NBT under a size
     * quota.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> TRUSTED_STREAM_CODEC = StreamCodec.of(
            (buf, c) -> buf.writeUtf(Component.Serializer.toJson(c, buf.registryAccess()), 262144),
            buf -> Component.Serializer.fromJson(buf.readUtf(262144), buf.registryAccess()));
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = TRUSTED_STREAM_CODEC;

    private static <T> T fromJson(DynamicOps<T> ops, JsonElement e) {
        if (e instanceof JsonPrimitive p) return p.isBoolean() ? ops.createBoolean(p.getAsBoolean()) : p.isNumber() ? ops.createNumeric(p.getAsNumber()) : ops.createString(p.getAsString());
        if (e instanceof JsonArray a) {
            java.util.List<T> l = new java.util.ArrayList<>();
            for (JsonElement x : a) l.add(fromJson(ops, x));
            return ops.createList(l.stream());
        }
        if (e instanceof JsonObject o) {
            Map<String, T> m = new LinkedHashMap<>();
            o.entrySet().forEach(en -> m.put(en.getKey(), fromJson(ops, en.getValue())));
            return ops.createMap(m);
        }
        return ops.empty();
    }
    private static <T> JsonElement toJson(DynamicOps<T> ops, T t) {
        DataResult<String> s = ops.getStringValue(t);
        if (s.isSuccess()) return new JsonPrimitive(s.getOrThrow());
        DataResult<Map<String, T>> m = ops.getMap(t);
        if (m.isSuccess()) {
            JsonObject o = new JsonObject();
            m.getOrThrow().forEach((k, v) -> o.add(k, toJson(ops, v)));
            return o;
        }
        DataResult<java.util.stream.Stream<T>> l = ops.getStream(t);
        if (l.isSuccess()) {
            JsonArray a = new JsonArray();
            l.getOrThrow().forEach(v -> a.add(toJson(ops, v)));
            return a;
        }
        DataResult<Number> n = ops.getNumberValue(t);
        if (n.isSuccess()) return new JsonPrimitive(n.getOrThrow());
        return JsonNull.INSTANCE;
    }
}
