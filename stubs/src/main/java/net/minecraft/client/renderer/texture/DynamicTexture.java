// Stand-in for Minecraft's DynamicTexture (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/** Keeps its pixels; uploading hands a copy to its texture id, where a read-back finds it. */
public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
        upload();
    }

    public DynamicTexture(int width, int height, boolean useCalloc) {
        this.pixels = new NativeImage(width, height, useCalloc);
        bind();
        pixels.upload(0, 0, 0, false);
    }

    public void upload() {
        if (pixels == null) throw new IllegalStateException("Trying to upload disposed texture " + getId());
        bind();
        pixels.upload(0, 0, 0, false);
    }

    public NativeImage getPixels() {
        return pixels;
    }

    @Override
    public void close() {
        if (pixels != null) {
            pixels.close();
            releaseId();
            pixels = null;
        }
    }
}
