// Stand-in for net.minecraft.world.item.component.ItemLore (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item.component;

public record ItemLore() {
}
