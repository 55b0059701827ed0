// Stand-in for Mojang's VertexBuffer (Minecraft 1.21.1 API): only what berksheepmod calls.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Matrix4f;

public class VertexBuffer implements AutoCloseable {
    private static VertexBuffer bound;
    private final Usage usage;
    private MeshData.DrawState uploaded;
    private boolean closed;

    public VertexBuffer(Usage usage) {
        this.usage = usage;
    }

    /**
     * Only records this buffer; the real bind also binds its GL vertex array.
     */
    public void bind() {
        bound = this;
    }

    public static void unbind() {
        bound = null;
    }

    public void upload(MeshData mesh) {
        if (closed) return;
        uploaded = mesh.drawState();
        mesh.close();
    }

    /** Nothing is drawn in the stand-in. */
    public void drawWithShader(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
    }

    @Override
    public void close() {
        closed = true;
        uploaded = null;
        if (bound == this) bound = null;
    }

    public enum Usage {
        STATIC,
        DYNAMIC
    }
}
