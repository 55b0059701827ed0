// Stand-in for Minecraft's LightTexture (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer;

/** Packs block and sky light into one int; turning the light layer on and off has no GL to touch. */
public class LightTexture {
    public static final int FULL_BRIGHT = 0xF000F0;

    public static int pack(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }

    public static int block(int packedLight) {
        return packedLight >> 4 & 0xFFFF;
    }

    public static int sky(int packedLight) {
        return packedLight >> 20 & 0xFFFF;
    }

    public void turnOnLightLayer() {
    }

    public void turnOffLightLayer() {
    }
}
