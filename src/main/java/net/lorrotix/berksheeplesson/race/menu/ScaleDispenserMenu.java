/*
 * Builds the Scale Dispenser menu on both sides. The server constructor reads the settings and
 * zone data from the block entity and its server level. The client constructor reads the same
 * values, in the same order, from the buffer that writeOpenData fills. Both then call layOut,
 * which makes menu slots 0–8 the loadout grid and 9–44 the player's inventory; quickMoveStack
 * relies on that split. Reach, trigger, radius and cooldown can be replaced through set, while the
 * other values stay fixed once the menu opens.
 */
package net.lorrotix.berksheeplesson.race.menu;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.entity.DragonScaleDispenserBlockEntity;
import net.lorrotix.berksheeplesson.race.Races;
import net.lorrotix.berksheeplesson.race.ScaleReach;
import net.lorrotix.berksheeplesson.race.ScaleTrigger;
import net.lorrotix.berksheeplesson.race.SignalChannel;
import net.lorrotix.berksheeplesson.race.ZoneSlot;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The 3×3 Scale Dispenser menu: a 3×3 loadout grid plus the player inventory, together with
 * the dispenser's reach, trigger, radius and cooldown, the zone info, whether a Dragon Horn
 * is present, the number of zones around and the {@link SignalChannel} below the block.
 */
public class ScaleDispenserMenu extends AbstractContainerMenu {
    /** Squared distance within which the menu stays open. */
    private static final double REACH_SQ = 8.0 * 8.0;

    /** The 3×3 loadout. */
    public static final int SLOTS = 9;

    /** Screen size. */
    public static final int WIDTH = 240;
    public static final int HEIGHT = 288;
    /** Chest rows span x [32,208]. */
    public static final int CHEST_WIDTH = 176;
    public static final int CHEST_X = 32;
    public static final int CHEST_TOP = 116;
    private static final int GRID_X = 62, GRID_Y = 17;
    private static final int PACK_X = 8, PACK_Y = 84, BELT_Y = 142;

    /**
     * Used both for the distance check in stillValid and for the channel, zone and horn lookups.
     */
    private final BlockPos pos;
    private final SignalChannel channel;
    /**
     * On the server this is the block entity itself, so slot edits go straight into it. On the
     * client it is a fresh 9-slot SimpleContainer that gets its contents through the menu's slot
     * synchronisation.
     */
    private final Container container;
    @Nullable
    private final DragonHornMenu.ZoneInfo zone;
    private final boolean hasHorn;
    private final int zonesAround;

    /**
     * Not final, so set can replace these four while the menu stays open.
     */
    private ScaleReach reach;
    private ScaleTrigger trigger;
    private int radius;
    private int cooldown;

    /** Server side, from the block entity itself. */
    public ScaleDispenserMenu(int id, Inventory inventory, DragonScaleDispenserBlockEntity be) {
        super(ModMenus.SCALE_DISPENSER.get(), id);
        this.pos = be.getBlockPos();
        this.container = be;
        this.reach = be.reach();
        this.trigger = be.trigger();
        this.radius = be.radius();
        this.cooldown = be.cooldown();
        Level level = be.getLevel();
        // Any non-server level gives null here, and the server-only lookups then fall back to no
        // zone, no horn and zero zones around.
        ServerLevel server = level instanceof ServerLevel s ? s : null;
        // The channel only needs a Level, so NONE is used only when the block entity has no level
        // at all.
        this.channel = level == null ? SignalChannel.NONE : SignalChannel.under(level, pos);
        this.zone = server == null ? null : DragonHornMenu.zoneInfo(server, pos, ZoneSlot.MAIN);
        this.hasHorn = server != null && Races.hornOn(server, pos) != null;
        this.zonesAround = server == null ? 0 : be.zonesAround(server);
        layOut(inventory);
    }

    /** Client side, from the block entity's {@link #writeOpenData open data}. */
    public ScaleDispenserMenu(int id, Inventory inventory, FriendlyByteBuf buf) {
        super(ModMenus.SCALE_DISPENSER.get(), id);
        // Reads must follow writeOpenData exactly: pos, reach, trigger, radius, cooldown, channel,
        // zone flag plus zone, horn flag, zone count. One out-of-order read shifts every later
        // one.
        this.pos = buf.readBlockPos();
        this.reach = buf.readEnum(ScaleReach.class);
        this.trigger = buf.readEnum(ScaleTrigger.class);
        this.radius = buf.readVarInt();
        this.cooldown = buf.readVarInt();
        this.channel = SignalChannel.decode(buf);
        this.zone = buf.readBoolean() ? DragonHornMenu.ZoneInfo.decode(buf) : null;
        this.hasHorn = buf.readBoolean();
        this.zonesAround = buf.readVarInt();
        this.container = new SimpleContainer(SLOTS);
        layOut(inventory);
    }

    /**
     * startOpen runs before any slot is added and pairs with stopOpen in removed. Grid slot index
     * 4 (row 1, col 1) lands at x 94+18=112, y 133+18=151.
     */
    private void layOut(Inventory inventory) {
        container.startOpen(inventory.player);
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 3; col++)
                addSlot(new Slot(container, col + row * 3, 94 + col * 18, 133 + row * 18));
        // Inventory slots 0–8 are the hotbar, so pack rows start at 9: row 0, col 0 is inventory
        // slot 9 and becomes menu slot 9.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(inventory, col + row * 9 + 9, 40 + col * 18, 200 + row * 18));
        // The hotbar is added last, so it ends up as menu slots 36–44.
        for (int col = 0; col < 9; col++)
            addSlot(new Slot(inventory, col, 40 + col * 18, 258));
    }

    /** The single {@code openMenu} buffer writer — keep it and {@link #ScaleDispenserMenu(int, Inventory, FriendlyByteBuf)} in lockstep. */
    public static void writeOpenData(FriendlyByteBuf buf, DragonScaleDispenserBlockEntity be) {
        // Repeats the server constructor's lookups so the client gets the same values the server
        // menu holds.
        BlockPos pos = be.getBlockPos();
        buf.writeBlockPos(pos);
        buf.writeEnum(be.reach());
        buf.writeEnum(be.trigger());
        buf.writeVarInt(be.radius());
        buf.writeVarInt(be.cooldown());
        Level level = be.getLevel();
        ServerLevel server = level instanceof ServerLevel s ? s : null;
        (level == null ? SignalChannel.NONE : SignalChannel.under(level, pos)).encode(buf);
        DragonHornMenu.ZoneInfo zone = server == null ? null : DragonHornMenu.zoneInfo(server, pos, ZoneSlot.MAIN);
        // The boolean tells the reader whether zone bytes follow.
        buf.writeBoolean(zone != null);
        if (zone != null) zone.encode(buf);
        buf.writeBoolean(server != null && Races.hornOn(server, pos) != null);
        buf.writeVarInt(server == null ? 0 : be.zonesAround(server));
    }

    public BlockPos pos() { return pos; }
    public SignalChannel channel() { return channel; }
    @Nullable
    public DragonHornMenu.ZoneInfo zone() { return zone; }
    public ScaleReach reach() { return reach; }
    public ScaleTrigger trigger() { return trigger; }
    public boolean hasHorn() { return hasHorn; }
    public int zonesAround() { return zonesAround; }
    public int radius() { return radius; }
    public int cooldown() { return cooldown; }

    /** Replaces the mirrored dispenser settings. */
    public void set(ScaleReach reach, ScaleTrigger trigger, int radius, int cooldown) {
        this.reach = reach;
        this.trigger = trigger;
        this.radius = radius;
        this.cooldown = cooldown;
    }

    @Override
    public boolean stillValid(Player player) {
        // Both checks must pass. The distance is measured from the block centre and compared
        // squared, so a player 8 blocks away still passes and one at 8.1 does not.
        return container.stillValid(player)
                && player.distanceToSqr(Vec3.atCenterOf(pos)) <= REACH_SQ;
    }

    @Override
    public void removed(Player player) {
        // Pairs with the startOpen call in layOut.
        super.removed(player);
        container.stopOpen(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Grid items (index 0–8) go to slots 9–44, filling from the end so the hotbar is tried
        // first; player items go into grid slots 0–8 in order. Returning EMPTY means nothing
        // moved, and returning the copy of the original means something did.
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (index < SLOTS) {
            if (!moveItemStackTo(stack, SLOTS, slots.size(), true)) return ItemStack.EMPTY;
        } else {
            if (!moveItemStackTo(stack, 0, SLOTS, false)) return ItemStack.EMPTY;
        }
        // moveItemStackTo shrinks the stack in place, so an emptied stack clears the slot.
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return original;
    }
}
