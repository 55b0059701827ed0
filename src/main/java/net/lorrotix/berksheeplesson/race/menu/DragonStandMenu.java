package net.lorrotix.berksheeplesson.race.menu;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.race.NumberedZoneSource;
import net.lorrotix.berksheeplesson.race.Races;
import net.lorrotix.berksheeplesson.race.SignalChannel;
import net.lorrotix.berksheeplesson.race.SignalNetwork;
import net.lorrotix.berksheeplesson.race.ZoneSlot;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Menu for choosing the number of a numbered zone source. It has no slots. */
public class DragonStandMenu extends AbstractContainerMenu {
    /**
     * Squared reach of 8 blocks.
     */
    private static final double REACH_SQ = 64.0D;

    private final BlockPos pos;
    private final SignalChannel channel;
    @Nullable
    private final DragonHornMenu.ZoneInfo zone;
    /** Numbers already used by other sources of the same slot on this channel and track. */
    private final List<Integer> taken;
    /** Not final: `setNumber` changes it. */
    private int number;
    private final ZoneSlot slot;

    public DragonStandMenu(int id, Inventory playerInv, NumberedZoneSource be) {
        super(ModMenus.DRAGON_STAND.get(), id);

        this.pos = be.getBlockPos();
        this.number = be.number();
        this.slot = be.zoneSlot();

        Level level = be.getLevel();
        ServerLevel server = level instanceof ServerLevel s ? s : null;

        // The channel needs only a Level, while the zone and the taken list need a ServerLevel and
        // fall back to null and an empty list.
        this.channel = level == null ? SignalChannel.NONE : SignalChannel.under(level, pos);
        this.zone = server == null ? null : DragonHornMenu.zoneInfo(server, pos, slot);
        this.taken = server == null ? List.of() : takenOn(server, pos, slot);
    }

    /** Client constructor; reads what `writeOpenData` wrote. */
    public DragonStandMenu(int id, Inventory playerInv, FriendlyByteBuf extraData) {
        super(ModMenus.DRAGON_STAND.get(), id);

        this.pos = extraData.readBlockPos();
        this.number = extraData.readVarInt();
        // The slot name is capped at 32 characters, matching writeUtf in writeOpenData.
        this.slot = ZoneSlot.byName(extraData.readUtf(32));
        this.channel = SignalChannel.decode(extraData);
        // A leading boolean marks whether zone info follows, since the zone may be null.
        this.zone = extraData.readBoolean() ? DragonHornMenu.ZoneInfo.decode(extraData) : null;

        int count = extraData.readVarInt();
        List<Integer> read = new ArrayList<>(count);
        for (int i = 0; i < count; i++) read.add(extraData.readVarInt());
        // The list is immutable, so it can't change after opening.
        this.taken = List.copyOf(read);
    }

    /** The order and contents here must exactly match the client constructor's reads. */
    public static void writeOpenData(net.minecraft.network.FriendlyByteBuf buf, NumberedZoneSource be) {
        BlockPos pos = be.getBlockPos();
        ZoneSlot slot = be.zoneSlot();

        buf.writeBlockPos(pos);
        buf.writeVarInt(be.number());
        // The slot is sent by name and mapped back with ZoneSlot.byName on the client.
        buf.writeUtf(slot.getName(), 32);

        Level level = be.getLevel();
        ServerLevel server = level instanceof ServerLevel s ? s : null;

        (level == null ? SignalChannel.NONE : SignalChannel.under(level, pos)).encode(buf);

        DragonHornMenu.ZoneInfo zone = server == null ? null : DragonHornMenu.zoneInfo(server, pos, slot);
        // The presence flag goes first so the client knows whether to decode a zone.
        buf.writeBoolean(zone != null);
        if (zone != null) zone.encode(buf);

        List<Integer> taken = server == null ? List.of() : takenOn(server, pos, slot);
        buf.writeVarInt(taken.size());
        taken.forEach(buf::writeVarInt);
    }

    /** Non-zero numbers of the other loaded sources with the same slot on this channel, limited to
     *  the same track when the source stands on one. */
    public static List<Integer> takenOn(ServerLevel server, BlockPos pos, ZoneSlot slot) {
        SignalChannel channel = SignalChannel.under(server, pos);
        // A source with no channel under it clashes with nothing.
        if (channel.isEmpty()) return List.of();

        // When this is null the check below is skipped and every source on the channel counts.
        BlockPos hornPos = Races.hornOn(server, pos);

        List<Integer> out = new ArrayList<>();
        for (SignalNetwork.Member member : SignalNetwork.get(server).membersOn(server, channel)) {
            // Unloaded members, members without a component and this source itself are skipped.
            if (!member.loaded() || !member.hasComponent() || pos.equals(member.component())) continue;
            if (!(server.getBlockEntity(member.component()) instanceof NumberedZoneSource other)) continue;
            if (other.zoneSlot() != slot) continue;
            // Sources on another track don't count.
            if (hornPos != null && !Races.onTrack(server, member.component(), hornPos)) continue;
            // Zero is never recorded, matching clashes(), where zero clashes with nothing.
            if (other.number() != 0) out.add(other.number());
        }
        return out;
    }

    public BlockPos pos() { return pos; }

    public SignalChannel channel() { return channel; }

    @Nullable
    public DragonHornMenu.ZoneInfo zone() { return zone; }

    public int number() { return number; }

    public void setNumber(int value) {
        this.number = value;
    }

    /** Whether the chosen number is already taken. Zero clashes with nothing. */
    public boolean clashes() {
        // A number of 0 never clashes, even if zero were in taken.
        return number != 0 && taken.contains(number);
    }

    /** The smallest number from 1 to 999 that isn't taken, or 999 if all are. */
    public int smallestFree() {
        // A linear search over taken for each candidate, at most 999 candidates.
        for (int n = 1; n <= 999; n++) {
            if (!taken.contains(n)) return n;
        }
        // When every number is taken, 999 is returned anyway, and clashes() reports it.
        return 999;
    }

    public ZoneSlot slot() { return slot; }

    /** Valid while the block entity stands and the player is within reach. */
    @Override
    public boolean stillValid(Player player) {
        return player.level().getBlockEntity(pos) instanceof NumberedZoneSource &&
               player.distanceToSqr(Vec3.atCenterOf(pos)) <= REACH_SQ;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The menu has no slots, so shift-clicking never moves anything.
        return ItemStack.EMPTY;
    }
}
