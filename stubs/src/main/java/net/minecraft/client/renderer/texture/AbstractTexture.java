// Stand-in for Minecraft's AbstractTexture (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.GlStateManager;
import java.util.concurrent.atomic.AtomicInteger;

/** No GL: a texture gets a made-up id, and binding records it as the bound texture. */
public abstract class AbstractTexture implements AutoCloseable {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    protected int id = -1;

    public int getId() {
        if (id == -1) id = NEXT_ID.getAndIncrement();
        return id;
    }

    public void releaseId() {
        id = -1;
    }

    public void bind() {
        GlStateManager._bindTexture(getId());
    }

    @Override
    public void close() {
    }
}
