// Stand-in for net.minecraft.client.renderer.MultiBufferSource (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    public static class BufferSource {
    }
}
