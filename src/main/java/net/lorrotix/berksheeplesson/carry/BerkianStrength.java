package net.lorrotix.berksheeplesson.carry;

import net.lorrotix.berksheeplesson.Item.ModItems;
import net.lorrotix.berksheeplesson.cold.VikingInsulation;
import net.lorrotix.berksheeplesson.recipe.ModRecipes;
import net.lorrotix.berksheeplesson.util.StackTag;
import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * The Berkian Strength recipe: three boar tusks and one armour piece stamp the piece
 * with {@value #TAG}.
 * <ul>
 *   <li>each worn stamped piece lowers {@link #slowFactor} by a quarter;</li>
 *   <li>each worn stamped piece raises {@link #throwFactor} by a half, and a full set
 *       makes it three.</li>
 * </ul>
 */
public class BerkianStrength extends CustomRecipe {

    /**
     * Saved on stacks under this key, so changing it unstamps every piece already made.
     */
    public static final String TAG = "BerksheepBerkianStrength";
    /** Boar tusks the recipe needs. */
    private static final int TUSKS = 3;

    public BerkianStrength(CraftingBookCategory category) {
        super(category);
    }

    public static boolean strengthened(ItemStack stack) {
        // The tag check comes first, so plain stacks read false without a tag being read.
        return StackTag.hasTag(stack) && StackTag.getTag(stack).getBoolean(TAG);
    }

    /** How many of the four armour slots hold a stamped piece. */
    public static int piecesWorn(LivingEntity wearer) {
        int n = 0;
        // Only these four slots count, so a stamped piece held in a hand adds nothing.
        for (EquipmentSlot slot : new EquipmentSlot[] {
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            if (strengthened(wearer.getItemBySlot(slot))) n++;
        }
        return n;
    }

    /** True when all four pieces are worn and stamped. */
    public static boolean fullSet(LivingEntity wearer) {
        // Four is the most there can be, so this means every slot.
        return piecesWorn(wearer) >= 4;
    }

    /** The wearer's speed multiplier: one minus a quarter per worn piece. */
    public static double slowFactor(LivingEntity wearer) {
        // 0 pieces give 1.0, 1 gives 0.75, 2 give 0.5, and 4 give 0.0.
        return 1 - piecesWorn(wearer) / 4.0;
    }

    /** The throw multiplier: a half more per worn piece, three with a full set. */
    public static double throwFactor(LivingEntity wearer) {
        int n = piecesWorn(wearer);
        // 0 pieces give 1.0, 1 gives 1.5, 3 give 2.5, and 4 give 3.0, the same as the formula
        // would give.
        return n >= 4 ? 3.0 : 1 + 0.5 * n;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return armour(input) != null;
    }

    /** The single unstamped armour piece in the grid, when only it and the tusks are there -- or null. */
    private static ItemStack armour(CraftingInput input) {
        ItemStack armour = null;
        int tusks = 0;
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) continue;
            if (stack.is(ModItems.BOAR_TUSK.get())) {
                // This counts grid slots, not items, so a slot holding several tusks still counts
                // once.
                tusks++;
            } else if (stack.getItem() instanceof ArmorItem && armour == null && !strengthened(stack)) {
                armour = stack; // only one armour piece allowed
            } else {
                return null;
            }
        }
        // Exactly three tusks are needed. Tusks with no armour still return null.
        return tusks == TUSKS ? armour : null;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider provider) {
        ItemStack armour = armour(input);
        if (armour == null) return ItemStack.EMPTY;
        // One item is copied with its other data kept, and the grid stack itself is left alone.
        ItemStack result = armour.copyWithCount(1);
        StackTag.getOrCreateTag(result).putBoolean(TAG, true);
        return result;
    }

    public boolean canCraftInDimensions(int width, int height) {
        return width * height >= 4; // three tusks and the armour need four slots
    }

    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.BERKIAN_STRENGTH.get();
    }

    /**
     * Adds the gold Berkian Strength line to stamped items' tooltips, after the
     * insulation line when the item has one. Client-only, like every tooltip.
     */
    @EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT)
    public static final class Tooltip {
        private Tooltip() {}

        @SubscribeEvent
        public static void onTooltip(ItemTooltipEvent event) {
            if (!strengthened(event.getItemStack())) return;
            // Index 0 is the item name, so the line goes at 1, or at 2 behind the insulation line.
            // min keeps a short tooltip from going out of range.
            int at = Math.min(event.getToolTip().size(), VikingInsulation.insulated(event.getItemStack()) ? 2 : 1);
            event.getToolTip().add(at, Component.translatable("tooltip.berksheepmod.berkian_strength")
                    .withStyle(ChatFormatting.GOLD));
        }
    }
}
