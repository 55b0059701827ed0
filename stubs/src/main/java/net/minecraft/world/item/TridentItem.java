// Stand-in for net.minecraft.world.item.TridentItem (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item;

public class TridentItem {
}
