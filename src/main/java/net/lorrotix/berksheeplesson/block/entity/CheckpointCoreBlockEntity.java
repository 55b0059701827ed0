/*
 * Holds a checkpoint zone's number, opens DragonStandMenu to edit it, and clamps it between
 * UNNUMBERED and MAX_NUMBER on every set and load. A change marks the entity dirty and, on the
 * server, sends a block update. That update's tag is the full saved data, so clients read the new
 * number through loadAdditional and show it in label(). The label, which is also the menu title,
 * is the plain block name while the zone is unnumbered and a translated numbered form otherwise.
 */
package net.lorrotix.berksheeplesson.block.entity;

import net.lorrotix.berksheeplesson.race.NumberedZoneSource;
import net.lorrotix.berksheeplesson.race.ZoneSlot;
import net.lorrotix.berksheeplesson.race.menu.DragonStandMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A numbered checkpoint zone. Its number (0 to 999) is set through the dragon
 * stand menu and shown in its label.
 */
public class CheckpointCoreBlockEntity extends BlockEntity implements MenuProvider, NumberedZoneSource {

    /**
     * New cores start unnumbered.
     */
    private int number = UNNUMBERED;

    public CheckpointCoreBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CHECKPOINT_CORE.get(), pos, state);
    }

    @Override
    public int number() {
        return number;
    }

    @Override
    public void setNumber(int number) {
        // Values above MAX_NUMBER are stored as MAX_NUMBER, and values below UNNUMBERED are stored
        // as UNNUMBERED.
        int wanted = Math.max(UNNUMBERED, Math.min(MAX_NUMBER, number));
        // An unchanged number returns early, so repeated sets neither dirty the chunk nor send
        // packets.
        if (wanted == this.number) return;

        this.number = wanted;
        setChanged();

        // A client-side set only changes the local copy; only the server sends the block update.
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public ZoneSlot zoneSlot() {
        return ZoneSlot.CHECKPOINT;
    }

    @Override
    public Component label() {
        Component name = getBlockState().getBlock().getName();
        // Example: number 7 passes the block name and 7 to the stand.numbered translation.
        return number == UNNUMBERED
                ? name
                : Component.translatable("gui.berksheepmod.stand.numbered", name, number);
    }

    @Override
    public Component getDisplayName() {
        return label();
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return new DragonStandMenu(id, inventory, this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("Number", number);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Clamped again, so out-of-range saved or synced values land in range; a missing entry
        // reads as 0 before clamping.
        number = Math.max(UNNUMBERED, Math.min(MAX_NUMBER, tag.getInt("Number")));
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the same data as the save, so the client picks up the number through
        // loadAdditional.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
