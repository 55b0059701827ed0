package net.lorrotix.berksheeplesson.cold;

import net.lorrotix.berksheeplesson.Item.ModItems;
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
 * Viking-insulated armour: a shapeless recipe that stitches three yak wool into one armour piece
 * and marks it insulated.
 *
 * <p>Insulated pieces soften the cold of {@link HopelesslyFrozen}; wearing all four keeps it off
 * entirely. The mark is a flag in the stack's tag, shown in the tooltip.</p>
 */
public class VikingInsulation extends CustomRecipe {
    /**
     * Key of the flag in the stack's tag; renaming it strips insulation from existing stacks.
     */
    public static final String TAG = "BerksheepVikingInsulation";

    /**
     * A stack with no tag, or a missing key, counts as not insulated.
     */
    public static boolean insulated(final ItemStack stack) {
        return StackTag.hasTag(stack) && StackTag.getTag(stack).getBoolean(TAG);
    }

    /** How many of the four armour slots hold an insulated piece. */
    public static int piecesWorn(final LivingEntity entity) {
        int worn = 0;
        // Only the four armour slots count, so the result is 0 to 4; held items never count.
        for (final EquipmentSlot slot : new EquipmentSlot[]{
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            if (insulated(entity.getItemBySlot(slot))) worn++;
        }
        return worn;
    }

    public VikingInsulation(final CraftingBookCategory category) {
        super(category);
    }

    @Override
    public boolean matches(final CraftingInput input, final Level level) {
        return armour(input) != null;
    }

    /**
     * One piece of not yet insulated armour and exactly {@link #WOOL} yak wool; anything else on
     * the grid fails the match.
     */
    private static ItemStack armour(final CraftingInput input) {
        // Accepts exactly one armour piece. A second piece, an already insulated one, or any other
        // item ends the match at once.
        ItemStack armour = null;
        int wool = 0;
        for (int i = 0; i < input.size(); i++) {
            final ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) continue;
            if (stack.is(ModItems.YAK_WOOL.get())) wool++;
            else if (stack.getItem() instanceof ArmorItem && armour == null && !insulated(stack)) armour = stack;
            else return null;
        }
        // With the right wool count but no armour, armour is still null and the match fails.
        return wool == WOOL ? armour : null;
    }

    @Override
    public ItemStack assemble(final CraftingInput input, final HolderLookup.Provider provider) {
        final ItemStack armour = armour(input);
        if (armour == null) return ItemStack.EMPTY;
        // Only the result is made here; the input stack is left as it was, and other data on the
        // piece is carried into the copy.
        final ItemStack result = armour.copyWithCount(1);
        // Creates the tag when the copy has none, so the flag can always be set.
        StackTag.getOrCreateTag(result).putBoolean(TAG, true);
        return result;
    }

    /** The wool and the piece need at least four slots. */
    @Override
    public boolean canCraftInDimensions(final int width, final int height) {
        // Example: three wool plus one piece need 4 slots, so a 2x2 grid is enough and a 1x3 grid
        // is not.
        return width * height >= 4;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.VIKING_INSULATION.get();
    }

    @EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT)
    public static final class Tooltip {
        private Tooltip() {}

        @SubscribeEvent
        public static void onTooltip(final ItemTooltipEvent event) {
            if (!insulated(event.getItemStack())) return;
            // Index 1 places the line directly under the item name.
            event.getToolTip().add(1,
                    Component.translatable("tooltip.berksheepmod.viking_insulation")
                            .withStyle(ChatFormatting.AQUA));
        }
    }

    private static final int WOOL = 3;

}
