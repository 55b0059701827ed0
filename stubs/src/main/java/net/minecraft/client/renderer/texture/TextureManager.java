// Stand-in for Minecraft's TextureManager (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** Holds the textures registered under their ids. */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();
    private final Map<String, Integer> prefixCounts = new HashMap<>();

    public void register(ResourceLocation path, AbstractTexture texture) {
        AbstractTexture old = byPath.put(path, texture);
        if (old != null && old != texture) old.close();
    }

    /** Registers a dynamic texture under a fresh "dynamic/NAME_N" id and gives the id back. */
    public ResourceLocation register(String name, DynamicTexture texture) {
        int n = prefixCounts.merge(name, 1, Integer::sum);
        ResourceLocation id = ResourceLocation.withDefaultNamespace(String.format(java.util.Locale.ROOT, "dynamic/%s_%d", name, n));
        register(id, texture);
        return id;
    }

    public AbstractTexture getTexture(ResourceLocation path, AbstractTexture defaultTexture) {
        return byPath.getOrDefault(path, defaultTexture);
    }

    public void release(ResourceLocation path) {
        AbstractTexture texture = byPath.remove(path);
        if (texture != null) texture.close();
    }
}
