// Stand-in for Minecraft's DifficultyInstance (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;
    private final float effectiveDifficulty;

    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
        // Ignores chunkInhabitedTime and moonBrightness, both of which the game's formula uses.
        this.effectiveDifficulty = base == Difficulty.PEACEFUL ? 0.0F : base.getId() + Math.min(1.0F, levelTime / 1440000.0F) * 0.5F;
    }
}
