/*
 * Stores a picture id and a size in a stack's "Painting" compound, and turns that compound into a
 * WallPainting hung on the side of a block. `of` writes the three ints, and `useOn` reads them
 * back, clamps the sizes, and checks the player may build there. On the server only, it then
 * centres the entity on the clicked spot, refuses when it does not fit, and otherwise spawns it
 * and uses up the item.
 */
package net.lorrotix.berksheeplesson.paint.canvas;

import java.util.List;

import net.lorrotix.berksheeplesson.Item.ModItems;
import net.lorrotix.berksheeplesson.util.StackTag;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;

/**
 * A painting in item form. It carries the picture id and size, and hangs a WallPainting showing that
 * picture when used on the side of a block.
 */
public class GlazedPaintingItem extends Item {

    public GlazedPaintingItem(Properties properties) {
        // Stack size is forced to one whatever properties are passed in.
        super(properties.stacksTo(1));
    }

    /** A stack pointing at the given picture and size. */
    public static ItemStack of(int picture, int wide, int high) {
        ItemStack stack = new ItemStack(ModItems.GLAZED_PAINTING.get());

        // `useOn` and the tooltip read this same "Painting" compound back, and a stack without it
        // cannot be placed.
        CompoundTag tag = StackTag.getOrCreateTagElement(stack, "Painting");
        tag.putInt("Picture", picture);
        tag.putInt("Wide", wide);
        tag.putInt("High", high);
        return stack;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        CompoundTag tag = StackTag.getTagElement(context.getItemInHand(), "Painting");
        Direction facing = context.getClickedFace();
        // Only the four wall sides are accepted, so clicking the top or bottom of a block fails.
        if (tag == null || !facing.getAxis().isHorizontal()) {
            return InteractionResult.FAIL;
        }

        // Sizes from the stack are clamped, since a stack's tag can be edited by hand.
        int wide = Math.max(1, Math.min(PaintingStore.MOST, tag.getInt("Wide")));
        int high = Math.max(1, Math.min(PaintingStore.MOST, tag.getInt("High")));

        // The painting hangs in the block in front of the clicked face, so the permission check
        // uses that position.
        BlockPos front = context.getClickedPos().relative(facing);
        Player player = context.getPlayer();
        if (player != null && !player.mayUseItemAt(front, facing, context.getItemInHand())) {
            return InteractionResult.FAIL;
        }

        Level level = context.getLevel();
        // The client stops here and reports success; only the server builds and spawns the entity.
        if (level.isClientSide) return InteractionResult.SUCCESS;

        // Shift from the clicked spot to the picture's bottom-left corner so it is centred there.
        BlockPos origin = front.relative(facing.getCounterClockWise(), -(wide - 1) / 2)
                .below((high - 1) / 2);

        // For a 3 by 5 painting the origin shifts 1 block sideways and 2 down; even sizes round
        // down, so a 4-wide one still shifts only 1.
        WallPainting painting = new WallPainting(level, origin, facing, wide, high,
                tag.getInt("Picture"), true);
        // When it does not fit, the message names the clamped size and the item is kept.
        if (!painting.survives()) {
            if (player != null) {
                player.displayClientMessage(
                        Component.translatable("message.berksheepmod.painting.no_room", wide, high), true);
            }
            return InteractionResult.FAIL;
        }

        painting.playPlacementSound();
        level.gameEvent(player, GameEvent.ENTITY_PLACE, painting.position());
        level.addFreshEntity(painting);

        // A use without a player also consumes the item.
        if (player == null || !player.getAbilities().instabuild) {
            context.getItemInHand().shrink(1);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext tooltipContext, List<Component> components,
            TooltipFlag tooltipFlag) {
        CompoundTag tag = StackTag.getTagElement(stack, "Painting");
        if (tag == null) return;

        // Shows the stored sizes unclamped, so a "Wide" of 50 reads 50 here even though placing
        // uses 20.
        components.add(Component.translatable("item.berksheepmod.glazed_painting.size",
                tag.getInt("Wide"), tag.getInt("High")).withStyle(ChatFormatting.GRAY));
    }
}
