// Stand-in for Minecraft's ResourceManager (1.21.1 API): only what berksheepmod calls.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager extends ResourceProvider {
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);
}
