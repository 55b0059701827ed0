// Stand-in for Minecraft's ServerPlayerGameMode (1.21.1 API): the host's steps when a player uses an item or a block, or
// breaks a block, with the events NeoForge 21.1 posts on the way.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private boolean isDestroyingBlock;
    private BlockPos destroyPos = BlockPos.ZERO;
    private long destroyProgressStart;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() { return gameModeForPlayer; }
    public boolean isCreative() { return gameModeForPlayer.isCreative(); }
    /** Puts the player in the mode, with the mode's abilities; false when the player is in it already. */
    public boolean changeGameModeForPlayer(GameType gameMode) {
        if (gameMode == gameModeForPlayer) return false;
        gameModeForPlayer = gameMode;
        gameMode.updatePlayerAbilities(player.getAbilities());
        return true;
    }

    /** A use of the held item in the air: listeners first, then the item; the hand takes what the use leaves. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
        if (event.isCanceled()) return event.getCancellationResult();
        InteractionResultHolder<ItemStack> used = stack.getItem().use(level, player, hand);
        if (used.getObject() != stack || !used.getObject().isEmpty()) player.setItemInHand(hand, used.getObject());
        return used.getResult();
    }

    /**
     * A right click on a block: listeners first; then the block with the held item, then the block with an empty hand
     * (main hand only), unless the player sneaks holding something; then the item on the block.
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit.getDirection()));
        if (event.isCanceled()) return event.getCancellationResult();
        boolean bypass = player.isSecondaryUseActive() && !(player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty());
        if (!bypass) {
            ItemInteractionResult withItem = state.useItemOn(stack, level, player, hand, hit);
            if (withItem.result().consumesAction()) return withItem.result();
            if (withItem == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult without = state.useWithoutItem(level, player, hit);
                if (without.consumesAction()) return without;
            }
        }
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        int count = stack.getCount();
        InteractionResult used = stack.getItem().useOn(new UseOnContext(player, hand, hit));
        if (player.isCreative()) stack.setCount(count);
        return used;
    }

    /**
     * The client's left-click steps on a block. Each posts LeftClickBlock first (a listener may cancel it). START punches
     * the block (its attack) and breaks it at once in creative or when one punch is enough; otherwise the breaking starts,
     * and STOP breaks the block when it was held long enough; ABORT gives it up.
     */
    public void handleBlockBreakAction(BlockPos pos, ServerboundPlayerActionPacket.Action action, Direction face, int maxBuildHeight, int sequence) {
        Level level = player.level();
        if (pos.getY() >= maxBuildHeight) return;
        PlayerInteractEvent.LeftClickBlock.Action clicked = switch (action) {
            case START_DESTROY_BLOCK -> PlayerInteractEvent.LeftClickBlock.Action.START;
            case STOP_DESTROY_BLOCK -> PlayerInteractEvent.LeftClickBlock.Action.STOP;
            case ABORT_DESTROY_BLOCK -> PlayerInteractEvent.LeftClickBlock.Action.ABORT;
        };
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, face, clicked)).isCanceled()) return;
        switch (action) {
            case START_DESTROY_BLOCK -> {
                if (player.isCreative()) {
                    destroyBlock(pos);
                    return;
                }
                destroyProgressStart = level.getGameTime();
                float progress = 1.0F;
                BlockState state = level.getBlockState(pos);
                if (!state.isAir()) {
                    state.attack(level, pos, player);
                    progress = state.getDestroyProgress(player, level, pos);
                }
                if (!state.isAir() && progress >= 1.0F) destroyBlock(pos);
                else {
                    isDestroyingBlock = true;
                    destroyPos = pos.immutable();
                }
            }
            case STOP_DESTROY_BLOCK -> {
                if (!isDestroyingBlock || !pos.equals(destroyPos)) return;
                isDestroyingBlock = false;
                BlockState state = level.getBlockState(pos);
                float progress = state.getDestroyProgress(player, level, pos) * (level.getGameTime() - destroyProgressStart + 1);
                if (!state.isAir() && progress >= 0.7F) destroyBlock(pos);
            }
            case ABORT_DESTROY_BLOCK -> isDestroyingBlock = false;
        }
    }

    /**
     * A player breaks a block: listeners may refuse it; otherwise the block is told, its block entity is read, the tool
     * wears, the block is removed, and (outside creative, with a tool fit for it) drops what its loot table rolls with the
     * block entity, the tool as it was and the player.
     */
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) return false;
        ItemStack tool = player.getMainHandItem();
        if (!tool.getItem().canAttackBlock(state, level, pos, player)) return false;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        BlockState broken = state.getBlock().playerWillDestroy(level, pos, state, player);
        if (player.isCreative()) return level.setBlock(pos, level.getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL);
        ItemStack used = tool.copy();
        boolean harvest = !broken.requiresCorrectToolForDrops() || tool.isCorrectToolForDrops(broken);
        tool.mineBlock(level, broken, pos, player);
        if (!level.setBlock(pos, level.getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL)) return false;
        if (harvest) Block.dropResources(broken, level, pos, blockEntity, player, used);
        return true;
    }
}
