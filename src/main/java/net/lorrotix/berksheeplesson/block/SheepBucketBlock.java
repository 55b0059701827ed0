/*
 * Implements a half-height bucket block whose block entity stores one sheep, with all changes made
 * on the server. A use on the block first checks for a sheep carried through CarryHandler and
 * loads it; otherwise a sneaking use unloads the sheep into the player's hands; otherwise held
 * banner cloth sets or clears the team claim stored in the block entity. When the receiving side
 * refuses a transfer, each branch tries to return the sheep to where it came from. Removing the
 * block drops any stored sheep, and a server-only ticker passes the block entity to
 * SheepHolderBlockEntity.holdTick.
 */
package net.lorrotix.berksheeplesson.block;

import com.mojang.serialization.MapCodec;

import net.lorrotix.berksheeplesson.block.entity.ModBlockEntities;
import net.lorrotix.berksheeplesson.block.entity.SheepBucketBlockEntity;
import net.lorrotix.berksheeplesson.block.entity.SheepHolderBlockEntity;
import net.lorrotix.berksheeplesson.carry.CarryHandler;
import net.lorrotix.berksheeplesson.race.BannerDesign;
import net.lorrotix.berksheeplesson.race.BannerStamp;
import net.lorrotix.berksheeplesson.race.RaceSounds;
import net.lorrotix.berksheeplesson.race.TeamBanners;
import net.lorrotix.berksheeplesson.race.TeamPattern;
import net.lorrotix.berksheeplesson.util.Interactions;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A bucket that holds one sheep. Right-click while carrying a sheep to load
 * it, sneak-click empty-handed to take it back, and right-click with banner
 * cloth to claim the bucket for a team (blank cloth clears the claim).
 */
public class SheepBucketBlock extends BaseEntityBlock {

    /**
     * Decoding ignores the properties and yields this same block instance.
     */
    private final MapCodec<? extends BaseEntityBlock> blockCodec =
            simpleCodec(properties -> this);
    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return blockCodec;
    }

    /**
     * Full block width and depth, half a block (8 of 16 pixels) tall.
     */
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 8, 16);

    public SheepBucketBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level,
                               BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // The block's own model is not drawn.
        return RenderShape.INVISIBLE;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state,
            Level level, BlockPos pos, Player player, InteractionHand hand,
            BlockHitResult hit) {
        // Interactions.item converts the InteractionResult from the shared logic into the item-use
        // result type.
        return Interactions.item(useOld(state, level, pos, player, hand, hit));
    }

    private InteractionResult useOld(BlockState state, Level level, BlockPos pos,
                                  Player player, InteractionHand hand,
                                  BlockHitResult hit) {
        // Without the bucket's block entity, the click passes on to other handling.
        if (!(level.getBlockEntity(pos) instanceof SheepBucketBlockEntity be)) {
            return InteractionResult.PASS;
        }
        // The client reports success without changing anything; every load, unload and claim below
        // runs on the server only.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        // A carried sheep goes straight into the bucket.
        if (CarryHandler.isCarrying(player)) {
            // Carrying is checked before sneaking, so a sneaking player who carries a sheep loads
            // it rather than unloading.
            return load(level, pos, player, be);
        }

        if (player.isShiftKeyDown()) {
            return unload(level, pos, player, be);
        }
        // Any other use is treated as a claim attempt, which passes unless the hand holds cloth.
        return claim(level, pos, player, hand, be);
    }

    /** Claims the bucket for the team on the held cloth, or clears the claim for blank cloth. */
    private static InteractionResult claim(Level level, BlockPos pos, Player player,
                                        InteractionHand hand, SheepBucketBlockEntity be) {
        ItemStack stamp = player.getItemInHand(hand);
        if (!BannerStamp.isCloth(stamp)) return InteractionResult.PASS;
        TeamBanners.Banner banner = BannerStamp.read(stamp);
        // A null banner means blank cloth. It clears the claim only when one is set, so blank
        // cloth on an unclaimed bucket passes.
        if (banner == null) {
            if (!be.registered()) return InteractionResult.PASS;
            be.register(TeamPattern.NONE, BannerDesign.NONE);
            thump(level, pos);
            player.displayClientMessage(Component.translatable(
                    "message.berksheepmod.bucket.unclaimed"), true);
            return InteractionResult.CONSUME;
        }
        // This method does not check for an existing claim, so cloth from any team goes to
        // register even on a claimed bucket.
        be.register(banner.team(), banner.badge());
        thump(level, pos);
        player.displayClientMessage(Component.translatable(
                "message.berksheepmod.bucket.claimed", banner.name()), true);
        return InteractionResult.CONSUME;
    }

    /** Stows the carried sheep in the bucket. */
    private static InteractionResult load(Level level, BlockPos pos, Player player,
                                       SheepBucketBlockEntity be) {
        // A full bucket swallows the click and leaves the carried sheep with the player.
        if (be.isLoaded()) return InteractionResult.CONSUME;
        Entity sheep = CarryHandler.takeCarried(player);
        if (sheep == null) return InteractionResult.PASS;
        // The sheep has already been taken from the player at this point, so a refusal must hand
        // it back.
        if (!be.load(sheep)) {
            CarryHandler.giveCarried(player, sheep);  // bucket refused it: hand it back
            return InteractionResult.CONSUME;
        }
        thump(level, pos);
        player.displayClientMessage(Component.translatable(
                "message.berksheepmod.launcher_loaded"), true);
        return InteractionResult.CONSUME;
    }

    /** Lifts the stowed sheep back into the player's hands unless the bucket is sealed. */
    private static InteractionResult unload(Level level, BlockPos pos, Player player,
                                         SheepBucketBlockEntity be) {
        // Requires an empty main hand, whichever hand triggered the use; an empty bucket passes.
        if (!be.isLoaded() || !player.getMainHandItem().isEmpty()) {
            return InteractionResult.PASS;
        }
        // A sealed bucket keeps its sheep, and the message shows the value from sealSeconds.
        if (be.sealed()) {
            player.displayClientMessage(Component.translatable(
                    "message.berksheepmod.bucket.sealed", be.sealSeconds()), true);
            return InteractionResult.CONSUME;
        }
        Entity sheep = be.takeLoaded();
        if (sheep == null) return InteractionResult.PASS;
        // If the player cannot take the sheep, it goes back into the bucket.
        if (!CarryHandler.giveCarried(player, sheep)) {
            be.load(sheep);  // player could not take it: slot it back in
            return InteractionResult.CONSUME;
        }
        thump(level, pos);
        return InteractionResult.CONSUME;
    }

    /** Drops any loaded sheep when the block is removed. */
    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos,
                         BlockState newState, boolean moved) {
        // Only a change to a different block drops the sheep; state changes within this same block
        // keep it. This runs before super.onRemove, while the block entity can still be read.
        if (!state.is(newState.getBlock())
                && level.getBlockEntity(pos) instanceof SheepBucketBlockEntity be) {
            be.dropLoaded();
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    /** Plays the shared sheep-handled sound. */
    private static void thump(Level level, BlockPos pos) {
        RaceSounds.sheepHandled(level, pos);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Builds the block entity from the registered SHEEP_BUCKET type.
        return ModBlockEntities.SHEEP_BUCKET.get().create(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client. On the server, createTickerHelper returns a ticker only when
        // type matches the SHEEP_BUCKET type.
        if (level.isClientSide()) return null;
        return createTickerHelper(type, ModBlockEntities.SHEEP_BUCKET.get(),
                (l, p, s, be) -> SheepHolderBlockEntity.holdTick(l, p, s, be));
    }
}
