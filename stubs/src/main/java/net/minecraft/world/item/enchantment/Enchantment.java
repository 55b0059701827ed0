// Stand-in for Minecraft's Enchantment (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;

/**
 * Vanilla's codec also requires supported_items, min_cost, max_cost, anvil_cost and slots; this
 * one never reads them, so files that lack them parse here yet fail in the game.
 */
public record Enchantment(Component description, EnchantmentDefinition definition, HolderSet<Enchantment> exclusiveSet) {
    /** An enchantment file: description, weight and max_level (what is read here), and an optional exclusive_set. */
    public static final Codec<Enchantment> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            ComponentSerialization.CODEC.fieldOf("description").forGetter(Enchantment::description),
            Codec.intRange(1, 1024).fieldOf("weight").forGetter(e -> e.definition.weight()),
            Codec.intRange(1, 255).fieldOf("max_level").forGetter(Enchantment::getMaxLevel),
            RegistryCodecs.homogeneousList(Registries.ENCHANTMENT).optionalFieldOf("exclusive_set", HolderSet.empty()).forGetter(Enchantment::exclusiveSet)
    ).apply(i, (description, weight, maxLevel, exclusive) -> new Enchantment(description, new EnchantmentDefinition(weight, maxLevel), exclusive)));

    public int getMaxLevel() { return definition.maxLevel(); }

    public static boolean areCompatible(Holder<Enchantment> a, Holder<Enchantment> b) {
        return !a.equals(b) && !a.value().exclusiveSet.contains(b) && !b.value().exclusiveSet.contains(a);
    }

    public record EnchantmentDefinition(int weight, int maxLevel) {
    }
}
