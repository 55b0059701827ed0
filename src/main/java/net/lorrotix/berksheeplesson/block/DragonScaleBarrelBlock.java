package net.lorrotix.berksheeplesson.block;

import com.mojang.serialization.MapCodec;

import net.lorrotix.berksheeplesson.block.entity.DragonScaleBarrelBlockEntity;
import net.lorrotix.berksheeplesson.race.RaceTools;
import net.lorrotix.berksheeplesson.util.Interactions;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The dragon-scale barrel: a 27-slot chest for launcher ammo. Using it opens its chest menu, and
 * breaking it drops what it holds.
 */
public class DragonScaleBarrelBlock extends BaseEntityBlock {

    /** Decoding always yields this same block instance, and the properties are ignored. */
    private final MapCodec<? extends BaseEntityBlock> blockCodec = simpleCodec(properties -> this);

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return blockCodec;
    }

    public DragonScaleBarrelBlock(Properties properties) {
        super(properties);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DragonScaleBarrelBlockEntity(pos, state);
    }

    /** BaseEntityBlock draws nothing by default; MODEL makes the block model render. */
    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // The stock drops before super removes the block entity, and only when the block goes.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof DragonScaleBarrelBlockEntity barrel) {
            Containers.dropContents(level, pos, barrel);
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack heldStack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        return Interactions.item(useOld(level, pos, player, hand));
    }

    private InteractionResult useOld(Level level, BlockPos pos, Player player, InteractionHand hand) {
        // Race tools are left to their own use instead of opening the barrel.
        if (RaceTools.passesThrough(player.getItemInHand(hand))) return InteractionResult.PASS;

        if (!(level.getBlockEntity(pos) instanceof DragonScaleBarrelBlockEntity barrel)) return InteractionResult.PASS;
        // The client only reports success; the menu comes from the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;

        // The barrel's own startOpen plays the crate sound.
        player.openMenu(barrel);
        return InteractionResult.CONSUME;
    }
}
