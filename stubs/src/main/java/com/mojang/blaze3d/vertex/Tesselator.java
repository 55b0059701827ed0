// Stand-in for Mojang's Tesselator (Minecraft 1.21.1 API): only what berksheepmod calls.
package com.mojang.blaze3d.vertex;

public class Tesselator {
    private static Tesselator instance;
    private final ByteBufferBuilder buffer;

    public Tesselator(int capacity) {
        this.buffer = new ByteBufferBuilder(capacity);
    }

    /**
     * Creates it lazily; the real one throws before init() has run.
     */
    public static synchronized Tesselator getInstance() {
        if (instance == null) instance = new Tesselator(786432);
        return instance;
    }

    public BufferBuilder begin(VertexFormat.Mode mode, VertexFormat format) {
        return new BufferBuilder(buffer, mode, format);
    }
}
