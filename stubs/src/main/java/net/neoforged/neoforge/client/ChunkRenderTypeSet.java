// Stand-in for net.neoforged.neoforge.client.ChunkRenderTypeSet (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.client;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.client.renderer.RenderType;

/** An immutable set of chunk render types. */
public final class ChunkRenderTypeSet implements Iterable<RenderType> {
    private final Set<RenderType> types;

    private ChunkRenderTypeSet(Set<RenderType> types) {
        this.types = types;
    }

    public static ChunkRenderTypeSet of(RenderType... renderTypes) {
        // Takes any render type and keeps argument order; NeoForge rejects non-chunk types and
        // iterates in chunk layer order.
        return new ChunkRenderTypeSet(new LinkedHashSet<>(Arrays.asList(renderTypes)));
    }

    public boolean isEmpty() {
        return types.isEmpty();
    }

    public boolean contains(RenderType renderType) {
        return types.contains(renderType);
    }

    @Override
    public Iterator<RenderType> iterator() {
        return java.util.Collections.unmodifiableSet(types).iterator();
    }
}
