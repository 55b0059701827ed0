// Stand-in for Minecraft's ColorRGBA (1.21.1 API): only what berksheepmod calls.
package net.minecraft.util;

public record ColorRGBA(int rgba) {
}
