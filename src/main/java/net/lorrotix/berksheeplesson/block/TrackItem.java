package net.lorrotix.berksheeplesson.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/** Item for a track block. Tracks that do not sink can be placed by aiming at a water source,
 *  and are then put on the water's surface. */
public class TrackItem extends BlockItem {
    public TrackItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    private boolean sinks() { return getBlock() instanceof TrackBlock t && t.sinks(); }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // Tracks that sink are placed normally; the others may be placed on a water source block.
        if (sinks()) return InteractionResultHolder.pass(held);
        // SOURCE_ONLY makes the ray stop at a water source instead of passing through it.
        BlockHitResult hit = getPlayerPOVHitResult(level, player, ClipContext.Fluid.SOURCE_ONLY);
        // Anything but a source block hit falls back to normal item use.
        if (hit.getType() != HitResult.Type.BLOCK || !level.getFluidState(hit.getBlockPos()).isSource())
            return InteractionResultHolder.pass(held);
        // The place result is returned with the held stack.
        return new InteractionResultHolder<>(super.useOn(new UseOnContext(player, hand, hit)), held);
    }

    /** Place at the water SURFACE rather than at the water the player aimed at. */
    @Override
    public BlockPlaceContext updatePlacementContext(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos p = context.getClickedPos();
        // Sinking tracks, and clicks not in water, keep their normal placement.
        if (sinks() || !level.getFluidState(p).is(Fluids.WATER)) return context;
        BlockPos surface = p;
        // The loop climbs the water column to the first cell without water. For example, water at
        // y 60 to 62 clicked at 60 gives 63. It stops at the build height.
        while (surface.getY() < level.getMaxBuildHeight() && level.getFluidState(surface).is(Fluids.WATER))
            surface = surface.above();
        // A solid block over the water (ice, a cave roof) leaves no surface to place on.
        if (!level.getBlockState(surface).canBeReplaced(context)) return null;
        return BlockPlaceContext.at(context, surface, Direction.UP);
    }
}
