// Stand-in for net.neoforged.neoforge.common.ModConfigSpec (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;

/**
 * A config layout built by {@link Builder}. Values read their defaults until the spec is loaded from its
 * TOML file (a plain subset: [sections], key = value, strings, numbers, booleans, lists of strings).
 */
public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private Path file;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = Collections.unmodifiableList(values);
        for (ConfigValue<?> v : values) {
            v.spec = this;
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void unload() {
        loaded = false;
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    public List<ConfigValue<?>> getValues() {
        return values;
    }

    @Override
    public void load(Path file) {
        this.file = file;
        if (Files.isRegularFile(file)) {
            try {
                String section = "";
                for (String raw : Files.readAllLines(file)) {
                    String line = raw.strip();
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    if (line.startsWith("[") && line.endsWith("]")) {
                        section = line.substring(1, line.length() - 1).strip();
                        continue;
                    }
                    int eq = line.indexOf('=');
                    if (eq < 0) continue;
                    String key = line.substring(0, eq).strip();
                    String path = section.isEmpty() ? key : section + "." + key;
                    for (ConfigValue<?> v : values) {
                        if (v.dottedPath().equals(path)) v.setFromText(line.substring(eq + 1).strip());
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            loaded = true;
        } else {
            loaded = true;
            save();
        }
    }

    /** Writes every value (with its comment) to the file it was loaded from. */
    public void save() {
        if (file == null) return;
        StringBuilder out = new StringBuilder();
        String section = null;
        for (ConfigValue<?> v : values) {
            String parent = String.join(".", v.path.subList(0, v.path.size() - 1));
            if (!parent.equals(section == null ? "" : section)) {
                out.append('\n').append('[').append(parent).append("]\n");
            }
            section = parent;
            for (String c : v.comment) out.append("# ").append(c).append('\n');
            out.append(v.path.get(v.path.size() - 1)).append(" = ").append(toText(v.get())).append('\n');
        }
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, out.toString().stripLeading());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String toText(Object o) {
        if (o instanceof String s) return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
        if (o instanceof Enum<?> e) return '"' + e.name() + '"';
        if (o instanceof List<?> l) {
            List<String> parts = new ArrayList<>();
            for (Object x : l) parts.add(toText(x));
            return "[" + String.join(", ", parts) + "]";
        }
        return String.valueOf(o);
    }

    private static String unquote(String s) {
        s = s.strip();
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
        }
        return s;
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private List<String> comment = List.of();

        public Builder comment(String... comment) {
            this.comment = Arrays.asList(comment);
            return this;
        }

        public Builder push(String path) {
            currentPath.addAll(Arrays.asList(path.split("\\.")));
            // Any pending comment is dropped here, so the file never shows a comment above a
            // section header; NeoForge instead keeps a comment given just before push as the
            // comment of the new section.
            comment = List.of();
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > currentPath.size()) {
                throw new IllegalArgumentException("Attempted to pop " + count + " elements when we only had: " + currentPath);
            }
            for (int i = 0; i < count; i++) currentPath.remove(currentPath.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = List.of();
            return value;
        }

        private List<String> path(String name) {
            List<String> p = new ArrayList<>(currentPath);
            p.addAll(Arrays.asList(name.split("\\.")));
            return p;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path(path), comment, defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path(path), comment, defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(path), comment, defaultValue, min, max));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return add(new EnumValue<>(path(path), comment, defaultValue));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            Predicate<Object> valid = o -> o instanceof List<?> l && l.stream().allMatch(elementValidator);
            return add(new ConfigValue<List<? extends T>>(path(path), comment, List.copyOf(defaultValue), valid) {
                @Override
                Object parse(String text) {
                    String t = text.strip();
                    if (!t.startsWith("[") || !t.endsWith("]")) return null;
                    String inner = t.substring(1, t.length() - 1).strip();
                    List<Object> out = new ArrayList<>();
                    if (!inner.isEmpty()) {
                        for (String part : inner.split(",")) out.add(unquote(part));
                    }
                    return out;
                }
            });
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(new ArrayList<>(values));
        }
    }

    /** One setting: its default until the spec loads, then what the file holds (or what set() stored). */
    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final List<String> comment;
        private final T defaultValue;
        private final Predicate<Object> validator;
        ModConfigSpec spec;
        private T value;

        ConfigValue(List<String> path, List<String> comment, T defaultValue, Predicate<Object> validator) {
            this.path = List.copyOf(path);
            this.comment = List.copyOf(comment);
            this.defaultValue = defaultValue;
            this.validator = validator;
        }

        public List<String> getPath() {
            return path;
        }

        String dottedPath() {
            return String.join(".", path);
        }

        @Override
        public T get() {
            return value == null || spec == null || !spec.isLoaded() ? defaultValue : value;
        }

        public T getDefault() {
            return defaultValue;
        }

        public void set(T value) {
            this.value = value;
        }

        /** Writes the whole spec back to its file. */
        public void save() {
            if (spec != null) spec.save();
        }

        Object parse(String text) {
            return unquote(text);
        }

        @SuppressWarnings("unchecked")
        void setFromText(String text) {
            Object parsed;
            try {
                parsed = parse(text);
            } catch (RuntimeException e) {
                parsed = null;
            }
            // A value that fails to parse or validate reads as the default from then on, but the
            // bad text stays in the file; NeoForge corrects such entries and saves the corrected
            // config back to disk.
            this.value = parsed != null && validator.test(parsed) ? (T) parsed : null;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, List<String> comment, boolean defaultValue) {
            super(path, comment, defaultValue, o -> o instanceof Boolean);
        }

        @Override
        Object parse(String text) {
            return text.equals("true") ? Boolean.TRUE : text.equals("false") ? Boolean.FALSE : null;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, List<String> comment, int defaultValue, int min, int max) {
            super(path, comment, defaultValue, o -> o instanceof Integer i && i >= min && i <= max);
        }

        @Override
        Object parse(String text) {
            return Integer.valueOf(text);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, List<String> comment, double defaultValue, double min, double max) {
            super(path, comment, defaultValue, o -> o instanceof Double d && d >= min && d <= max);
        }

        @Override
        Object parse(String text) {
            return Double.valueOf(text);
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private final Class<T> clazz;

        EnumValue(List<String> path, List<String> comment, T defaultValue) {
            super(path, comment, defaultValue, o -> defaultValue.getDeclaringClass().isInstance(o));
            this.clazz = defaultValue.getDeclaringClass();
        }

        @Override
        Object parse(String text) {
            return Enum.valueOf(clazz, unquote(text).toUpperCase(Locale.ROOT));
        }
    }
}
