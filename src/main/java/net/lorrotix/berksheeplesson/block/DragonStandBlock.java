/*
 * Makes a block whose DragonStandBlockEntity holds its contents, ticks only on the server and
 * supplies DragonStandMenu. When another block replaces it, the stand first releases everything it
 * holds, and after super.onRemove the race zones at its position are cleared. A click with a race
 * tool passes through. Otherwise the server plays the panel sound and opens the stand's menu,
 * while the client only reports success.
 */
package net.lorrotix.berksheeplesson.block;

import com.mojang.serialization.MapCodec;

import net.lorrotix.berksheeplesson.block.entity.DragonStandBlockEntity;
import net.lorrotix.berksheeplesson.block.entity.ModBlockEntities;
import net.lorrotix.berksheeplesson.race.RaceSounds;
import net.lorrotix.berksheeplesson.race.RaceTools;
import net.lorrotix.berksheeplesson.race.RaceZones;
import net.lorrotix.berksheeplesson.race.menu.DragonStandMenu;
import net.lorrotix.berksheeplesson.util.Interactions;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/** The dragon stand: a block entity block with its own ticker and menu. */
public class DragonStandBlock extends BaseEntityBlock {

    /**
     * The codec ignores the decoded properties and always yields this same instance.
     */
    private final MapCodec<? extends BaseEntityBlock> blockCodec = simpleCodec(properties -> this);

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return blockCodec;
    }

    public DragonStandBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DragonStandBlockEntity(pos, state);
    }

    /** Rendered as a plain model. */
    @Override
    public RenderShape getRenderShape(BlockState state) {
        // A plain model, unlike the invisible shape BaseEntityBlock defaults to, so the block
        // shows without a block entity renderer.
        return RenderShape.MODEL;
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // True only when another block takes this place; state changes keep the stand's contents.
        boolean removed = !state.is(newState.getBlock());
        // Release everything the stand holds before the block goes.
        if (removed && level.getBlockEntity(pos) instanceof DragonStandBlockEntity stand) {
            // Released before super.onRemove, while the block entity still exists to release from.
            stand.releaseAll();
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
        if (removed) {
            RaceZones.forgetAll(level, pos);
        }
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client, so serverTick runs only on the server and only for the
        // DRAGON_STAND type.
        return level.isClientSide ? null : createTickerHelper(type, ModBlockEntities.DRAGON_STAND.get(),
                (theLevel, pos, theState, entity) -> DragonStandBlockEntity.serverTick(theLevel, pos, theState, entity));
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack heldStack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // useOld's InteractionResult is converted into the ItemInteractionResult this hook must
        // return.
        return Interactions.item(useOld(state, level, pos, player, hand, hit));
    }

    private InteractionResult useOld(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
            BlockHitResult hit) {
        // Race tools pass through to their own use.
        if (RaceTools.passesThrough(player.getItemInHand(hand))) {
            return InteractionResult.PASS;
        }

        // Without the stand entity the click passes and no menu opens.
        if (!(level.getBlockEntity(pos) instanceof DragonStandBlockEntity stand)) {
            return InteractionResult.PASS;
        }
        // The client only reports success; only the server plays the sound and opens the menu.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }

        RaceSounds.panel(level, pos);
        ((ServerPlayer) player).openMenu(stand, buffer -> DragonStandMenu.writeOpenData(buffer, stand));
        // The menu's open data is written by DragonStandMenu from this same stand.
        return InteractionResult.CONSUME;
    }
}
