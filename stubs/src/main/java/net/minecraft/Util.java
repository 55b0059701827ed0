// Stand-in for net.minecraft.Util (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft;

public class Util {
}
