// Stand-in for net.minecraft.client.renderer.entity.EntityRendererProvider (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer.entity;

public interface EntityRendererProvider {
    public static class Context {
    }
}
