// Stand-in for Minecraft's Position (1.21.1 API): only what berksheepmod calls.
package net.minecraft.core;

public interface Position {
    double x();
    double y();
    double z();
}
