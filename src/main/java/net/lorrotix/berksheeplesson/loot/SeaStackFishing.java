package net.lorrotix.berksheeplesson.loot;

import com.google.common.base.Suppliers;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Replaces the catch with a roll from the sea-stack fishing tables when the loot
 * origin lies in a sea-stack sea biome. Specific seas (such as Helheim's Gate) use
 * their own table, everything else the plain sea-stack table.
 */
public class SeaStackFishing extends LootModifier {

    /**
     * Memoized so codec() hands back the same instance that was registered.
     */
    public static final Supplier<MapCodec<SeaStackFishing>> CODEC = Suppliers.memoize(() ->
            RecordCodecBuilder.mapCodec(inst -> codecStart(inst).apply(inst, SeaStackFishing::new)));

    /**
     * Lives in DragonScaleShipwrecks.SERIALIZERS, so that register must be attached for this to
     * load.
     */
    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<SeaStackFishing>>
            SEA_STACK_FISHING = DragonScaleShipwrecks.SERIALIZERS.register("sea_stack_fishing", CODEC);

    /** Biomes in which this modifier applies. */
    private static final TagKey<Biome> SEAS = biomes("sea_stack_seas");

    /** Specific seas and their tables, checked in order; the first match wins. */
    private static final Object[][] WATERS = {
        {biomes("helheims_gate"), table("helheims_gate")},
        {biomes("frozen_seas"), table("frozen_seas")},
        {biomes("algae_plant_seas"), table("algae_seas")},
    };

    /**
     * Used for sea-stack seas that match no row in WATERS.
     */
    private static final ResourceLocation SEA_STACKS = table("sea_stacks");

    public SeaStackFishing(LootItemCondition[] conditions) {
        super(conditions);
    }

    private static TagKey<Biome> biomes(String path) {
        return TagKey.create(Registries.BIOME,
                ResourceLocation.fromNamespaceAndPath("berksheepmod", path));
    }

    private static ResourceLocation table(String path) {
        // table("sea_stacks") gives berksheepmod:gameplay/fishing/sea_stacks.
        return ResourceLocation.fromNamespaceAndPath("berksheepmod", "gameplay/fishing/" + path);
    }

    /** The water-specific fishing table for a biome, else the plain sea-stack table. */
    public static ResourceLocation tableFor(Holder<Biome> biome) {
        for (Object[] water : WATERS) {
            // Relies on the row layout of WATERS; any other element types throw
            // ClassCastException.
            if (biome.is((TagKey<Biome>) water[0])) return (ResourceLocation) water[1];
        }
        return SEA_STACKS;
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        Vec3 pos = context.getParamOrNull(LootContextParams.ORIGIN);
        // Without an origin the biome cannot be found, so the catch is kept.
        if (pos == null) return loot;
        Holder<Biome> biome = context.getLevel().getBiome(BlockPos.containing(pos));
        // Outside SEAS the catch is kept, even in a biome that carries one of the WATERS tags.
        if (!biome.is(SEAS)) return loot;

        LootTable table = context.getResolver()
                .get(Registries.LOOT_TABLE, ResourceKey.create(Registries.LOOT_TABLE, tableFor(biome)))
                .map(Holder::value).orElse(LootTable.EMPTY);
        // A table that does not resolve falls back to EMPTY. The original catch is then kept
        // instead of being replaced by nothing.
        if (table == LootTable.EMPTY) return loot;

        // Replace the original catch with the sea-stack catches.
        ObjectArrayList<ItemStack> caught = new ObjectArrayList<>();
        // Rolls with the same context, so luck and origin carry over. The splitter breaks
        // oversized stacks into valid ones.
        table.getRandomItemsRaw(context, LootTable.createStackSplitter(context.getLevel(), caught::add));
        // The original catch is discarded even when this table rolls nothing.
        return caught;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC.get();
    }
}
