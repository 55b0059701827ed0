/*
 * Block entity for a racer stable that holds one number, reports itself as a zone source in the
 * main slot, and opens a stand menu to edit that number. The number is kept between UNNUMBERED and
 * MAX_NUMBER both when set and when loaded. It is saved under "Number" and sent whole to clients,
 * so the label there can show it.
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
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The racer's stable — an ordinary {@link NumberedZoneSource} with a number of its own (0 to 999), filling the main zone slot
 * and labelled with its number when it has one.
 */
public class RacerStableBlockEntity extends BlockEntity implements MenuProvider, NumberedZoneSource {

    private int number = UNNUMBERED;

    public RacerStableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RACER_STABLE.get(), pos, state);
    }

    @Override
    public int number() {
        return number;
    }

    @Override
    public void setNumber(int number) {
        // Clamps into the range UNNUMBERED to MAX_NUMBER; for example, MAX_NUMBER + 5 becomes
        // MAX_NUMBER, and anything below UNNUMBERED becomes UNNUMBERED.
        int wanted = Math.max(UNNUMBERED, Math.min(MAX_NUMBER, number));
        // An unchanged value returns early, so it neither marks the block dirty nor sends a block
        // update.
        if (wanted == this.number) {
            return;
        }
        this.number = wanted;
        setChanged();
        // Only the server pushes the change; clients get the new number through the update packet
        // built below.
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public ZoneSlot zoneSlot() {
        return ZoneSlot.MAIN;
    }

    @Override
    public Component label() {
        Component name = getBlockState().getBlock().getName();
        // With no number the label is just the block name; otherwise the translatable key gets the
        // name and the number as its arguments.
        return number == UNNUMBERED ? name : Component.translatable("gui.berksheepmod.stand.numbered", name, number);
    }

    @Override
    public Component getDisplayName() {
        return label();
    }

    /** Opens the stand menu for setting this stable's number. */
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
        // Clamped the same way as setNumber, so an out-of-range saved value is pulled back into
        // range; a missing tag reads as 0 before clamping.
        this.number = Math.max(UNNUMBERED, Math.min(MAX_NUMBER, tag.getInt("Number")));
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag is the full saved data, so the client receives Number.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
