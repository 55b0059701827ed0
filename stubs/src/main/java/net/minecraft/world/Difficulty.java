// Stand-in for Minecraft's Difficulty (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD;

    public int getId() { return ordinal(); }
}
