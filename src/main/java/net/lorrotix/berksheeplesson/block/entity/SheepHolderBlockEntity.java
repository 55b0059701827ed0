package net.lorrotix.berksheeplesson.block.entity;

import java.util.UUID;

import net.lorrotix.berksheeplesson.carry.CarryAnchor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Carries one sheep for a block that holds one.
 *
 * <p>The sheep stays a live entity; the block stores its UUID and looks it back up on the server.
 */
public abstract class SheepHolderBlockEntity extends BlockEntity {

    /** The held sheep's UUID, or null. */
    @Nullable
    private UUID loadedSheep;
    /** The held sheep's entity id, synced to the client so the render can find which body to show. */
    private int loadedSheepId = -1;

    protected SheepHolderBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Where a captured sheep comes to rest, as floating-point world coordinates. */
    protected abstract Vec3 seatPos();

    /** The facing given to a held sheep. */
    protected abstract float seatYaw();

    /** Whether something is held right now. */
    public boolean isLoaded() {
        return loadedSheep != null;
    }

    /** The held entity's UUID, or null. Server-meaningful; the client body comes off the synced id instead. */
    @Nullable
    public UUID loadedSheepUuid() {
        return loadedSheep;
    }

    /** Captures {@code sheep} into the holder. Refuses if something is already loaded, since silently replacing one would erase it. */
    public boolean load(Entity sheep) {
        // A second load is refused; overwriting the UUID would leave the first sheep frozen with
        // no holder.
        if (loadedSheep != null) {
            return false;
        }
        // The UUID finds the sheep on the server. The entity id is what the client matches its
        // body by.
        this.loadedSheep = sheep.getUUID();
        this.loadedSheepId = sheep.getId();
        // Clear any riders and any vehicle before seating it.
        sheep.ejectPassengers();
        sheep.stopRiding();
        // Mark the sheep as held by this block, then seat it.
        claim(sheep);
        seat(sheep, seatPos(), seatYaw());
        markChangedAndSync();
        return true;
    }

    /** The persistent-data flag that marks a sheep as held, and by where. */
    public static final String HELD_BY = "BerksheepHeldBy";

    /** Marks {@code sheep} as held by this exact block. */
    private void claim(Entity sheep) {
        // The block position is packed into a long, and releaseClaim unpacks it with BlockPos.of.
        sheep.getPersistentData().putLong(HELD_BY, getBlockPos().asLong());
    }

    /** Releases any held-claim on {@code sheep} and, if this block was the one carrying it, empties the holder. */
    public static void releaseClaim(Entity sheep) {
        var data = sheep.getPersistentData();
        // A sheep with no held flag has nothing to release.
        if (!data.contains(HELD_BY, Tag.TAG_LONG)) {
            return;
        }
        BlockPos holder = BlockPos.of(data.getLong(HELD_BY));
        // The flag is cleared even when the block it names no longer holds this sheep.
        data.remove(HELD_BY);
        // The holder is only emptied if it still holds this exact UUID. A stale flag naming a
        // block that now holds another sheep leaves that block alone.
        if (sheep.level().getBlockEntity(holder) instanceof SheepHolderBlockEntity found
                && sheep.getUUID().equals(found.loadedSheepUuid())) {
            found.takeLoaded();
        }
    }

    /** Empties the holder and hands back the entity, with its held-claim removed. */
    @Nullable
    public Entity takeLoaded() {
        // findLoaded gives null on the client or when the server can't find the UUID. The slot is
        // still cleared below.
        Entity sheep = findLoaded();
        if (sheep != null) {
            sheep.getPersistentData().remove(HELD_BY);
        }
        this.loadedSheep = null;
        this.loadedSheepId = -1;
        markChangedAndSync();
        return sheep;
    }

    /** Same as {@link #takeLoaded()}, but releases the sheep back into the world. */
    public void dropLoaded() {
        Entity sheep = takeLoaded();
        if (sheep != null) {
            // The sheep is released through CarryAnchor with Vec3.ZERO as the second argument.
            CarryAnchor.release(sheep, Vec3.ZERO);
        }
    }

    /** The held entity, server-side only. */
    @Nullable
    public Entity loadedSheep() {
        return findLoaded();
    }

    @Nullable
    protected Entity findLoaded() {
        // Only a server level can look entities up by UUID, so this is always null on the client.
        if (loadedSheep != null && level instanceof ServerLevel server) {
            return server.getEntity(loadedSheep);
        }
        return null;
    }

    /** The held sheep's entity id, for the client to find its body in a world it has no UUID index over. */
    protected int loadedSheepId() {
        return loadedSheepId;
    }

    /**
     * Seats {@code sheep} at {@code pos}, facing {@code yaw}, and freezes it there with {@link CarryAnchor#freeze}.
     */
    protected void seat(Entity sheep, Vec3 pos, float yaw) {
        sheep.setPos(pos.x, pos.y, pos.z);
        CarryAnchor.freeze(sheep);
        sheep.setYRot(yaw);
        // Living entities also get body and head turned, so the whole model faces yaw, not only
        // the entity rotation.
        if (sheep instanceof LivingEntity living) {
            living.yBodyRot = yaw;
            living.yHeadRot = yaw;
        }
    }

    /** Server tick that keeps a load pinned and recovers from a dead or missing carry entity. */
    public static void holdTick(Level level, BlockPos pos, BlockState state, SheepHolderBlockEntity holder) {
        if (holder.loadedSheep == null) {
            return;
        }
        Entity sheep = holder.findLoaded();
        // Until the entities at the seat have loaded, a missing sheep may simply not be back yet,
        // so the slot is kept.
        if (sheep == null && level instanceof ServerLevel server
                && !server.areEntitiesLoaded(ChunkPos.asLong(BlockPos.containing(holder.seatPos())))) {
            return;
        }
        // This covers the server not finding the UUID once entities are loaded, as well as death,
        // so the slot empties and the client is told.
        if (sheep == null || !sheep.isAlive()) {
            // The sheep is gone or dead, so forget it and free the slot.
            holder.loadedSheep = null;
            holder.loadedSheepId = -1;
            holder.markChangedAndSync();
            return;
        }
        // Keep the synced entity id current for the render.
        if (holder.loadedSheepId != sheep.getId()) {
            holder.loadedSheepId = sheep.getId();
            holder.markChangedAndSync();
        }
        // Re-claim if the flag was lost while still anchored here.
        if (!sheep.getPersistentData().contains(HELD_BY, Tag.TAG_LONG)) {
            holder.claim(sheep);
        }
        // Re-seated every tick, so the sheep stays pinned to the seat.
        holder.seat(sheep, holder.seatPos(), holder.seatYaw());
    }

    protected void saveHolder(CompoundTag tag) {
        if (loadedSheep != null) {
            // Only the UUID goes to disk; the entity id is added only to the client update tag.
            tag.putUUID("LoadedSheep", loadedSheep);
        }
    }

    protected void loadHolder(CompoundTag tag) {
        this.loadedSheep = tag.hasUUID("LoadedSheep") ? tag.getUUID("LoadedSheep") : null;
        // LoadedSheepId is present only in client update tags. After a disk load it starts at -1
        // until holdTick refreshes it.
        this.loadedSheepId = tag.contains("LoadedSheepId") ? tag.getInt("LoadedSheepId") : -1;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = saveWithoutMetadata(registries);
        Entity sheep = findLoaded();
        // The live entity's current id is sent, or -1 when it can't be found.
        tag.putInt("LoadedSheepId", sheep == null ? -1 : sheep.getId());
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /** Marks dirty and syncs to clients, so loading or emptying shows on the client immediately. */
    protected void markChangedAndSync() {
        // Loading, emptying and recovery all pass through here, so each change is both saved and
        // sent to clients.
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }
}
