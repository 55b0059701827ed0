package net.lorrotix.berksheeplesson.paint.canvas.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.lorrotix.berksheeplesson.paint.PaintGrid;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

/**
 * The client's copies of painting bitmaps, and the dynamic textures built
 * from them. Pictures arrive whole or as patches of single cells.
 */
@EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT)
public final class ClientPaintings {

    private static final Map<Integer, Picture> PICTURES = new HashMap<>();

    private ClientPaintings() {}

    private static final class Picture {
        final int width, height;
        final int[] pixels;
        final DynamicTexture texture;
        final ResourceLocation location;
        boolean dirty = true;

        Picture(int picture, int width, int height, int[] pixels) {
            this.width = width;
            this.height = height;
            this.pixels = pixels;
            this.texture = new DynamicTexture(new NativeImage(width, height, false));
            this.location = Minecraft.getInstance().getTextureManager()
                    .register("berksheepmod_painting_" + picture, texture);
        }

        void upload() {
            NativeImage image = texture.getPixels();
            // Nothing is uploaded here and dirty stays set, so the next call tries again.
            if (image == null) return;

            // Paint is composited over the tiled parchment so the result is opaque.
            int[] under = parchment();
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int paint = pixels[y * width + x];
                    // The parchment tile repeats every 16 pixels: x=37 samples column 5.
                    int base = under[(y & 15) * 16 + (x & 15)];
                    int argb = over(paint, base);
                    // NativeImage stores ABGR
                    image.setPixelRGBA(x, y, (argb & 0xFF000000) | ((argb & 0xFF) << 16) | (argb & 0x00FF00) | ((argb >> 16) & 0xFF));
                }
            }
            texture.upload();
            dirty = false;
        }
    }

    /**
     * The texture of a picture, created on first use or when its size changed,
     * and uploaded again if its pixels changed since the last call.
     */
    public static ResourceLocation texture(int picture, int width, int height) {
        Picture found = PICTURES.get(picture);
        // A size change throws away the old pixels. The new bitmap starts all zero, fully
        // transparent, so only parchment shows until a full picture arrives.
        if (found == null || found.width != width || found.height != height) {
            if (found != null) Minecraft.getInstance().getTextureManager().release(found.location);
            found = new Picture(picture, width, height, new int[width * height]);
            PICTURES.put(picture, found);
        }
        if (found.dirty) found.upload();
        return found.location;
    }

    public static void accept(int picture, PaintGrid grid) {
        Picture old = PICTURES.remove(picture);
        if (old != null) Minecraft.getInstance().getTextureManager().release(old.location);
        // The grid's array is copied so later patches do not write into it. A new picture is
        // dirty, so the next texture() call uploads it.
        PICTURES.put(picture, new Picture(picture, grid.width(), grid.height(), grid.pixels().clone()));
    }

    /** Applies single-cell changes; ignored if the picture is unknown or of another size. */
    public static void patch(int picture, int width, int height, int[] cells, int[] colours) {
        Picture found = PICTURES.get(picture);
        if (found == null || found.width != width || found.height != height) return;
        for (int i = 0; i < cells.length; i++)
            if (cells[i] >= 0 && cells[i] < found.pixels.length)
                found.pixels[cells[i]] = colours[i];
        found.dirty = true;
    }

    /** Source-over blend of two ARGB colours; the result is opaque. */
    private static int over(int top, int under) {
        int alpha = top >>> 24;
        if (alpha == 255) return top;
        // The background is forced opaque here too.
        if (alpha == 0) return under | 0xFF000000;
        // Integer division truncates. 0x80FF0000 over 0xFF0000FF gives r=128 and b=127, so the
        // result is 0xFF80007F.
        int r = (((top >> 16) & 255) * alpha + ((under >> 16) & 255) * (255 - alpha)) / 255;
        int g = (((top >> 8) & 255) * alpha + ((under >> 8) & 255) * (255 - alpha)) / 255;
        int b = ((top & 255) * alpha + (under & 255) * (255 - alpha)) / 255;
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /** Fallback parchment colour when the texture cannot be read. */
    private static final int PARCHMENT_COLOUR = 0xFFE6D7B4;

    /** The 16×16 parchment tile as opaque ARGB, cached until logout. */
    private static int[] parchment;

    private static int[] parchment() {
        if (parchment != null) return parchment;
        int[] out = new int[16 * 16];
        Arrays.fill(out, PARCHMENT_COLOUR);

        try (InputStream in = Minecraft.getInstance().getResourceManager()
                .open(ResourceLocation.fromNamespaceAndPath("berksheepmod", "textures/block/canvas.png"));
             NativeImage image = NativeImage.read(in)) {
            for (int y = 0; y < 16; y++)
                for (int x = 0; x < 16; x++) {
                    // A smaller texture is tiled by the modulo. For a larger one, only its
                    // top-left 16×16 is used.
                    int abgr = image.getPixelRGBA(x % image.getWidth(), y % image.getHeight());
                    out[y * 16 + x] = 0xFF000000 | ((abgr & 0xFF) << 16) | (abgr & 0x00FF00) | ((abgr >> 16) & 0xFF);
                }
        } catch (Exception unreadable) {
            // keep the fallback colour
        }
        parchment = out;
        return out;
    }

    @SubscribeEvent
    public static void onLeave(ClientPlayerNetworkEvent.LoggingOut event) {
        PICTURES.values().forEach(picture -> Minecraft.getInstance().getTextureManager().release(picture.location));
        PICTURES.clear();
        // A failed read stays cached too, so resetting here lets the next session read the texture
        // again.
        parchment = null;
    }
}
