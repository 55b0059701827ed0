package net.lorrotix.berksheeplesson.block.entity;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.Item.PotionBombItem;
import net.lorrotix.berksheeplesson.race.ScaleTrigger;
import net.lorrotix.berksheeplesson.util.PotionUtils;
import net.lorrotix.berksheeplesson.util.Stacks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A placed potion bomb: one bottle stored whole, a {@link ScaleTrigger} that says who sets it off, and the game-time it was
 * laid. The potion is read back off the bottle for the splash, and the stack goes back intact if the bomb is dug up. All of it
 * is synced to the client.
 */
public class PotionBombBlockEntity extends BlockEntity {

    /** Ticks after laying before the bomb arms. */
    public static final int ARMING_TICKS = 40;

    private ItemStack bottle = ItemStack.EMPTY;
    private ScaleTrigger trigger = ScaleTrigger.ANYONE;
    /** Game-time it was placed; {@code 0} until placed. */
    private long placedAt;

    public PotionBombBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.POTION_BOMB.get(), pos, state);
    }

    /** Sets up a freshly placed bomb from the bottle the player put down --- keeps one of the stack and stamps {@code gameTime}. */
    public void placedFrom(ItemStack stack, long gameTime) {
        // Keeps a single bottle whatever the stack size; shrinking the player's stack is left to
        // the caller.
        this.bottle = stack.copyWithCount(1);
        this.placedAt = gameTime;
        setChanged();
    }

    /** The splash projectile this bomb detonates as — the stored potion re-wrapped as a splash bottle. */
    public ItemStack splashStack() {
        return PotionBombItem.splashStackOf(bottle);
    }

    /** The bottle itself, for dropping back when the bomb is dug up. */
    public ItemStack asItem() {
        // Hands out a copy so the dropped item and the stored bottle never share one stack.
        return bottle.isEmpty() ? ItemStack.EMPTY : bottle.copy();
    }

    /** Splash-potion colour, for the render. */
    public int colour() {
        return PotionUtils.getColor(splashStack());
    }

    public ScaleTrigger trigger() {
        return trigger;
    }

    public void setTrigger(ScaleTrigger trigger) {
        this.trigger = trigger;
        setChanged();
    }

    /** Whether this bomb has finished arming at {@code gameTime}. */
    public boolean armed(long gameTime) {
        // Placed at game-time 1000, this is true from 1040 on. Before placedFrom runs, placedAt is
        // 0, so it reads as armed once game-time reaches 40.
        return gameTime - placedAt >= ARMING_TICKS;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // An empty bottle writes no key; loading treats a missing key as empty.
        if (!bottle.isEmpty()) {
            tag.put("Bottle", Stacks.write(bottle));
        }
        tag.putString("Trigger", trigger.getName());
        tag.putLong("PlacedAt", placedAt);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.bottle = tag.contains("Bottle") ? Stacks.read(tag.getCompound("Bottle")) : ItemStack.EMPTY;
        // Reads back the name written by getName in saveAdditional.
        this.trigger = ScaleTrigger.byName(tag.getString("Trigger"));
        this.placedAt = tag.getLong("PlacedAt");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The full save is the client payload, so the render sees the bottle, trigger and
        // placement time.
        return saveWithoutMetadata(registries);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet, HolderLookup.Provider registries) {
        super.onDataPacket(connection, packet, registries);
        redraw();
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        super.handleUpdateTag(tag, registries);
        redraw();
    }

    /** Asks the client to re-render this bomb after new data arrives. */
    private void redraw() {
        // Only the client re-renders here; the server pushes its changes through sync instead.
        if (level != null && level.isClientSide) {
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_IMMEDIATE);
        }
    }

    /** Server-side: persist and push the render data to watching clients after a change. */
    public void sync() {
        // Marked dirty before the client update, so the change is saved as well as shown.
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }
}
