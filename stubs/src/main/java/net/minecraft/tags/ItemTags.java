// Stand-in for net.minecraft.tags.ItemTags (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.tags;

public class ItemTags {
}
