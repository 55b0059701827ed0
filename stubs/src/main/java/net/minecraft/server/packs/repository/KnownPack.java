// Stand-in for Minecraft's KnownPack (1.21.1 API): only what berksheepmod calls.
package net.minecraft.server.packs.repository;

public record KnownPack(String namespace, String id, String version) {
}
