// Stand-in for net.minecraft.server.packs.resources.ResourceManager (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}
