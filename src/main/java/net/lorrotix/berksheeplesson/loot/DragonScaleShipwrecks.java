/*
 * Adds a random count of dragon scales to any loot rolled at an origin whose biome is in the
 * sea_stack_seas tag, appending to the existing list rather than replacing it. The min and max
 * come from the modifier's JSON through the codec, which also reads the shared conditions. The
 * class also holds the serializer register shared by this package's modifiers; register must be
 * called with the mod event bus, since codecs added to SERIALIZERS, including those of
 * BannerPaintDrops and SeaStackFishing, only become registered through it.
 */
package net.lorrotix.berksheeplesson.loot;

import com.google.common.base.Suppliers;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.function.Supplier;

import net.lorrotix.berksheeplesson.Item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * A global loot modifier that adds {@code min}..{@code max} dragon scales to loot
 * rolled at an origin inside one of the sea-stack sea biomes. It adds to the
 * existing loot rather than replacing a table.
 *
 * Also owns the register for this mod's global loot modifier serializers.
 */
public class DragonScaleShipwrecks extends LootModifier {

    public static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> SERIALIZERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS,
                    "berksheepmod");

    /**
     * Each bound is checked to lie in 0..64 during decoding; min above max is not rejected here
     * but corrected in the constructor.
     */
    public static final Supplier<MapCodec<DragonScaleShipwrecks>> CODEC = Suppliers.memoize(() ->
            RecordCodecBuilder.mapCodec(inst -> codecStart(inst).and(inst.group(
                    Codec.intRange(0, 64).fieldOf("min").forGetter(m -> m.min),
                    Codec.intRange(0, 64).fieldOf("max").forGetter(m -> m.max)
            )).apply(inst, DragonScaleShipwrecks::new)));

    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<DragonScaleShipwrecks>>
            SHIPWRECK_SCALES = SERIALIZERS.register("shipwreck_dragon_scales", CODEC);

    /** Biomes in which the scales are added. */
    private static final TagKey<Biome> SEAS = TagKey.create(Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("berksheepmod", "sea_stack_seas"));

    private final int min;
    private final int max;

    public DragonScaleShipwrecks(LootItemCondition[] conditions, int min, int max) {
        super(conditions);
        this.min = min;
        // Raising max to min keeps max - min + 1 at least 1 for nextInt; for min 5, max 2 the
        // count is always 5.
        this.max = Math.max(min, max);
    }

    public static void register(IEventBus modEventBus) {
        SERIALIZERS.register(modEventBus);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        Vec3 pos = context.getParamOrNull(LootContextParams.ORIGIN);
        if (pos != null && context.getLevel().getBiome(BlockPos.containing(pos)).is(SEAS)) {
            // Uniform over min..max inclusive: min 1, max 3 gives nextInt(3) in 0..2, so 1 to 3
            // scales.
            int n = min + context.getRandom().nextInt(max - min + 1);
            // A roll of zero, possible only when min is 0, adds no stack rather than an empty one.
            if (n > 0) loot.add(new ItemStack(ModItems.DRAGON_SCALE.get(), n));
        }
        return loot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC.get();
    }
}
