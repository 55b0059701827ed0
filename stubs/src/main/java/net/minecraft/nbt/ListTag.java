// Stand-in for net.minecraft.nbt.ListTag (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.nbt;

public class ListTag {
}
