// Stand-in for Minecraft's Stat (1.21.1 API): only what berksheepmod calls.
package net.minecraft.stats;

/**
 * Unlike the game's Stat: no formatter, and not a scoreboard criterion.
 */
public class Stat<T> {
    private final StatType<T> type;
    private final T value;

    protected Stat(StatType<T> type, T value) { this.type = type; this.value = value; }

    public StatType<T> getType() { return type; }
    public T getValue() { return value; }
    @Override public String toString() { return "Stat{" + type.getRegistry().key().location() + ":" + type.getRegistry().getKey(value) + "}"; }
}
