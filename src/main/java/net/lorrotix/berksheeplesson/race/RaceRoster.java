package net.lorrotix.berksheeplesson.race;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Who has chosen a side for which race - the signing sheet, stored with the world.
 *
 * <p>Each entry records the chosen {@link Participation} <em>and</em> the horn of the monument it was
 * signed at. A player without an entry has the role {@link Participation#OUTCAST}.
 *
 * <p>To remove a signature: call {@link #release}. To list who signed a given role at a given horn: call
 * {@link #at}.
 */
public class RaceRoster extends SavedData {
    /**
     * Key under which the sheet is saved in the world's data storage; renaming it leaves existing
     * saves unread and starts an empty sheet.
     */
    private static final String NAME = "berksheepmod_roster";

    /**
     * One signature on the sheet: the race signed, at which horn, and which team within it.
     *
     * @param horn where the signature was written
     * @param role the race this signature signs for
     * @param team the colours of the team on that race
     */
    public record Entry(BlockPos horn, Participation role, TeamPattern team) {
        /** The same signature with a different role. */
        public Entry withRole(Participation role) { return new Entry(horn, role, team); }

        /** The same signature with different team colours. */
        public Entry withTeam(TeamPattern team) { return new Entry(horn, role, team); }
    }

    /** Entry per player who has signed on for a race somewhere. */
    private final Map<UUID, Entry> signed = new HashMap<>();

    /** Fetch the world's signing sheet, creating an empty one if the world has none yet. */
    public static RaceRoster get(ServerLevel level) {
        // The holder lookup passed on load is ignored, because entries hold only positions, enum
        // names and team patterns.
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(RaceRoster::new, (tag, provider) -> load(tag), null), NAME);
    }

    /** Sign {@code player} into {@code role} at {@code horn}, replacing any earlier signature. */
    public void sign(UUID player, BlockPos horn, Participation role, TeamPattern team) {
        // Signing as OUTCAST removes the entry instead of storing it, so sign never puts an
        // OUTCAST entry on the sheet.
        if (role == Participation.OUTCAST) {
            release(player);
            return;
        }
        // Horns are compared with equals in every lookup, so the position is stored immutable; a
        // mutable position changed later would stop matching.
        signed.put(player, new Entry(horn.immutable(), role, team));
        setDirty();
    }

    /** Leave the sheet, so the player may sign anywhere again. */
    public void release(UUID player) {
        // Marked dirty only when an entry was actually removed, so releasing an unsigned player
        // does not cause a save.
        if (signed.remove(player) != null) {
            setDirty();
        }
    }

    /** Leave the current team, keeping the role and the place on the sheet. */
    public void leaveTeam(UUID player) {
        Entry entry = signed.get(player);
        // Nothing to change when unsigned or already teamless, so no needless save.
        if (entry == null || entry.team().isEmpty()) return;
        signed.put(player, entry.withTeam(TeamPattern.NONE));
        setDirty();
    }

    /** The full signature of {@code player}, or null if they have not signed on for anything. */
    @Nullable
    public Entry entryOf(UUID player) {
        return signed.get(player);
    }

    /**
     * The role {@code player} has at {@code horn}, which is {@link Participation#OUTCAST} when they have
     * signed nowhere or signed somewhere else.
     */
    public Participation roleAt(UUID player, BlockPos horn) {
        Entry entry = signed.get(player);
        // A signature counts only at the horn where it was written; the same role signed at
        // another horn reads as OUTCAST here.
        return entry != null && entry.horn().equals(horn) ? entry.role() : Participation.OUTCAST;
    }

    /** The role {@code player} signed for, wherever it was signed. */
    public Participation role(UUID player) {
        Entry entry = signed.get(player);
        return entry == null ? Participation.OUTCAST : entry.role();
    }

    /** The team {@code player} is signed onto, {@link TeamPattern#NONE} when they have not signed. */
    public TeamPattern teamOf(UUID player) {
        Entry entry = signed.get(player);
        return entry == null ? TeamPattern.NONE : entry.team();
    }

    /** The team {@code player} is signed onto at {@code horn}, otherwise {@link TeamPattern#NONE}. */
    public TeamPattern teamAt(UUID player, BlockPos horn) {
        Entry entry = signed.get(player);
        return entry != null && entry.horn().equals(horn) ? entry.team() : TeamPattern.NONE;
    }

    /** The horn {@code player} owes their role and team to, or null when they have not signed on. */
    @Nullable
    public BlockPos homeOf(UUID player) {
        return signed.get(player) == null ? null : signed.get(player).horn();
    }

    /** Everyone signed onto {@code role} at {@code horn}. */
    public List<UUID> at(BlockPos horn, Participation role) {
        // Linear scan of the whole sheet; result order follows the hash map, not signing order.
        List<UUID> out = new ArrayList<>();
        signed.forEach((id, entry) -> {
            if (entry.horn().equals(horn) && entry.role() == role) {
                out.add(id);
            }
        });
        return out;
    }

    /**
     * Everyone on the same {@code team} within {@code horn}'s race. A blank pattern matches nobody.
     */
    public List<UUID> team(BlockPos horn, TeamPattern team) {
        List<UUID> out = new ArrayList<>();
        // Teamless players all share the blank pattern, so without this check they would be
        // returned as one team.
        if (team.isEmpty()) return out;
        signed.forEach((id, entry) -> {
            if (entry.horn().equals(horn) && entry.team().equals(team)) {
                out.add(id);
            }
        });
        return out;
    }

    /** A copy of the whole sheet. */
    public Map<UUID, Entry> signedOn() {
        // Changes to the returned map do not reach the sheet, and changes to the sheet do not
        // reach it.
        return new LinkedHashMap<>(signed);
    }

    /** Drop the signatures of everyone not {@code online}, returning whether the sheet changed. */
    public boolean dropAbsent(Predicate<UUID> online) {
        // Removing through the key set removes the whole entry from the map.
        boolean changed = signed.keySet().removeIf(id -> !online.test(id));
        if (changed) setDirty();
        return changed;
    }

    /** Every signatory's colours at once. */
    public Map<UUID, Colours> colours() {
        Map<UUID, Colours> out = new LinkedHashMap<>();
        signed.forEach((id, entry) -> out.put(id, new Colours(entry.role(), entry.team())));
        return out;
    }

    /** A signature reduced to its role and team, as sent over the network. */
    public record Colours(Participation role, TeamPattern team) {
        /**
         * Field order here must match decode: role first, then team.
         */
        public void encode(FriendlyByteBuf buf) {
            buf.writeEnum(role);
            team.encode(buf);
        }

        public static Colours decode(FriendlyByteBuf buf) {
            return new Colours(buf.readEnum(Participation.class), TeamPattern.decode(buf));
        }
    }

    /**
     * Rows without an Id are skipped without error; the remaining fields use the keys written by
     * save.
     */
    public static RaceRoster load(CompoundTag tag) {
        RaceRoster roster = new RaceRoster();
        ListTag seen = tag.getList("Signed", Tag.TAG_COMPOUND);
        for (int i = 0; i < seen.size(); i++) {
            CompoundTag entry = seen.getCompound(i);
            if (entry.hasUUID("Id")) {
                roster.signed.put(entry.getUUID("Id"), new Entry(
                        BlockPos.of(entry.getLong("Horn")),
                        Participation.byName(entry.getString("Role")),
                        TeamPattern.load(entry, "Team")));
            }
        }
        return roster;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // The whole sheet is rewritten on every save; the keys must stay in step with load.
        ListTag seen = new ListTag();
        signed.forEach((id, entry) -> {
            CompoundTag row = new CompoundTag();
            row.putUUID("Id", id);
            row.putLong("Horn", entry.horn().asLong());
            row.putString("Role", entry.role().getName());
            entry.team().save(row, "Team");
            seen.add(row);
        });
        tag.put("Signed", seen);
        return tag;
    }
}
