// Stand-in for net.neoforged.neoforge.common.loot.IGlobalLootModifier (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.common.loot;

import com.mojang.serialization.MapCodec;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

/** Changes the drops of every loot table roll it applies to. */
public interface IGlobalLootModifier {
    /** A loot_modifiers file: its "type" names the registered codec that reads it. */
    com.mojang.serialization.Codec<IGlobalLootModifier> DIRECT_CODEC = com.mojang.serialization.Codec.lazyInitialized(() ->
            net.neoforged.neoforge.registries.NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.byNameCodec().dispatch(IGlobalLootModifier::codec, c -> c));

    ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    MapCodec<? extends IGlobalLootModifier> codec();
}
