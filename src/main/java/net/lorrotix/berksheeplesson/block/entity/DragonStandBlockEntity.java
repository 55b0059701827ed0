package net.lorrotix.berksheeplesson.block.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.lorrotix.berksheeplesson.race.NumberedZoneSource;
import net.lorrotix.berksheeplesson.race.Participation;
import net.lorrotix.berksheeplesson.race.RaceNetwork;
import net.lorrotix.berksheeplesson.race.RaceRoster;
import net.lorrotix.berksheeplesson.race.RaceSounds;
import net.lorrotix.berksheeplesson.race.RaceZones;
import net.lorrotix.berksheeplesson.race.Races;
import net.lorrotix.berksheeplesson.race.TeamPattern;
import net.lorrotix.berksheeplesson.race.ZoneSlot;
import net.lorrotix.berksheeplesson.race.menu.DragonStandMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A numbered stand that signs outcasts inside its watch zone on as watchers.
 *
 * <p>While a horn is on this stand's channel, every outcast standing in the
 * {@link ZoneSlot#WATCH} zone is signed on as watching that horn; players who
 * leave the zone are released again.
 *
 * <h2>Numbering</h2>
 * <p>{@link #number} is shown in the stand's label. A non-zero number tells
 * stands apart.
 */
public class DragonStandBlockEntity extends BlockEntity implements MenuProvider, NumberedZoneSource {

    /** Upper bound for the stand number. */
    public static final int MAX_NUMBER = 999;
    /**
     * 0 means no number; the label then shows only the block name.
     */
    public static final int UNNUMBERED = 0;

    /** Ticks between reconciling the players in the watch zone. */
    private static final int RECOUNT_TICKS = 20;

    private int number = UNNUMBERED;

    /** Who this stand is holding right now — each mapped to the horn they watch. */
    private final Map<UUID, BlockPos> watching = new LinkedHashMap<>();

    public DragonStandBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DRAGON_STAND.get(), pos, state);
    }

    @Override
    public int number() {
        return number;
    }

    @Override
    public ZoneSlot zoneSlot() {
        return ZoneSlot.WATCH;
    }

    /** Sets the stand number, clamped to {@code UNNUMBERED..MAX_NUMBER}. */
    @Override
    public void setNumber(int number) {
        // For example, 1500 becomes 999 and -3 becomes 0.
        int wanted = Math.max(UNNUMBERED, Math.min(MAX_NUMBER, number));
        // An unchanged number returns early, so it neither marks the stand changed nor sends an
        // update.
        if (wanted == this.number) {
            return;
        }
        this.number = wanted;
        setChanged();
        if (level != null && !level.isClientSide()) {
            // UPDATE_CLIENTS sends the new state to clients so the label refreshes there.
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    // --- client rendering -----------------------------------------------------

    /** What the client needs: only the stand number travels. */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Only the number goes to clients; who is watching stays on the server.
        var tag = new CompoundTag();
        tag.putInt("Number", number);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /** The stand's name — bare when the stand is unnumbered. */
    @Override
    public Component label() {
        Component name = getBlockState().getBlock().getName();
        return number == UNNUMBERED ? name
                : Component.translatable("gui.berksheepmod.stand.numbered", name, number);
    }

    // --- waiting --------------------------------------------------------------

    /** Reconciles who is watching from this stand with who stands in its watch zone. */
    public static void serverTick(Level level, BlockPos pos, BlockState state, DragonStandBlockEntity stand) {
        // Reconciles once a second.
        if (!(level instanceof ServerLevel server) || level.getGameTime() % RECOUNT_TICKS != 0) {
            return;
        }
        // Without a watch zone and a horn on this channel, everyone held here is released.
        RaceZones.Region box = RaceZones.get(server).zoneOf(server, pos, ZoneSlot.WATCH);
        // The horn is only looked up when a watch zone exists.
        BlockPos horn = box == null ? null : stand.hornOnChannel(server);
        if (horn == null) {
            // A copy of the keys, because release removes entries from watching as it goes.
            if (stand.release(server, List.copyOf(stand.watching.keySet()))) {
                stand.setChanged();
                RaceNetwork.sendRoster(server);
            }
            return;
        }

        Set<UUID> inside = new HashSet<>();
        boolean changed = false;

        for (ServerPlayer player : server.players()) {
            if (!box.isInside(player.blockPosition())) {
                continue;
            }
            inside.add(player.getUUID());
            // admit returns true only for a newly signed outcast; players already watching are no
            // longer outcasts and are skipped.
            changed |= stand.admit(server, horn, player.getUUID());
        }

        // Leavers are collected first and released afterwards, so the map isn't changed while it
        // is iterated.
        List<UUID> left = new ArrayList<>();
        for (UUID id : stand.watching.keySet()) {
            if (!inside.contains(id)) {
                left.add(id);
            }
        }
        changed |= stand.release(server, left);

        if (changed) {
            stand.setChanged();
            RaceNetwork.sendRoster(server);
        }
    }

    /**
     * Signs an outcast on as watching the given horn, recording which horn it was.
     * Only outcasts are admitted, and only while the horn is named.
     */
    private boolean admit(ServerLevel level, BlockPos horn, UUID player) {
        RaceRoster roster = RaceRoster.get(level);
        if (roster.role(player) != Participation.OUTCAST) {
            return false;
        }
        // Also rejects a horn position whose block entity isn't a horn.
        if (!(level.getBlockEntity(horn) instanceof DragonHornBlockEntity panel) || !panel.named()) {
            return false;
        }
        roster.sign(player, horn, Participation.WATCHING, TeamPattern.NONE);
        // Stored immutable so the key can't change under the map.
        watching.put(player, horn.immutable());
        // An offline player is still signed on; only the sound is skipped.
        ServerPlayer holding = level.getServer().getPlayerList().getPlayer(player);
        if (holding != null) {
            RaceSounds.watching(holding, true);
        }
        return true;
    }

    /**
     * Lets go of the listed players, releasing from the roster only those still
     * watching the horn this stand signed them on to.
     */
    private boolean release(ServerLevel level, Iterable<UUID> players) {
        RaceRoster roster = RaceRoster.get(level);
        boolean changed = false;
        for (UUID player : players) {
            // Removal counts as a change even when the roster entry belongs elsewhere and is left
            // alone.
            BlockPos horn = watching.remove(player);
            if (horn == null) {
                continue;
            }
            changed = true;
            // A player since signed to another horn, or to another role, keeps that entry.
            if (roster.role(player) != Participation.WATCHING || !horn.equals(roster.homeOf(player))) {
                continue; // not ours to free
            }
            roster.release(player);
            ServerPlayer up = level.getServer().getPlayerList().getPlayer(player);
            if (up != null) {
                RaceSounds.watching(up, false);
            }
        }
        return changed;
    }

    /** Stops tracking one player without touching the roster. */
    public void handOff(UUID player) {
        // The roster entry stays as it is; only this stand's tracking ends.
        if (watching.remove(player) != null) {
            setChanged();
        }
    }

    /**
     * Signs one player on as watching the horn on this stand's channel, keeping
     * their team. {@link #serverTick} takes over from there.
     */
    public boolean adopt(ServerLevel level, UUID player) {
        BlockPos horn = hornOnChannel(level);
        if (horn == null) {
            return false;
        }
        // Unlike admit, no outcast check and no sound; the player's current team is kept.
        RaceRoster.get(level).sign(player, horn, Participation.WATCHING,
                RaceRoster.get(level).teamOf(player));
        watching.put(player, horn.immutable());
        setChanged();
        return true;
    }

    /** Lets go of everyone this stand is holding. */
    public void releaseAll() {
        // Nothing happens on the client or when nobody is held.
        if (!(level instanceof ServerLevel server) || watching.isEmpty()) {
            return;
        }
        if (release(server, List.copyOf(watching.keySet()))) {
            RaceNetwork.sendRoster(server);
        }
    }

    @Nullable
    private BlockPos hornOnChannel(ServerLevel level) {
        return Races.hornOn(level, getBlockPos());
    }

    // --- menu -----------------------------------------------------------------

    @Override
    public Component getDisplayName() {
        return label();
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return new DragonStandMenu(id, inventory, this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("Number", number);
        var list = new ListTag();
        watching.forEach((player, horn) -> {
            var row = new CompoundTag();
            row.putUUID("Id", player);
            // The horn is stored as a packed long; BlockPos.of unpacks it on load.
            row.putLong("Horn", horn.asLong());
            list.add(row);
        });
        tag.put("Watching", list);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing number reads as 0, which leaves the stand unnumbered.
        number = Math.max(UNNUMBERED, Math.min(MAX_NUMBER, tag.getInt("Number")));
        watching.clear();
        // Only compound entries are read.
        ListTag list = tag.getList("Watching", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag row = list.getCompound(i);
            // Rows without an Id are dropped.
            if (row.hasUUID("Id")) {
                watching.put(row.getUUID("Id"), BlockPos.of(row.getLong("Horn")));
            }
        }
    }
}
