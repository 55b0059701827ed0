// Stand-in for net.minecraft.server.packs.repository.Pack (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.server.packs.repository;

public class Pack {
    public static class Position {
    }
}
