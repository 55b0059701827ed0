// Stand-in for net.minecraft.nbt.CompoundTag (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.nbt;

public class CompoundTag {
}
