package net.lorrotix.berksheeplesson.Item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.lorrotix.berksheeplesson.potion.CabbageWater;
import net.lorrotix.berksheeplesson.util.PotionUtils;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredHolder;

/** Ett bomb-item per effekt, härlett ur {@code minecraft:potion}-registret,
 *  plus en generisk bomb och en egen bomb för kålvattnet. */
public final class PotionBombs {

    /**
     * Filled only by registerAll. Potions missing here fall back to the generic bomb in of().
     */
    private static final Map<Potion, DeferredHolder<Item, Item>> BY_POTION = new LinkedHashMap<>();
    private static final List<DeferredHolder<Item, Item>> ORDERED = new ArrayList<>();

    /** Den generiska bomben, utan egen fast effekt. */
    public static final DeferredHolder<Item, Item> GENERIC = ModItems.ITEMS.register(
            "potion_bomb",
            () -> new PotionBombItem(ModBlocks.POTION_BOMB.get(), new Item.Properties(), null));

    public static final DeferredHolder<Item, Item> MILDEWS_CABBAGE_WATER = ModItems.ITEMS.register(
            "potion_bomb_mildews_cabbage_water",
            () -> new PotionBombItem(ModBlocks.POTION_BOMB.get(), new Item.Properties(), CabbageWater.POTION));

    static void registerAll() {
        // Only potions in the registry when this runs get a bomb. The item name keeps only the
        // path, e.g. minecraft:swiftness gives potion_bomb_swiftness.
        for (Potion potion : BuiltInRegistries.POTION) {
            if (potion == PotionUtils.EMPTY) continue; // tom potion får ingen egen bomb
            ResourceLocation id = BuiltInRegistries.POTION.getKey(potion);
            if (id == null) continue;
            DeferredHolder<Item, Item> bomb = ModItems.ITEMS.register(
                    "potion_bomb_" + id.getPath(),
                    () -> new PotionBombItem(ModBlocks.POTION_BOMB.get(), new Item.Properties(), () -> potion));
            BY_POTION.put(potion, bomb);
            ORDERED.add(bomb);
        }
    }

    /** Dedikerat item för en potion; kålvattnet → sin egen bomb;
     *  tom/saknad/okänd → generisk. */
    public static Item of(@Nullable Potion potion) {
        if (potion == null || potion == PotionUtils.EMPTY) return GENERIC.get();
        // isBound keeps of() usable before cabbage water is registered. It is checked before
        // BY_POTION, so the dedicated bomb always wins.
        if (CabbageWater.POTION.isBound() && potion == CabbageWater.POTION.get())
            return MILDEWS_CABBAGE_WATER.get();
        DeferredHolder<Item, Item> own = BY_POTION.get(potion);
        return own == null ? GENERIC.get() : own.get();
    }

    /** En stack av potion:ens dedikerade item med effekten skriven. */
    public static ItemStack stackFor(Potion potion) {
        // The effect is also written on dedicated bombs, so potionOf reads it from the stack.
        return PotionUtils.setPotion(new ItemStack(of(potion)), potion);
    }

    /** De registrerade bomberna i registreringsordning. */
    public static List<DeferredHolder<Item, Item>> ordered() {
        // The live list, not a copy.
        return ORDERED;
    }

    private PotionBombs() {}
}
