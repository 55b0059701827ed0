// Stand-in for net.minecraft.server.packs.PackType (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.server.packs;

public enum PackType {
    ;
}
