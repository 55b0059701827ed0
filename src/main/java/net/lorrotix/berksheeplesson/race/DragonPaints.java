package net.lorrotix.berksheeplesson.race;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.Item.ModItems;
import net.lorrotix.berksheeplesson.paint.PaintGrid;
import net.lorrotix.berksheeplesson.paint.mix.MixedPaintItem;
import net.lorrotix.berksheeplesson.paint.mix.SwatchBookItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * The paints a rider's style draws from: the sixteen dragon paints, mixed
 * paint, and a swatch book with a colour chosen.
 */
public class DragonPaints {
    /**
     * All sixteen dye colours are mapped, so itemOf always finds an entry.
     */
    private static final Map<DyeColor, DeferredHolder<Item, Item>> BY_COLOUR
            = new EnumMap<>(DyeColor.class);

    static {
        BY_COLOUR.put(DyeColor.WHITE, ModItems.WHITE_DRAGON_PAINT);
        BY_COLOUR.put(DyeColor.ORANGE, ModItems.ORANGE_DRAGON_PAINT);
        BY_COLOUR.put(DyeColor.MAGENTA, ModItems.MAGENTA_DRAGON_PAINT);
        BY_COLOUR.put(DyeColor.LIGHT_BLUE, ModItems.LIGHT_BLUE_DRAGON_PAINT);
        BY_COLOUR.put(DyeColor.YELLOW, ModItems.YELLOW_DRAGON_PAINT);
        BY_COLOUR.put(DyeColor.LIME, ModItems.LIME_DRAGON_PAINT);
        BY_COLOUR.put(DyeColor.PINK, ModItems.PINK_DRAGON_PAINT);
        BY_COLOUR.put(DyeColor.GRAY, ModItems.GRAY_DRAGON_PAINT);
        BY_COLOUR.put(DyeColor.LIGHT_GRAY, ModItems.LIGHT_GRAY_DRAGON_PAINT);
        BY_COLOUR.put(DyeColor.CYAN, ModItems.CYAN_DRAGON_PAINT);
        BY_COLOUR.put(DyeColor.PURPLE, ModItems.PURPLE_DRAGON_PAINT);
        BY_COLOUR.put(DyeColor.BLUE, ModItems.BLUE_DRAGON_PAINT);
        BY_COLOUR.put(DyeColor.BROWN, ModItems.BROWN_DRAGON_PAINT);
        BY_COLOUR.put(DyeColor.GREEN, ModItems.GREEN_DRAGON_PAINT);
        BY_COLOUR.put(DyeColor.RED, ModItems.RED_DRAGON_PAINT);
        BY_COLOUR.put(DyeColor.BLACK, ModItems.BLACK_DRAGON_PAINT);
    }

    private DragonPaints() {
    }

    /** The colour of a Dragon Paint, else null. */
    @Nullable
    public static DyeColor colourOf(ItemStack stack) {
        if (stack.isEmpty()) return null;
        // Holders are resolved with get() on each call, not when the class loads.
        for (var entry : BY_COLOUR.entrySet()) {
            if (stack.is(entry.getValue().get())) return entry.getKey();
        }
        return null;
    }

    /** The colour of any stack that paints a rider solid, else 0 (transparent). */
    public static int solidOf(ItemStack stack) {
        // 0 means "does not paint", which paints relies on.
        if (stack.isEmpty()) return 0;

        DyeColor dye = colourOf(stack);
        if (dye != null) return PaintGrid.colourOf(dye);

        // Mixed paint counts too, and a swatch book with a colour chosen.
        if (stack.getItem() instanceof MixedPaintItem) {
            // Forcing full alpha keeps mixed black (0x000000 becomes 0xFF000000) from reading as
            // "no colour".
            return 0xFF000000 | MixedPaintItem.colourOf(stack);
        }
        if (stack.getItem() instanceof SwatchBookItem) {
            int rgb = SwatchBookItem.chosenColour(stack);
            // A negative result means no colour is chosen, so the book does not paint.
            return rgb < 0 ? 0 : 0xFF000000 | rgb;
        }
        return 0;
    }

    /** Whether the rider's style can be made out of {@code stack}. */
    public static boolean paints(ItemStack stack) {
        return solidOf(stack) != 0;
    }

    /** The paint item a colour comes in. */
    public static Item itemOf(DyeColor colour) {
        return BY_COLOUR.get(colour).get();
    }

    /** Whether the stack is the dragon paint remover. */
    public static boolean isRemover(ItemStack stack) {
        return stack.is(ModItems.DRAGON_PAINT_REMOVER.get());
    }
}
