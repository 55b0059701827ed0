/*
 * Copies a banner's paint onto each stack dropped when that banner's loot is rolled, as a global
 * loot modifier that edits the stacks in place and returns the same list. The codec has only the
 * shared condition fields, and its serializer is added to the register owned by
 * DragonScaleShipwrecks, so it is registered only once that register is attached to the mod event
 * bus.
 */
package net.lorrotix.berksheeplesson.loot;

import com.google.common.base.Suppliers;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.function.Supplier;

import net.lorrotix.berksheeplesson.paint.SurfacePaint;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Lets painted banners keep their paint when broken: every stack dropped from a
 * painted banner gets the paint copied onto it (via {@link SurfacePaint#copy}).
 * A global loot modifier, so no vanilla loot table is overwritten.
 */
public class BannerPaintDrops extends LootModifier {

    /**
     * Memoized so the codec is built once, on first get, and the same instance is handed to the
     * register and returned by codec().
     */
    public static final Supplier<MapCodec<BannerPaintDrops>> CODEC = Suppliers.memoize(() ->
            RecordCodecBuilder.mapCodec(inst -> codecStart(inst).apply(inst, BannerPaintDrops::new)));

    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<BannerPaintDrops>>
            BANNER_PAINT_DROPS = DragonScaleShipwrecks.SERIALIZERS.register("banner_paint_drops", CODEC);

    public BannerPaintDrops(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        // Loot without a block entity parameter yields null here, which fails the instanceof check
        // and leaves the loot untouched.
        BlockEntity be = context.getParamOrNull(LootContextParams.BLOCK_ENTITY);
        if (be instanceof BannerBlockEntity banner && SurfacePaint.paintTag(banner) != null) {
            for (ItemStack stack : loot) SurfacePaint.copy(banner, stack);
        }
        return loot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC.get();
    }
}
