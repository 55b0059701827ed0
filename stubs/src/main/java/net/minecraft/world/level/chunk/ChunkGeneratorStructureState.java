// Stand-in for Minecraft's ChunkGeneratorStructureState (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.RandomState;

public class ChunkGeneratorStructureState {
    private final RandomState randomState;
    private final BiomeSource biomeSource;
    private final long levelSeed;

    /**
     * This constructor is public here, whereas the game's is private and also takes the structure
     * sets.
     */
    public ChunkGeneratorStructureState(RandomState randomState, BiomeSource biomeSource, long levelSeed) {
        this.randomState = randomState; this.biomeSource = biomeSource; this.levelSeed = levelSeed;
    }

    public RandomState randomState() { return randomState; }
    public long getLevelSeed() { return levelSeed; }
}
