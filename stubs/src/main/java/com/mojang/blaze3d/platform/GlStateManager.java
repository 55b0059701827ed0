// Stand-in for Mojang's GlStateManager (Minecraft 1.21.1 API): only what berksheepmod calls.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

/**
 * No GL context exists in the stand-in. It keeps the bound texture id and, per texture id, the pixels last
 * uploaded to it, so sizes and read-backs answer from what was really uploaded.
 */
public class GlStateManager {
    private static final int GL_TEXTURE_BINDING_2D = 0x8069;
    private static final int GL_TEXTURE_WIDTH = 0x1000;
    private static final int GL_TEXTURE_HEIGHT = 0x1001;
    private static final Map<Integer, int[]> storage = new HashMap<>();
    private static final Map<Integer, int[]> sizes = new HashMap<>();
    private static int boundTexture;

    public static void _bindTexture(int texture) {
        boundTexture = texture;
    }

    public static int _getInteger(int name) {
        return name == GL_TEXTURE_BINDING_2D ? boundTexture : 0;
    }

    public static int _getTexLevelParameter(int target, int level, int name) {
        int[] size = level == 0 ? sizes.get(boundTexture) : null;
        if (size == null) return 0;
        return name == GL_TEXTURE_WIDTH ? size[0] : name == GL_TEXTURE_HEIGHT ? size[1] : 0;
    }

    /** The bound texture takes a copy of these pixels. */
    static void storeBound(int width, int height, int[] pixels) {
        storage.put(boundTexture, pixels.clone());
        sizes.put(boundTexture, new int[] {width, height});
    }

    /** The pixels stored for the bound texture, or null when nothing was uploaded to it. */
    static int[] boundPixels() {
        return storage.get(boundTexture);
    }
}
