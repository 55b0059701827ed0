// Stand-in for Mojang's MeshData (Minecraft 1.21.1 API): only what berksheepmod calls.
package com.mojang.blaze3d.vertex;

public class MeshData implements AutoCloseable {
    private final DrawState drawState;
    private boolean closed;

    MeshData(DrawState drawState) {
        this.drawState = drawState;
    }

    public DrawState drawState() {
        return drawState;
    }

    /**
     * Closing only sets a flag here; no buffer is freed.
     */
    @Override
    public void close() {
        closed = true;
    }

    public record DrawState(VertexFormat format, int vertexCount, int indexCount, VertexFormat.Mode mode) {
    }
}
