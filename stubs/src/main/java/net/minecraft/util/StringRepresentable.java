// Stand-in for net.minecraft.util.StringRepresentable (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.util;

public interface StringRepresentable {
}
