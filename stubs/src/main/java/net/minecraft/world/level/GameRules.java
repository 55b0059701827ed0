// Stand-in for Minecraft's GameRules (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    private static final Map<Key<?>, Type<?>> TYPES = new LinkedHashMap<>();
    public static final Key<BooleanValue> RULE_DOMOBLOOT = register("doMobLoot", Category.DROPS, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_DOENTITYDROPS = register("doEntityDrops", Category.DROPS, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_MOBGRIEFING = register("mobGriefing", Category.MOBS, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_DAYLIGHT = register("doDaylightCycle", Category.UPDATES, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_DOMOBSPAWNING = register("doMobSpawning", Category.SPAWNING, BooleanValue.create(true));
    public static final Key<IntegerValue> RULE_RANDOMTICKING = register("randomTickSpeed", Category.UPDATES, IntegerValue.create(3));

    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();

    public static synchronized <T extends Value<T>> Key<T> register(String id, Category category, Type<T> type) {
        Key<T> key = new Key<>(id, category);
        if (TYPES.putIfAbsent(key, type) != null) throw new IllegalStateException("Duplicate game rule registration for " + id);
        return key;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends Value<T>> T getRule(Key<T> key) {
        return (T) rules.computeIfAbsent(key, k -> TYPES.get(k).create());
    }
    public boolean getBoolean(Key<BooleanValue> key) { return getRule(key).get(); }
    /** Every rule's value as text, as level.dat keeps them. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public net.minecraft.nbt.CompoundTag createTag() {
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        // Only the six rules registered here are written or read; the game's tag holds every one
        // of its rules.
        for (Key<?> key : TYPES.keySet()) tag.putString(key.getId(), getRule((Key) key).serialize());
        return tag;
    }
    /** Takes back the rules a save kept; rules it lacks keep their values. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void loadFromTag(net.minecraft.nbt.CompoundTag tag) {
        for (Key<?> key : TYPES.keySet()) {
            if (tag.contains(key.getId(), net.minecraft.nbt.Tag.TAG_STRING)) getRule((Key) key).deserialize(tag.getString(key.getId()));
        }
    }
    public int getInt(Key<IntegerValue> key) { return getRule(key).get(); }

    public enum Category { PLAYER, UPDATES, CHAT, DROPS, MISC, MOBS, SPAWNING }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final Category category;
        Key(String id, Category category) { this.id = id; this.category = category; }
        public String getId() { return id; }
        public Category getCategory() { return category; }
        @Override public boolean equals(Object o) { return o instanceof Key<?> k && k.id.equals(id); }
        @Override public int hashCode() { return id.hashCode(); }
        @Override public String toString() { return id; }
    }

    public static class Type<T extends Value<T>> {
        private final Supplier<T> factory;
        Type(Supplier<T> factory) { this.factory = factory; }
        T create() { return factory.get(); }
    }

    public abstract static class Value<T extends Value<T>> {
        public abstract String serialize();
        protected abstract void deserialize(String value);
        public abstract int getCommandResult();
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;
        BooleanValue(boolean value) { this.value = value; }
        public static Type<BooleanValue> create(boolean initial) { return new Type<>(() -> new BooleanValue(initial)); }
        public boolean get() { return value; }
        /**
         * The server is ignored and no change callback runs; the game's set notifies the rule's
         * listener.
         */
        public void set(boolean value, MinecraftServer server) { this.value = value; }
        @Override public String serialize() { return Boolean.toString(value); }
        @Override protected void deserialize(String text) { value = Boolean.parseBoolean(text); }
        @Override public int getCommandResult() { return value ? 1 : 0; }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;
        IntegerValue(int value) { this.value = value; }
        public static Type<IntegerValue> create(int initial) { return new Type<>(() -> new IntegerValue(initial)); }
        public int get() { return value; }
        /**
         * As with the boolean rule, no change callback runs here.
         */
        public void set(int value, MinecraftServer server) { this.value = value; }
        @Override public String serialize() { return Integer.toString(value); }
        @Override protected void deserialize(String text) {
            // Text that is not a number keeps the old value; the game's parse gives 0 instead.
            try { value = Integer.parseInt(text); } catch (NumberFormatException ignored) { }
        }
        @Override public int getCommandResult() { return value; }
    }
}
