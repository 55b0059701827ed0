// Stand-in for Minecraft's GraphicsStatus (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client;

public enum GraphicsStatus {
    FAST,
    FANCY,
    FABULOUS
}
