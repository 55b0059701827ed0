// Stand-in for net.minecraft.nbt.NbtUtils (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.nbt;

public class NbtUtils {
}
