package net.lorrotix.berksheeplesson.race;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Tournament brackets, one per board. Log Horns apply to a bracket by name,
 * its Jarl approves them and deals them onto numbered sections, and the top
 * teams of a run advance to the next section.
 *
 * <p>An unclaimed bracket may be led by anyone; once claimed, only its Jarl
 * may change it.
 */
public class Brackets extends SavedData {
    /**
     * Key under which this data is stored in the level's data storage; changing it abandons
     * existing saves.
     */
    private static final String NAME = "berksheepmod_brackets";

    /** Race names are trimmed to this many characters. */
    public static final int MAX_NAME = 24;

    /** Bounds and default for the number of sections in a bracket. */
    public static final int MIN_SECTIONS = 1;
    public static final int MAX_SECTIONS = 8;
    public static final int DEFAULT_SECTIONS = 2;

    /** How many teams advance per run. */
    public static final int MIN_ADVANCING = 1;
    public static final int MAX_ADVANCING = 4;

    /**
     * A Race Entry: a Log Horn and the race the applicant put it forward with.
     * On the approved list, also the section the horn stands in, and whether
     * it has been run yet.
     */
    public record Entry(BlockPos horn, String race, int section, boolean run) {
        public Entry {
            // Stored positions must be immutable: entries are compared with equals and kept in
            // lists, so a mutable position changing later would break lookups.
            horn = horn.immutable();
        }

        public Entry withSection(int newSection) {
            return new Entry(horn, race, newSection, run);
        }

        public Entry withRace(String newRace) {
            return new Entry(horn, newRace, section, run);
        }

        public Entry asRun() {
            return new Entry(horn, race, section, true);
        }
    }

    /** A team that advanced from a run on a horn in a section, with the players who were on it. */
    public record Advance(int section, BlockPos from, TeamPattern team, Set<UUID> members) {
        public Advance {
            from = from.immutable();
        }
    }

    /** One board. */
    public static class Bracket {
        private String name = "";
        /** The Jarl who claimed it; null until claimed. */
        @Nullable
        private UUID jarl;
        private String jarlName = "";
        /**
         * Pending entries carry section 0 until approval gives them a section from 1 to sections.
         */
        private int advancing = MIN_ADVANCING;
        /** Number of sections. */
        private int sections = DEFAULT_SECTIONS;
        /** Approved entries are given a random section instead of the first. */
        private boolean randomDraw;

        private final List<Entry> pending = new ArrayList<>();
        private final List<Entry> approved = new ArrayList<>();
        private final List<Advance> advanced = new ArrayList<>();

        public String name() {
            return name;
        }

        @Nullable
        public UUID jarl() {
            return jarl;
        }

        public String jarlName() {
            return jarlName;
        }

        public int advancing() {
            return advancing;
        }

        public int sections() {
            return sections;
        }

        public boolean randomDraw() {
            return randomDraw;
        }

        public List<Entry> pending() {
            return pending;
        }

        public List<Entry> approved() {
            return approved;
        }

        public List<Advance> advanced() {
            return advanced;
        }

        public boolean claimed() {
            return jarl != null;
        }

        /**
         * Whether {@code player} may lead this bracket. An unclaimed bracket
         * may be led by anyone; a claimed one only by its Jarl.
         */
        public boolean isJarl(UUID player) {
            return jarl == null || jarl.equals(player);
        }

        /** The advances made from runs in the given section. */
        public List<Advance> advancedFrom(int section) {
            List<Advance> out = new ArrayList<>();
            for (Advance a : advanced) {
                if (a.section() == section) out.add(a);
            }
            return out;
        }

        @Nullable
        public Entry entryFor(BlockPos horn) {
            for (Entry e : approved) {
                if (e.horn().equals(horn)) return e;
            }
            for (Entry e : pending) {
                if (e.horn().equals(horn)) return e;
            }
            return null;
        }

        /** Whether the horn is on the approved list. */
        public boolean isApproved(BlockPos horn) {
            for (Entry e : approved) {
                if (e.horn().equals(horn)) return true;
            }
            return false;
        }
    }

    /**
     * Keys are always stored as immutable positions, via at, raise and load.
     */
    private final Map<BlockPos, Bracket> boards = new HashMap<>();

    public static Brackets get(ServerLevel level) {
        // The registries are ignored on load, and no data-fix type is given.
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(Brackets::new,
                        (tag, registries) -> load(tag), null),
                NAME);
    }

    /**
     * Raise a bracket on a board, claiming it for {@code jarl} if it is still
     * unclaimed. Existing claims are never overwritten.
     */
    public static void raise(ServerLevel level, BlockPos board, @Nullable UUID jarl,
                             String jarlName) {
        Brackets brackets = get(level);
        // Raising an existing board keeps its bracket, lists and settings untouched.
        Bracket bracket = brackets.boards.computeIfAbsent(board.immutable(),
                b -> new Bracket());
        // A null jarl raises the bracket unclaimed, leaving it open to anyone.
        if (bracket.jarl == null && jarl != null) {
            bracket.jarl = jarl;
            bracket.jarlName = jarlName;
        }
        brackets.setDirty();
    }

    /** A board is gone, so the bracket on it and its prize claims go with it. */
    public static void razed(Level level, BlockPos board) {
        // Does nothing on the client.
        if (!(level instanceof ServerLevel server)) return;
        Brackets brackets = get(server);
        // Marks dirty only when a bracket was really removed, but prize claims are forgotten
        // either way.
        if (brackets.boards.remove(board.immutable()) != null) brackets.setDirty();
        PrizeClaims.forget(server, board);
    }

    /** Whether {@code player} leads any bracket. */
    public boolean isJarlOfAny(UUID player) {
        for (Bracket bracket : boards.values()) {
            if (bracket.jarl != null && bracket.jarl.equals(player)) return true;
        }
        return false;
    }

    /** The bracket on a board, created empty if there is none yet. */
    public Bracket at(BlockPos board) {
        // Creates and keeps an empty, unclaimed bracket for an unknown board, so use exists to
        // check without side effects.
        return boards.computeIfAbsent(board.immutable(), b -> new Bracket());
    }

    /** Whether a bracket stands on this board — without creating it. */
    public boolean exists(BlockPos board) {
        return boards.containsKey(board);
    }

    /** The board with this name, if any. */
    @Nullable
    public BlockPos boardNamed(String name) {
        // A blank name never matches, so unnamed brackets cannot be applied to. Matching is
        // case-insensitive after stripping; with duplicate names, the first in map order wins.
        if (name.isBlank()) return null;
        for (Map.Entry<BlockPos, Bracket> e : boards.entrySet()) {
            if (e.getValue().name.equalsIgnoreCase(name.strip())) return e.getKey();
        }
        return null;
    }

    /** The board whose bracket holds an entry for the horn, pending or approved. */
    @Nullable
    public BlockPos boardOf(BlockPos horn) {
        for (Map.Entry<BlockPos, Bracket> e : boards.entrySet()) {
            if (e.getValue().entryFor(horn) != null) return e.getKey();
        }
        return null;
    }

    /**
     * Rename a board. Names are how horns apply, so they may not collide.
     * Only the commanding Jarl may.
     */
    public boolean rename(BlockPos board, UUID actor, String name) {
        Bracket bracket = at(board);
        if (!bracket.isJarl(actor)) return false;
        // A blank name is never taken, so any number of boards may be unnamed. Names are not cut
        // to MAX_NAME.
        String wanted = name.strip();
        BlockPos taken = boardNamed(wanted);
        // Renaming a board to its own name in another case passes this check.
        if (taken != null && !taken.equals(board)) return false;
        bracket.name = wanted;
        setDirty();
        return true;
    }

    /** How many teams advance per run. Only the commanding Jarl may. */
    public boolean setAdvancing(BlockPos board, UUID actor, int teams) {
        Bracket bracket = at(board);
        if (!bracket.isJarl(actor)) return false;
        // Out-of-range counts are clamped, not refused: 0 becomes 1, and 9 becomes 4.
        bracket.advancing = Mth.clamp(teams, MIN_ADVANCING, MAX_ADVANCING);
        setDirty();
        return true;
    }

    /**
     * The number of sections. Shrinking moves entries of removed sections to
     * the last one that remains.
     */
    public boolean setSections(BlockPos board, UUID actor, int sections) {
        Bracket bracket = at(board);
        if (!bracket.isJarl(actor)) return false;
        bracket.sections = Mth.clamp(sections, MIN_SECTIONS, MAX_SECTIONS);
        // Only approved entries move, e.g. 5 sections cut to 3 puts section 4 and 5 entries in 3.
        // Pending entries stay at 0, and recorded advances keep their old sections.
        bracket.approved.replaceAll(e -> e.section() > bracket.sections
                ? e.withSection(bracket.sections) : e);
        setDirty();
        return true;
    }

    /** Whether approved entries are given a random section. */
    public boolean setRandomDraw(BlockPos board, UUID actor, boolean random) {
        Bracket bracket = at(board);
        if (!bracket.isJarl(actor)) return false;
        bracket.randomDraw = random;
        setDirty();
        return true;
    }

    public enum Applied {
        SENT, NO_SUCH_BRACKET, ALREADY_IN, NEEDS_NAME
    }

    /**
     * Log Horn, "Apply". A horn stands in at most one bracket, so applying to
     * one withdraws it from any other.
     */
    public static Applied apply(ServerLevel level, BlockPos horn, String race, String bracket) {
        Brackets brackets = get(level);
        // Checked before the bracket lookup, so a blank race reports NEEDS_NAME even for an
        // unknown bracket.
        if (race.isBlank()) return Applied.NEEDS_NAME;
        BlockPos board = brackets.boardNamed(bracket);
        if (board == null) return Applied.NO_SUCH_BRACKET;
        Bracket found = brackets.at(board);
        // Re-applying to the same bracket changes nothing, not even the race name.
        if (found.entryFor(horn) != null) return Applied.ALREADY_IN;

        // A horn sent to another board is withdrawn from the board it left —
        // whether only awaiting the Jarl's word or already approved.
        brackets.withdraw(horn);

        // Pending entries always start in section 0 and not yet run.
        found.pending.add(new Entry(horn, trim(race), 0, false));
        brackets.setDirty();
        return Applied.SENT;
    }

    /** Remove the horn from every bracket, pending or approved. */
    public void withdraw(BlockPos horn) {
        boolean removed = false;
        for (Bracket bracket : boards.values()) {
            // |= does not short-circuit, so both lists of every bracket are always cleared.
            removed |= bracket.pending.removeIf(e -> e.horn().equals(horn));
            removed |= bracket.approved.removeIf(e -> e.horn().equals(horn));
        }
        if (removed) setDirty();
    }

    /** As {@link #withdraw}, only on the server. */
    public static void withdrawHorn(Level level, BlockPos horn) {
        if (level instanceof ServerLevel server) get(server).withdraw(horn);
    }

    /**
     * Log Horn, "Approve". Moves a pending entry to the approved list, into
     * the first section, or a random one under random draw.
     */
    public boolean approve(ServerLevel level, BlockPos board, UUID actor, BlockPos horn) {
        Bracket bracket = at(board);
        if (!bracket.isJarl(actor)) return false;

        Entry found = null;
        for (Entry e : bracket.pending) {
            // Keeps the last match; apply refuses duplicates, so there should be only one.
            if (e.horn().equals(horn)) found = e;
        }
        if (found == null) return false;

        bracket.pending.remove(found);
        // nextInt(n) gives 0 to n-1, so with 3 sections the result is 1, 2 or 3.
        int called = bracket.randomDraw
                ? 1 + level.getRandom().nextInt(bracket.sections)
                : MIN_SECTIONS;
        bracket.approved.add(found.withSection(called));
        setDirty();
        return true;
    }

    /** Turn a warband away from the tournament, whether still waiting or already approved. */
    public boolean reject(BlockPos board, UUID actor, BlockPos horn) {
        Bracket bracket = at(board);
        if (!bracket.isJarl(actor)) return false;
        // Advances already recorded from this horn are kept.
        boolean removed = bracket.pending.removeIf(e -> e.horn().equals(horn));
        removed |= bracket.approved.removeIf(e -> e.horn().equals(horn));
        if (removed) setDirty();
        return removed;
    }

    /**
     * Move an approved team {@code by} sections, kept within the bracket's
     * sections. Only the Jarl may.
     */
    public boolean moveSection(BlockPos board, UUID actor, BlockPos horn, int by) {
        Bracket bracket = at(board);
        if (!bracket.isJarl(actor)) return false;
        for (int i = 0; i < bracket.approved.size(); i++) {
            Entry e = bracket.approved.get(i);
            if (e.horn().equals(horn)) {
                // Clamped to 1 to sections, e.g. section 2 moved by -5 lands in 1.
                bracket.approved.set(i, e.withSection(Mth.clamp(e.section() + by, MIN_SECTIONS,
                        bracket.sections)));
                setDirty();
                return true;
            }
        }
        return false;
    }

    /**
     * Draw the bracket: the approved teams are shuffled and dealt round the
     * sections in turn.
     */
    public boolean draw(ServerLevel level, BlockPos board, UUID actor) {
        Bracket bracket = at(board);
        if (!bracket.isJarl(actor)) return false;
        if (bracket.approved.isEmpty()) return false;

        List<Entry> teams = new ArrayList<>(bracket.approved);
        // Fisher–Yates shuffle: picking from 0 to i inclusive makes every order equally likely.
        for (int i = teams.size() - 1; i > 0; i--) {
            Collections.swap(teams, i, level.getRandom().nextInt(i + 1));
        }

        bracket.approved.clear();
        for (int i = 0; i < teams.size(); i++) {
            // Dealt round-robin: 5 teams over 2 sections go to 1, 2, 1, 2, 1. Run flags survive
            // the draw.
            bracket.approved.add(teams.get(i)
                    .withSection((i % bracket.sections) + 1));
        }
        setDirty();
        return true;
    }

    /**
     * Record the top of a run's standings on an approved horn as advancing
     * from its section, each with the players who were on that team.
     */
    public static List<Advance> advance(ServerLevel level, BlockPos horn,
                                        List<TeamPattern> standings,
                                        Map<UUID, TeamPattern> teams) {
        Brackets brackets = get(level);
        // The approved table is the one on the board the horn stands at.
        BlockPos board = brackets.boardOf(horn);
        if (board == null) return List.of();
        Bracket bracket = brackets.at(board);
        Entry entry = bracket.entryFor(horn);
        if (entry == null || !bracket.isApproved(horn)) return List.of();

        // A fresh run clears the previous one's advances from this horn.
        bracket.advanced.removeIf(a -> a.from().equals(horn));

        List<Advance> through = new ArrayList<>();
        // Takes at most advancing places. An empty team still uses up its place, so fewer teams
        // may advance.
        for (int i = 0; i < Math.min(bracket.advancing, standings.size()); i++) {
            TeamPattern team = standings.get(i);
            if (team.isEmpty()) continue;
            Set<UUID> members = new LinkedHashSet<>();
            // Members are every player mapped to a pattern equal to this team.
            teams.forEach((id, theirs) -> {
                if (team.equals(theirs)) members.add(id);
            });
            // The section is fixed at run time; later moves or draws do not change recorded
            // advances.
            through.add(new Advance(entry.section(), horn, team, members));
        }
        bracket.advanced.addAll(through);

        // Mark the entry as run.
        bracket.approved.replaceAll(e -> e.horn().equals(horn) ? e.asRun() : e);
        brackets.setDirty();
        return through;
    }

    /**
     * Whether {@code player} may race on this horn. Horns in section two and
     * up are limited to members of teams that advanced from the section
     * before, once any have.
     */
    public static boolean mayRace(ServerLevel level, BlockPos horn, UUID player) {
        Brackets brackets = get(level);
        BlockPos board = brackets.boardOf(horn);
        // Unbracketed horns, pending horns, and section 1 horns are open to everyone.
        if (board == null) return true;
        Bracket bracket = brackets.at(board);
        Entry entry = bracket.entryFor(horn);
        if (entry == null || !bracket.isApproved(horn)
                || entry.section() <= MIN_SECTIONS) return true;

        // Only the section directly before counts. Until someone advances from it, anyone may
        // race.
        List<Advance> through = bracket.advancedFrom(entry.section() - 1);
        if (through.isEmpty()) return true;
        for (Advance a : through) {
            if (a.members().contains(player)) return true;
        }
        return false;
    }

    private static String trim(String race) {
        String stripped = race.strip();
        // Strips, then cuts to 24 UTF-16 chars, e.g. a 30-char race keeps its first 24.
        return stripped.length() > MAX_NAME ? stripped.substring(0, MAX_NAME) : stripped;
    }

    /**
     * Missing keys read as 0, "" or false. So Advancing and Sections both clamp to 1, not to
     * DEFAULT_SECTIONS. Entry sections are not checked against the section count.
     */
    public static Brackets load(CompoundTag tag) {
        Brackets data = new Brackets();
        ListTag boardList = tag.getList("Boards", Tag.TAG_COMPOUND);
        for (int i = 0; i < boardList.size(); i++) {
            CompoundTag b = boardList.getCompound(i);
            Bracket bracket = new Bracket();
            bracket.name = b.getString("Name");
            // An absent Jarl tag restores the bracket as unclaimed.
            bracket.jarl = b.hasUUID("Jarl") ? b.getUUID("Jarl") : null;
            bracket.jarlName = b.getString("JarlName");
            bracket.advancing = Mth.clamp(b.getInt("Advancing"), MIN_ADVANCING, MAX_ADVANCING);
            bracket.sections = Mth.clamp(b.getInt("Sections"), MIN_SECTIONS, MAX_SECTIONS);
            bracket.randomDraw = b.getBoolean("Random");
            readEntries(b, "Pending", bracket.pending);
            readEntries(b, "Approved", bracket.approved);

            ListTag advanced = b.getList("Advanced", Tag.TAG_COMPOUND);
            for (int a = 0; a < advanced.size(); a++) {
                CompoundTag entry = advanced.getCompound(a);
                Set<UUID> members = new LinkedHashSet<>();
                // UUIDs are int-array tags, matching what save writes with createUUID.
                ListTag ids = entry.getList("Members", Tag.TAG_INT_ARRAY);
                for (int m = 0; m < ids.size(); m++) {
                    members.add(NbtUtils.loadUUID(ids.get(m)));
                }
                bracket.advanced.add(new Advance(entry.getInt("Section"),
                        BlockPos.of(entry.getLong("From")),
                        TeamPattern.load(entry, "Team"), members));
            }

            data.boards.put(BlockPos.of(b.getLong("Board")), bracket);
        }
        return data;
    }

    private static void readEntries(CompoundTag tag, String key, List<Entry> into) {
        ListTag list = tag.getList(key, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.getCompound(i);
            into.add(new Entry(BlockPos.of(e.getLong("Horn")),
                    e.getString("Race"), e.getInt("Section"), e.getBoolean("Run")));
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag boardList = new ListTag();
        boards.forEach((pos, bracket) -> {
            CompoundTag b = new CompoundTag();
            b.putLong("Board", pos.asLong());
            b.putString("Name", bracket.name);
            // Written only when claimed; load reads the missing tag as unclaimed.
            if (bracket.jarl != null) {
                b.putUUID("Jarl", bracket.jarl);
            }
            b.putString("JarlName", bracket.jarlName);
            b.putInt("Advancing", bracket.advancing);
            b.putInt("Sections", bracket.sections);
            b.putBoolean("Random", bracket.randomDraw);
            b.put("Pending", writeEntries(bracket.pending));
            b.put("Approved", writeEntries(bracket.approved));

            ListTag advanced = new ListTag();
            for (Advance a : bracket.advanced) {
                CompoundTag entry = new CompoundTag();
                entry.putInt("Section", a.section());
                entry.putLong("From", a.from().asLong());
                a.team().save(entry, "Team");
                ListTag ids = new ListTag();
                a.members().forEach(id -> ids.add(NbtUtils.createUUID(id)));
                entry.put("Members", ids);
                advanced.add(entry);
            }
            b.put("Advanced", advanced);

            boardList.add(b);
        });
        tag.put("Boards", boardList);
        return tag;
    }

    private static ListTag writeEntries(List<Entry> entries) {
        ListTag list = new ListTag();
        for (Entry e : entries) {
            CompoundTag tag = new CompoundTag();
            tag.putLong("Horn", e.horn().asLong());
            tag.putString("Race", e.race());
            tag.putInt("Section", e.section());
            tag.putBoolean("Run", e.run());
            list.add(tag);
        }
        return list;
    }
}
