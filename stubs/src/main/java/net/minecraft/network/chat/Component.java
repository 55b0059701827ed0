// Stand-in for Minecraft's Component (1.21.1 API): only what berksheepmod calls.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.brigadier.Message;
import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends Message {
    Style getStyle();
    List<Component> getSiblings();
    /** This component's own text (no siblings). */
    String getOwnText();
    MutableComponent plainCopy();
    /** The translation key and arguments, or the literal text, this component holds. */
    ComponentContents getContents();

    @Override default String getString() {
        StringBuilder b = new StringBuilder(getOwnText());
        for (Component c : getSiblings()) b.append(c.getString());
        return b.toString();
    }
    default MutableComponent copy() {
        MutableComponent m = plainCopy().setStyle(getStyle());
        for (Component c : getSiblings()) m.append(c.copy());
        return m;
    }
    /**
     * Flattens all the text under the root style, so each sibling's own style is lost. Minecraft
     * builds this through the language's visual ordering and keeps each part's style.
     */
    default FormattedCharSequence getVisualOrderText() { return FormattedCharSequence.forward(getString(), getStyle()); }

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }
    static MutableComponent empty() { return literal(""); }
    static MutableComponent translatable(String key) { return new MutableComponent(null, key, new Object[0]); }
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }

    /** JSON form: text or translate/with, the style fields, and extra for the siblings. */
    class Serializer {
        private Serializer() {}

        /**
         * Both methods ignore the registries argument here, whereas Minecraft passes it to its
         * component codec when encoding and decoding.
         */
        public static String toJson(Component c, HolderLookup.Provider registries) { return serialize(c).toString(); }
        public static MutableComponent fromJson(String json, HolderLookup.Provider registries) {
            return json == null ? null : deserialize(JsonParser.parseString(json));
        }

        static JsonElement serialize(Component c) {
            JsonObject o = new JsonObject();
            if (c instanceof MutableComponent m && m.key() != null) {
                o.addProperty("translate", m.key());
                if (m.args().length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object a : m.args()) {
                        if (a instanceof Component ac) with.add(serialize(ac));
                        else if (a instanceof Number n) with.add(n);
                        else if (a instanceof Boolean bo) with.add(bo);
                        else with.add(String.valueOf(a));
                    }
                    o.add("with", with);
                }
            } else o.addProperty("text", c.getOwnText());
            // Only the color, the five boolean flags and the click event are written and read
            // here. Minecraft's form also carries hover events, insertion text and font.
            Style s = c.getStyle();
            if (s.getColor() != null) o.addProperty("color", s.getColor().serialize());
            if (s.rawBold() != null) o.addProperty("bold", s.rawBold());
            if (s.rawItalic() != null) o.addProperty("italic", s.rawItalic());
            if (s.rawUnderlined() != null) o.addProperty("underlined", s.rawUnderlined());
            if (s.rawStrikethrough() != null) o.addProperty("strikethrough", s.rawStrikethrough());
            if (s.rawObfuscated() != null) o.addProperty("obfuscated", s.rawObfuscated());
            if (s.getClickEvent() != null) {
                JsonObject ce = new JsonObject();
                ce.addProperty("action", s.getClickEvent().getAction().getName());
                ce.addProperty("value", s.getClickEvent().getValue());
                o.add("clickEvent", ce);
            }
            if (!c.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sib : c.getSiblings()) extra.add(serialize(sib));
                o.add("extra", extra);
            }
            return o;
        }

        private static Object number(JsonPrimitive p) {
            double d = p.getAsDouble();
            if (d != Math.rint(d)) return d;
            long l = p.getAsLong();
            return l == (int) l ? (Object) (int) l : (Object) l;
        }

        static MutableComponent deserialize(JsonElement e) {
            if (e instanceof JsonPrimitive p) return literal(p.getAsString());
            if (e instanceof JsonArray a) {
                MutableComponent first = null;
                for (JsonElement el : a) {
                    if (first == null) first = deserialize(el);
                    else first.append(deserialize(el));
                }
                return first == null ? empty() : first;
            }
            JsonObject o = e.getAsJsonObject();
            MutableComponent m;
            if (o.has("translate")) {
                Object[] args = new Object[0];
                if (o.has("with")) {
                    JsonArray with = o.getAsJsonArray("with");
                    args = new Object[with.size()];
                    for (int i = 0; i < args.length; i++) {
                        JsonElement w = with.get(i);
                        args[i] = w instanceof JsonPrimitive p ? (p.isNumber() ? number(p) : p.isBoolean() ? p.getAsBoolean() : p.getAsString()) : deserialize(w);
                    }
                }
                m = translatable(o.get("translate").getAsString(), args);
            } else m = literal(o.has("text") ? o.get("text").getAsString() : "");
            Style s = Style.EMPTY;
            if (o.has("color")) s = s.withColor(TextColor.parseColor(o.get("color").getAsString()));
            if (o.has("bold")) s = s.withBold(o.get("bold").getAsBoolean());
            if (o.has("italic")) s = s.withItalic(o.get("italic").getAsBoolean());
            if (o.has("underlined")) s = s.withUnderlined(o.get("underlined").getAsBoolean());
            if (o.has("strikethrough")) s = s.withStrikethrough(o.get("strikethrough").getAsBoolean());
            if (o.has("obfuscated")) s = s.withObfuscated(o.get("obfuscated").getAsBoolean());
            if (o.has("clickEvent")) {
                JsonObject ce = o.getAsJsonObject("clickEvent");
                s = s.withClickEvent(new ClickEvent(ClickEvent.Action.valueOf(ce.get("action").getAsString().toUpperCase(java.util.Locale.ROOT)), ce.get("value").getAsString()));
            }
            m.setStyle(s);
            if (o.has("extra")) for (JsonElement x : o.getAsJsonArray("extra")) m.append(deserialize(x));
            return m;
        }
    }
}
