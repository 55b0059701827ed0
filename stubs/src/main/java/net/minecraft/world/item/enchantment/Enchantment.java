// Stand-in for net.minecraft.world.item.enchantment.Enchantment (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item.enchantment;

public record Enchantment() {
}
