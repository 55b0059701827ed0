// Stand-in for net.minecraft.world.item.enchantment.EnchantmentInstance (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item.enchantment;

public class EnchantmentInstance {
}
