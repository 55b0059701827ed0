// Stand-in for Minecraft's MultiPlayerGameMode (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * The client's side of its game mode. Container button clicks are queued for the server to take. A use or attack is
 * done on the client's own copies, as the game predicts it, and sent to the server, whose player does it there on its
 * next tick, as the game's interact, use-item-on, use-item and player-action packets do.
 */
public class MultiPlayerGameMode {
    private net.minecraft.world.level.GameType localPlayerMode = net.minecraft.world.level.GameType.SURVIVAL;
    private final List<int[]> sentClicks = new ArrayList<>();
    private final ClientPacketListener connection;
    /** The block the attack key is breaking over time, and how far along it is (1 is done). */
    private boolean isDestroying;
    private BlockPos destroyBlockPos;
    private float destroyProgress;

    public MultiPlayerGameMode(net.minecraft.client.Minecraft minecraft, ClientPacketListener connection) {
        this.connection = connection;
    }

    public MultiPlayerGameMode() {
        this(null, null);
    }

    /** The mode the server put the client's player in (the game-event packet): the player takes the mode's abilities. */
    public void setLocalMode(net.minecraft.world.level.GameType mode) {
        localPlayerMode = mode;
        mode.updatePlayerAbilities(net.minecraft.client.Minecraft.getInstance().player.getAbilities());
    }

    public net.minecraft.world.level.GameType getPlayerMode() {
        return localPlayerMode;
    }

    public boolean canHurtPlayer() {
        return localPlayerMode.isSurvival();
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        sentClicks.add(new int[] {containerId, buttonId});
        if (connection != null) connection.sendButtonClick(containerId, buttonId);
    }

    /** The container button clicks sent and not yet taken, oldest first, as {container id, button id}. */
    public List<int[]> sentClicks() {
        return sentClicks;
    }

    /** Hands an action to the server's player, on the server's next tick. */
    private void send(Consumer<ServerPlayer> action) {
        if (connection == null) return;
        ServerPlayer server = connection.serverPlayer();
        server.server.execute(() -> action.accept(server));
    }

    /** The server's entity of the client's copy, by its id. */
    private static Entity serverCopy(ServerPlayer server, Entity target) {
        return server.level().getEntity(target.getId());
    }

    /** A right click on an entity: the server's player interacts with its entity; the client's with its copy. */
    public InteractionResult interact(Player player, Entity target, InteractionHand hand) {
        send(server -> {
            Entity there = serverCopy(server, target);
            if (there != null) server.interactOn(there, hand);
        });
        return player.interactOn(target, hand);
    }

    /** A left click on an entity: the server's player attacks its entity; the client's player swings at its copy. */
    public void attack(Player player, Entity target) {
        send(server -> {
            Entity there = serverCopy(server, target);
            if (there != null) server.attack(there);
        });
        if (!player.isSpectator()) player.attack(target);
    }

    /**
     * A left click on a block: the listeners on both sides hear of it first (a cancel on the client stops only the
     * client's part: the click still goes to the server's game mode, whose listeners decide there and which punches or
     * breaks the block). Outside creative a block that does not break at once is then broken over time while the key
     * is held (continueDestroyBlock).
     */
    public boolean startDestroyBlock(BlockPos pos, Direction face) {
        Player player = net.minecraft.client.Minecraft.getInstance().player;
        if (isDestroying) stopDestroyBlock();
        boolean canceled = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, face,
                PlayerInteractEvent.LeftClickBlock.Action.START)).isCanceled();
        sendAction(pos, face, ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK);
        if (!canceled && !localPlayerMode.isCreative() && player.level().getBlockState(pos).getDestroyProgress(player, player.level(), pos) < 1.0F) {
            isDestroying = true;
            destroyBlockPos = pos.immutable();
            destroyProgress = 0.0F;
        }
        return !canceled;
    }

    /**
     * The attack key held on a block, each tick: the block being broken gains the tick's progress and, once done, the
     * server is told to finish it; another block is started instead.
     */
    public boolean continueDestroyBlock(BlockPos pos, Direction face) {
        if (!isDestroying || !pos.equals(destroyBlockPos)) return startDestroyBlock(pos, face);
        Player player = net.minecraft.client.Minecraft.getInstance().player;
        destroyProgress += player.level().getBlockState(pos).getDestroyProgress(player, player.level(), pos);
        if (destroyProgress >= 1.0F) {
            isDestroying = false;
            sendAction(pos, face, ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK);
        }
        return true;
    }

    /** The attack key let go (or turned away) mid-break: the server is told to abort it. */
    public void stopDestroyBlock() {
        if (!isDestroying) return;
        isDestroying = false;
        sendAction(destroyBlockPos, Direction.DOWN, ServerboundPlayerActionPacket.Action.ABORT_DESTROY_BLOCK);
    }

    private void sendAction(BlockPos pos, Direction face, ServerboundPlayerActionPacket.Action action) {
        send(server -> server.gameMode.handleBlockBreakAction(pos, action, face, server.level().getMaxBuildHeight(), 0));
    }

    /** The use key let go while an item is in use: the client releases it and the server's player does, as the release action does. */
    public void releaseUsingItem(Player player) {
        send(ServerPlayer::releaseUsingItem);
        player.releaseUsingItem();
    }

    /** A right click on a block: the server's game mode does it; the client does it on its own level first. */
    public InteractionResult useItemOn(Player player, InteractionHand hand, BlockHitResult hit) {
        send(server -> server.gameMode.useItemOn(server, server.level(), server.getItemInHand(hand), hand, hit));
        Level level = player.level();
        BlockPos pos = hit.getBlockPos();
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit.getDirection()));
        if (event.isCanceled()) return event.getCancellationResult();
        ItemStack stack = player.getItemInHand(hand);
        BlockState state = level.getBlockState(pos);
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
        return stack.getItem().useOn(new UseOnContext(player, hand, hit));
    }

    /** A right click in the air: the server's game mode uses the held item; the client uses its own copy first. */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        send(server -> server.gameMode.useItem(server, server.level(), server.getItemInHand(hand), hand));
        ItemStack stack = player.getItemInHand(hand);
        if (player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
        if (event.isCanceled()) return event.getCancellationResult();
        InteractionResultHolder<ItemStack> used = stack.getItem().use(player.level(), player, hand);
        if (used.getObject() != stack) player.setItemInHand(hand, used.getObject());
        return used.getResult();
    }
}
