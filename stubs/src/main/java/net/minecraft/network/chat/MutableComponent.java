// Stand-in for Minecraft's MutableComponent (1.21.1 API): only what berksheepmod calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/** Literal text or a translation key with its arguments, a style and sibling components. */
public class MutableComponent implements Component {
    private final String text, key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }

    String key() { return key; }
    Object[] args() { return args; }

    /** A translation reads its key in the language in force, its %s and %n$s filled with the arguments; a missing key shows as itself. */
    @Override public String getOwnText() {
        if (key == null) return text;
        String format = Language.getInstance().getOrDefault(key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            int end = i + 1;
            while (c == '%' && end < format.length() && Character.isDigit(format.charAt(end))) end++;
            boolean indexed = end > i + 1 && end + 1 < format.length() && format.charAt(end) == '$' && format.charAt(end + 1) == 's';
            if (c == '%' && end < format.length() && format.charAt(end) == '%') { out.append('%'); i = end; }
            else if (c == '%' && end == i + 1 && end < format.length() && format.charAt(end) == 's') { out.append(arg(next++)); i = end; }
            else if (c == '%' && indexed) { out.append(arg(Integer.parseInt(format.substring(i + 1, end)) - 1)); i = end + 1; }
            else out.append(c);
        }
        return out.toString();
    }
    private String arg(int index) {
        // An argument index outside args becomes empty text in this stub, while Minecraft treats
        // it as a format error and shows the untranslated format string.
        if (index < 0 || index >= args.length) return "";
        return args[index] instanceof Component c ? c.getString() : String.valueOf(args[index]);
    }
    @Override public ComponentContents getContents() {
        return key != null ? new net.minecraft.network.chat.contents.TranslatableContents(key, args)
                : new net.minecraft.network.chat.contents.PlainTextContents(text);
    }
    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }
    @Override public MutableComponent plainCopy() {
        Object[] a = args.clone();
        for (int i = 0; i < a.length; i++) if (a[i] instanceof Component c) a[i] = c.copy();
        return new MutableComponent(text, key, a);
    }

    public MutableComponent setStyle(Style s) { this.style = s; return this; }
    public MutableComponent append(String s) { return append(Component.literal(s)); }
    public MutableComponent append(Component c) { siblings.add(c); return this; }
    public MutableComponent withStyle(UnaryOperator<Style> f) { return setStyle(f.apply(style)); }
    public MutableComponent withStyle(Style s) { return setStyle(s.applyTo(style)); }
    public MutableComponent withStyle(ChatFormatting... fs) { return setStyle(style.applyFormats(fs)); }
    public MutableComponent withStyle(ChatFormatting f) { return setStyle(style.applyFormat(f)); }
    public MutableComponent withColor(int rgb) { return setStyle(style.withColor(rgb)); }

    @Override public boolean equals(Object o) {
        return this == o || o instanceof MutableComponent m && Objects.equals(text, m.text) && Objects.equals(key, m.key)
                && Arrays.equals(args, m.args) && style.equals(m.style) && siblings.equals(m.siblings);
    }
    @Override public int hashCode() { return Objects.hash(text, key, Arrays.hashCode(args), style, siblings); }
    @Override public String toString() {
        return (key != null ? "translation{key='" + key + "', args=" + Arrays.toString(args) + "}" : "literal{" + text + "}")
                + (style.isEmpty() ? "" : "[style=" + style + "]") + (siblings.isEmpty() ? "" : "[siblings=" + siblings + "]");
    }
}
