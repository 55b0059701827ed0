// Stand-in for net.minecraft.world.level.GameRules (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level;

public class GameRules {
    public static class BooleanValue {
    }
    public static class Category {
    }
    public static class Key<T> {
    }
    public static class Value<T> {
    }
}
