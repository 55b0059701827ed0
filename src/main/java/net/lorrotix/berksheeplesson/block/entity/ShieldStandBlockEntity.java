package net.lorrotix.berksheeplesson.block.entity;

import net.lorrotix.berksheeplesson.util.Stacks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Holds the shield resting on a shield stand.
 */
public class ShieldStandBlockEntity extends BlockEntity {
    private static final String SHIELD = "Shield";

    private ItemStack shield = ItemStack.EMPTY;

    public ShieldStandBlockEntity(final BlockPos pos, final BlockState state) {
        super(ModBlockEntities.SHIELD_STAND.get(), pos, state);
    }

    /** The shield on the stand; {@link ItemStack#EMPTY} if there is none. */
    public ItemStack shield() {
        return this.shield;
    }

    /** Puts a shield on the stand, or empties it with {@link ItemStack#EMPTY}. */
    public void setShield(final ItemStack shield) {
        // Stores the given stack as is, without copying it.
        this.shield = shield;
        this.setChanged();
        if (this.level != null && !this.level.isClientSide) {
            // UPDATE_CLIENTS sends the change to clients without a neighbour block update.
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_CLIENTS);
            // Lets comparators re-read the stand after the shield changes.
            this.level.updateNeighbourForOutputSignal(this.worldPosition, this.getBlockState().getBlock());
        }
    }

    @Override
    protected void saveAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put(SHIELD, Stacks.write(this.shield));
    }

    @Override
    protected void loadAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.shield = Stacks.read(tag.getCompound(SHIELD));
    }

    @Override
    public CompoundTag getUpdateTag(final HolderLookup.Provider registries) {
        // The update tag is the full saved data, so clients receive the shield.
        return this.saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Half a block around the stand, extended one block further up.
     */
    public AABB getRenderBoundingBox() {
        // The 1×1×1 block grows to span -0.5..1.5 on each axis, then its top rises to 2.5.
        return new AABB(this.worldPosition)
                .inflate(0.5D)
                .expandTowards(0.0D, 1.0D, 0.0D);
    }
}
