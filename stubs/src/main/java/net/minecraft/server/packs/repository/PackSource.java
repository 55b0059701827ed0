// Stand-in for net.minecraft.server.packs.repository.PackSource (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.server.packs.repository;

public class PackSource {
}
