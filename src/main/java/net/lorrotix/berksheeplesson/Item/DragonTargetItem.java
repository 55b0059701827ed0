package net.lorrotix.berksheeplesson.Item;

import java.util.List;

import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.lorrotix.berksheeplesson.block.entity.DragonTargetBlockEntity;
import net.lorrotix.berksheeplesson.block.entity.ModBlockEntities;
import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;

/**
 * The dragon target's item form. The fleece and plate colours are stored
 * on the stack as its block entity data, written and read through
 * {@link DragonTargetBlockEntity}'s own helpers.
 */
public class DragonTargetItem extends BlockItem {

    public DragonTargetItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    /**
     * A target stack with the given fleece and plate colours, written
     * through the block entity's own format.
     */
    public static ItemStack of(DyeColor base, DyeColor[] stripes) {
        ItemStack stack = new ItemStack(ModBlocks.DRAGON_TARGET.get());
        CompoundTag entity = new CompoundTag();
        // Written in the block entity's own layout, so the placed block reads the same colours.
        DragonTargetBlockEntity.write(entity, base, stripes);
        // Replaces any block entity data the stack already holds; placing the stack applies it.
        BlockItem.setBlockEntityData(stack, ModBlockEntities.DRAGON_TARGET.get(), entity);
        return stack;
    }

    /** What a stack's block entity data holds — empty when it holds none,
     *  so the readers below all treat it as a bare target. */
    public static CompoundTag coloursOf(ItemStack stack) {
        CustomData data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        // A copy either way, so writes to it are lost.
        return data == null ? new CompoundTag() : data.copyTag();
    }

    /**
     * The colour this stack shows at a given layer: the topmost plate
     * below that layer, else the fleece.
     */
    public static DyeColor drawn(ItemStack stack, int ring) {
        CompoundTag colours = coloursOf(stack);
        // Scans from the plate just below the layer downward. With plates 0 and 2 set, layer 3
        // shows plate 2 and layer 2 shows plate 0. Layer 0 or below skips the loop and shows the
        // fleece.
        for (int plate = ring - 1; plate >= 0; plate--) {
            DyeColor colour =
                    DragonTargetBlockEntity.plateOf(colours, plate);
            if (colour != null) return colour;
        }
        return DragonTargetBlockEntity.fleeceOf(colours);
    }

    /**
     * Lists the fleece colour and each of the three plates in the tooltip.
     */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        CompoundTag colours = coloursOf(stack);
        tooltip.add(Component.translatable(
                "tooltip.berksheepmod.dragon_target.fleece",
                colour(DragonTargetBlockEntity.fleeceOf(colours)))
                .withStyle(ChatFormatting.GRAY));
        // Always three plate lines, numbered 1 to 3. An unset plate shows as bare.
        for (int plate = 0; plate < 3; plate++) {
            DyeColor stripe =
                    DragonTargetBlockEntity.plateOf(colours, plate);
            tooltip.add(Component.translatable(
                    "tooltip.berksheepmod.dragon_target.plate_"
                            + (plate + 1),
                    stripe == null
                            ? Component.translatable(
                            "tooltip.berksheepmod.dragon_target.bare")
                            : colour(stripe))
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    /** A dye's translated colour name. */
    private static Component colour(DyeColor colour) {
        // The key follows the dye's name, so red gives color.minecraft.red.
        return Component.translatable("color.minecraft." + colour.getName());
    }
}
