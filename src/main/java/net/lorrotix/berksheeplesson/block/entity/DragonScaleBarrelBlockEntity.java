/*
 * Runs a three-row chest container and tracks which LauncherAmmo kind it holds most of, so that
 * kind can be displayed. Each server-side setChanged recounts the stock through dominant() and
 * sends a block update when the result differs from shown. getUpdateTag carries only that stack
 * under the SHOWN key, and loadAdditional reads it back on the client. Opening and closing play
 * the crate sound for players who are not spectating. Saving and loading go through the loot-table
 * hooks, so a pending loot table is stored in place of slot contents.
 */
package net.lorrotix.berksheeplesson.block.entity;

import java.util.EnumMap;
import java.util.Map;

import net.lorrotix.berksheeplesson.block.LauncherAmmo;
import net.lorrotix.berksheeplesson.race.RaceSounds;
import net.lorrotix.berksheeplesson.util.Stacks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A 27-slot barrel. It keeps a one-item copy of the launcher ammo it holds the
 * most of, updated only when its contents change and synced to clients for
 * display.
 */
public class DragonScaleBarrelBlockEntity extends RandomizableContainerBlockEntity {

    /**
     * Matches the 27 slots of the three-row chest menu built in createMenu.
     */
    public static final int SIZE = 27;

    /**
     * Replaced outright by setItems and loadAdditional, so other code should not keep a reference
     * to this list.
     */
    private NonNullList<ItemStack> stock = NonNullList.withSize(SIZE, ItemStack.EMPTY);

    public DragonScaleBarrelBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DRAGON_SCALE_BARREL.get(), pos, state);
    }

    @Override
    public int getContainerSize() {
        return SIZE;
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return stock;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        stock = items;
    }

    @Override
    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    protected AbstractContainerMenu createMenu(int id, Inventory inventory) {
        return ChestMenu.threeRows(id, inventory, this);
    }

    /** Plays the crate sound when a player who is not spectating opens or closes it. */
    @Override
    public void startOpen(Player player) {
        super.startOpen(player);
        if (level != null && !player.isSpectator()) {
            RaceSounds.crate(level, getBlockPos(), true);
        }
    }

    @Override
    public void stopOpen(Player player) {
        super.stopOpen(player);
        if (level != null && !player.isSpectator()) {
            RaceSounds.crate(level, getBlockPos(), false);
        }
    }

    /**
     * On the server this caches the last dominant stack; on a client it holds whatever the update
     * tag sent.
     */
    private ItemStack shown = ItemStack.EMPTY;

    public ItemStack shown() {
        return shown;
    }

    /**
     * Sums counts per ammo kind across every slot and keeps the first stack of each kind in slot
     * order. Example: 10 of kind A in slot 0 and 6 plus 6 of kind B in later slots give B with 12.
     * On a tie the kind earlier in enum order wins, because only a strictly larger count replaces
     * the best. Returns EMPTY when no slot holds ammo.
     */
    private ItemStack dominant() {
        Map<LauncherAmmo, Integer> counts = new EnumMap<>(LauncherAmmo.class);
        Map<LauncherAmmo, ItemStack> first = new EnumMap<>(LauncherAmmo.class);

        for (ItemStack stack : stock) {
            LauncherAmmo kind = LauncherAmmo.of(stack);
            if (kind == null) continue;
            counts.merge(kind, stack.getCount(), Integer::sum);
            first.putIfAbsent(kind, stack);
        }

        LauncherAmmo best = null;
        int most = 0;
        for (Map.Entry<LauncherAmmo, Integer> entry : counts.entrySet()) {
            if (entry.getValue() > most) {
                most = entry.getValue();
                best = entry.getKey();
            }
        }
        if (best == null) return ItemStack.EMPTY;

        // Copied before the count is set, so the stack in the slot keeps its size.
        ItemStack one = first.get(best).copy();
        one.setCount(1);
        return one;
    }

    @Override
    public void setChanged() {
        super.setChanged();
        // Clients skip the recount; only the server decides what is shown.
        if (level == null || level.isClientSide()) return;

        ItemStack now = dominant();
        // The same item and components with the same emptiness means there is nothing new to send.
        if (ItemStack.isSameItemSameComponents(now, shown) && now.isEmpty() == shown.isEmpty()) return;

        shown = now;
        level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    private static final String SHOWN = "Shown";

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // While a loot table is pending, only the table is written, not the slots.
        if (!trySaveLootTable(tag)) ContainerHelper.saveAllItems(tag, stock, Stacks.access());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Reset first, so slots missing from the tag end up empty instead of keeping old stacks.
        stock = NonNullList.withSize(SIZE, ItemStack.EMPTY);
        if (!tryLoadLootTable(tag)) ContainerHelper.loadAllItems(tag, stock, Stacks.access());
        // Update tags carry Shown and saved tags do not, so after a load from disk the shown stack
        // is recomputed from the stock.
        shown = tag.contains(SHOWN) ? Stacks.read(tag.getCompound(SHOWN)) : dominant();
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // Recomputed when the update is sent rather than taken from the cached shown field.
        tag.put(SHOWN, Stacks.write(dominant()));
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
