// Stand-in for Mojang's NativeImage (Minecraft 1.21.1 API): only what berksheepmod calls.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import javax.imageio.ImageIO;

/** Pixels live in a Java int array, packed ABGR as the real image packs them. */
public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    /**
     * useCalloc is ignored here: a Java array always starts zeroed, whereas Minecraft's non-calloc
     * path leaves native memory uninitialised.
     */
    public NativeImage(int width, int height, boolean useCalloc) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage read = ImageIO.read(in);
        if (read == null) throw new IOException("Could not load image: not a readable image");
        NativeImage image = new NativeImage(read.getWidth(), read.getHeight(), false);
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) {
                image.pixels[y * image.width + x] = swapRedBlue(read.getRGB(x, y));
            }
        }
        return image;
    }

    private static int swapRedBlue(int colour) {
        return colour & 0xFF00FF00 | (colour & 0xFF) << 16 | colour >> 16 & 0xFF;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    private int[] pixels() {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        return pixels;
    }

    public int getPixelRGBA(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException(String.format("(%s, %s) outside of image bounds (%s, %s)", x, y, width, height));
        }
        return pixels()[y * width + x];
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException(String.format("(%s, %s) outside of image bounds (%s, %s)", x, y, width, height));
        }
        pixels()[y * width + x] = abgr;
    }

    public void copyFrom(NativeImage other) {
        if (other.width != width || other.height != height) {
            throw new IllegalArgumentException("Image size mismatch while copying");
        }
        System.arraycopy(other.pixels(), 0, pixels(), 0, pixels.length);
    }

    /** Hands these pixels to the bound texture. */
    public void upload(int level, int xOffset, int yOffset, boolean mipmap) {
        // Level, offsets and mipmap are ignored here; the whole image replaces the bound texture,
        // unlike Minecraft's sub-image upload at the given offset.
        GlStateManager.storeBound(width, height, pixels());
    }

    /** Reads the bound texture's pixels back into this image; alpha forced opaque when asked. */
    public void downloadTexture(int level, boolean opaque) {
        int[] stored = GlStateManager.boundPixels();
        int[] own = pixels();
        // Level is ignored here, unlike Minecraft, which reads the given mip level; with no upload
        // or a size mismatch the image stays unchanged.
        if (stored == null || stored.length != own.length) return;
        for (int i = 0; i < own.length; i++) own[i] = opaque ? stored[i] | 0xFF000000 : stored[i];
    }

    public void writeToFile(Path path) throws IOException {
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                out.setRGB(x, y, swapRedBlue(pixels()[y * width + x]));
            }
        }
        if (!ImageIO.write(out, "png", path.toFile())) throw new IOException("No PNG writer");
    }

    @Override
    public void close() {
        pixels = null;
    }
}
