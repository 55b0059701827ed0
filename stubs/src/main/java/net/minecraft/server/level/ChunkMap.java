// Stand-in for Minecraft's ChunkMap (1.21.1 API): only what berksheepmod calls.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

public class ChunkMap {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final Map<Long, ChunkHolder> holders = new HashMap<>();
    private final Map<Long, CompoundTag> saved = new HashMap<>();

    public ChunkMap(ServerLevel level, ChunkGenerator generator, RandomState randomState) {
        this.level = level;
        this.generator = generator;
        this.randomState = randomState;
    }

    public ChunkGenerator generator() { return generator; }
    public RandomState randomState() { return randomState; }
    @Nullable
    protected ChunkHolder getVisibleChunkIfPresent(long pos) { return holders.get(pos); }
    // Nothing is written to disk here, so a chunk was only ever "saved" if this map was told so.
    public CompletableFuture<Optional<CompoundTag>> read(ChunkPos pos) {
        return CompletableFuture.completedFuture(Optional.ofNullable(saved.get(pos.toLong())));
    }
}
