// Stand-in for net.minecraft.client.renderer.RenderStateShard (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer;

public class RenderStateShard {
    public static class LineStateShard {
    }
    public static class ShaderStateShard {
    }
    public static class TextureStateShard {
    }
}
