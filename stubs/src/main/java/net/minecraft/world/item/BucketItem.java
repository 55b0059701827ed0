// Stand-in for Minecraft's BucketItem (1.21.1 API): only what berksheepmod's buckets go through.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/** An empty bucket scoops a source block up; a full one pours its fluid where the player looks and comes back empty. */
public class BucketItem extends Item {
    /** The plain bucket that holds each fluid, for scooping. */
    private static final Map<Fluid, Item> FILLED = new HashMap<>();
    public final Fluid content;

    public BucketItem(Fluid content, Properties properties) {
        super(properties);
        this.content = content;
        if (content != Fluids.EMPTY && !(this instanceof MobBucketItem)) FILLED.putIfAbsent(content, this);
    }

    @Override public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        BlockHitResult hit = getPlayerPOVHitResult(level, player, content == Fluids.EMPTY ? ClipContext.Fluid.SOURCE_ONLY : ClipContext.Fluid.NONE);
        if (hit.getType() != HitResult.Type.BLOCK) return InteractionResultHolder.pass(stack);
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        if (content == Fluids.EMPTY) {
            FluidState fluid = level.getFluidState(pos);
            Item filled = FILLED.get(fluid.getType());
            if (filled == null || !fluid.isSource() || !(state.getBlock() instanceof LiquidBlock)) return InteractionResultHolder.fail(stack);
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL_IMMEDIATE);
            return InteractionResultHolder.sidedSuccess(ItemUtils.createFilledResult(stack, player, new ItemStack(filled)), level.isClientSide);
        }
        BlockPos into = state.getBlock() instanceof LiquidBlockContainer && content == Fluids.WATER ? pos : pos.relative(hit.getDirection());
        if (!emptyContents(player, level, into, hit)) return InteractionResultHolder.fail(stack);
        checkExtraContent(player, level, stack, into);
        return InteractionResultHolder.sidedSuccess(player.getAbilities().instabuild ? stack : new ItemStack(Items.BUCKET), level.isClientSide);
    }

    /** Pours the fluid at pos: into a block that holds water, over air or a replaceable block, else beside the hit face. */
    public boolean emptyContents(@Nullable Player player, Level level, BlockPos pos, @Nullable BlockHitResult hit) {
        if (!(content instanceof FlowingFluid flowing)) return false;
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof LiquidBlockContainer container && content == Fluids.WATER) {
            return container.canPlaceLiquid(player, level, pos, state, content) && container.placeLiquid(level, pos, state, flowing.getSource(false));
        }
        if (!state.isAir() && !state.canBeReplaced()) return hit != null && emptyContents(player, level, hit.getBlockPos().relative(hit.getDirection()), null);
        return level.setBlock(pos, flowing.getSource(false).createLegacyBlock(), Block.UPDATE_ALL_IMMEDIATE);
    }

    /** What else the bucket held besides its fluid; a plain bucket holds nothing else. */
    public void checkExtraContent(@Nullable Player player, Level level, ItemStack stack, BlockPos pos) {}
}
