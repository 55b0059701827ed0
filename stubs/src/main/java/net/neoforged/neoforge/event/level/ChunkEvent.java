// Stand-in for net.neoforged.neoforge.event.level.ChunkEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.neoforged.bus.api.Event;

public abstract class ChunkEvent extends Event {
    private final ChunkAccess chunk;

    public ChunkEvent(ChunkAccess chunk) {
        this.chunk = chunk;
    }

    public ChunkAccess getChunk() {
        return chunk;
    }

    public static class Load extends ChunkEvent {
        /**
         * newChunk is dropped; NeoForge's Load reports it through isNewChunk().
         */
        public Load(ChunkAccess chunk, boolean newChunk) {
            super(chunk);
        }
    }
}
