/*
 * World-wide saved state for alliances between MrsMildew entities, keyed by UUID. Teams pool a
 * shared Knowledge. Each met pair keeps one remembered Encounter under a sorted "low|high" key. A
 * per-Mildew epoch counter goes up whenever her team changes, and an Encounter counts only while
 * both stored epochs still match. decide replays or rolls an outcome and calls merge on TEAM,
 * forget drops a dead Mildew and makes her teammates' memories stale, and isEnemy and hasFeud read
 * current FIGHT records across whole teams. Every mutating path calls setDirty so the state is
 * written out.
 */
package net.lorrotix.berksheeplesson.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.saveddata.SavedData;

public final class MildewPacts extends SavedData {
    private static final String NAME = "berksheepmod_mildew_pacts";
    /**
     * The chances are applied in sequence, each to what the earlier rolls left. That gives TEAM
     * 0.3, PART 0.7*0.5 = 0.35, FIGHT 0.35*0.3 = 0.105 and IGNORE 0.245.
     */
    public static final float TEAM_CHANCE = 0.3f;
    public static final float PART_CHANCE = 0.5f;
    public static final float FIGHT_CHANCE = 0.3f;

    public enum Outcome { TEAM, PART, FIGHT, IGNORE }

    public static final class Knowledge {
        final Set<UUID> summoners = new HashSet<>();
        final Set<UUID> racers = new HashSet<>();
        final Set<UUID> killed = new HashSet<>();
        boolean hunting;

        /**
         * Union of the three sets; hunting stays true once either side had it.
         */
        void absorb(Knowledge other) {
            summoners.addAll(other.summoners);
            racers.addAll(other.racers);
            killed.addAll(other.killed);
            hunting |= other.hunting;
        }

        void saveInto(CompoundTag tag) {
            tag.put("Summoners", writeIds(summoners));
            tag.put("Racers", writeIds(racers));
            tag.put("KilledRacers", writeIds(killed));
            tag.putBoolean("Hunting", hunting);
        }

        /**
         * readIds clears each set before filling it. A lone "Summoner" UUID is then folded into
         * the set, and saveInto only ever writes the list form.
         */
        void loadFrom(CompoundTag tag) {
            readIds(tag, "Summoners", summoners);
            if (tag.hasUUID("Summoner")) summoners.add(tag.getUUID("Summoner"));
            readIds(tag, "Racers", racers);
            readIds(tag, "KilledRacers", killed);
            hunting = tag.getBoolean("Hunting");
        }
    }

    private record Team(UUID id, Set<UUID> members, Knowledge knowledge) { }
    /**
     * epochLow belongs to the lower UUID of the pair, in the same order key uses.
     */
    private record Encounter(Outcome outcome, int epochLow, int epochHigh) { }

    private final Map<UUID, Team> teams = new HashMap<>();
    /**
     * Reverse index of team membership. Every UUID in a team's members maps here to that team's
     * id, and later teams.get lookups rely on this.
     */
    private final Map<UUID, UUID> teamOf = new HashMap<>();
    /**
     * A missing entry means epoch 0.
     */
    private final Map<UUID, Integer> epochs = new HashMap<>();
    private final Map<String, Encounter> encounters = new HashMap<>();

    /**
     * Storage always comes from the overworld, so every dimension shares one instance. The null
     * argument means no data fixing is applied to the loaded tag.
     */
    public static MildewPacts get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(MildewPacts::new, (tag, registries) -> load(tag), null),
                NAME);
    }

    public boolean sameTeam(UUID a, UUID b) {
        UUID team = teamOf.get(a);
        // A Mildew with no team is on no one's side, not even her own.
        return team != null && team.equals(teamOf.get(b));
    }

    /** The team's shared memory, or null while the Mildew is on no team. */
    @Nullable
    Knowledge sharedKnowledge(UUID mildew) {
        UUID team = teamOf.get(mildew);
        return team == null ? null : teams.get(team).knowledge();
    }

    /** Learning only needs persisting once a team exists to hold it. */
    void knowledgeChanged(UUID mildew) {
        if (teamOf.containsKey(mildew)) setDirty();
    }

    public boolean isEnemy(UUID a, UUID b) {
        // Enmity is team-wide. It is true if any member of a's side has a current FIGHT record
        // with any member of b's side, where a teamless Mildew is a side of one.
        if (a.equals(b) || sameTeam(a, b)) return false;
        for (UUID x : side(a)) {
            for (UUID y : side(b)) {
                Encounter met = encounters.get(key(x, y));
                if (met != null && met.outcome() == Outcome.FIGHT && current(met, x, y)) return true;
            }
        }
        return false;
    }

    public boolean hasFeud(UUID mildew) {
        for (Map.Entry<String, Encounter> entry : encounters.entrySet()) {
            if (entry.getValue().outcome() != Outcome.FIGHT) continue;
            // The key is split on a literal bar, escaped because split takes a regex, back into
            // the two UUIDs it was built from.
            String[] pair = entry.getKey().split("\\|");
            if (!current(entry.getValue(), UUID.fromString(pair[0]), UUID.fromString(pair[1]))) continue;
            for (UUID member : side(mildew)) {
                // This matches the UUID text inside the pair key; stale fights were skipped above.
                if (entry.getKey().contains(member.toString())) return true;
            }
        }
        return false;
    }

    /**
     * The two Mildews have met. First contact rolls the outcome and records it:
     * a team (which merges them and pools their knowledge), a parting, a fight,
     * or nothing. Re-meeting an unchanged pair just replays the remembered
     * outcome instead of re-rolling it.
     */
    public Outcome decide(MrsMildew a, MrsMildew b) {
        UUID ua = a.getUUID();
        UUID ub = b.getUUID();
        String key = key(ua, ub);
        Encounter seen = encounters.get(key);
        UUID low = ua.compareTo(ub) < 0 ? ua : ub;
        UUID high = low == ua ? ub : ua;
        // Only a record whose two epochs are unchanged is replayed. After either Mildew's team
        // changes, the same pair rolls again.
        if (seen != null && current(seen, low, high)) return seen.outcome();

        RandomSource random = a.getRandom();
        // Each ternary step draws a fresh float, which is why the chances multiply.
        Outcome outcome = random.nextFloat() < TEAM_CHANCE ? Outcome.TEAM
                : random.nextFloat() < PART_CHANCE ? Outcome.PART
                : random.nextFloat() < FIGHT_CHANCE ? Outcome.FIGHT : Outcome.IGNORE;
        if (outcome == Outcome.TEAM) {
            merge(a, b);
            // No record is kept for teammates. sameTeam answers for them, and merge has just
            // bumped their epochs anyway.
            encounters.remove(key);
        } else {
            encounters.put(key, new Encounter(outcome, epoch(low), epoch(high)));
        }
        setDirty();
        return outcome;
    }

    /** When a Mildew dies, her pact dies with her and relationships are re-rolled. */
    public void forget(UUID dead) {
        UUID teamId = teamOf.remove(dead);
        if (teamId != null) {
            Team team = teams.get(teamId);
            team.members().remove(dead);
            if (team.members().isEmpty()) teams.remove(teamId);
            else for (UUID member : team.members()) epochs.merge(member, 1, Integer::sum);
        }
        epochs.remove(dead);
        String gone = dead.toString();
        // This is a substring match on the UUID text, so it removes every pair key that names the
        // dead Mildew.
        encounters.keySet().removeIf(pair -> pair.contains(gone));
        setDirty();
    }

    private void merge(MrsMildew a, MrsMildew b) {
        Team into = teamFor(a);
        Team from = teamFor(b);
        // Two Mildews already on one team change nothing, not even their epochs.
        if (into == from) return;
        into.members().addAll(from.members());
        into.knowledge().absorb(from.knowledge());
        for (UUID member : from.members()) teamOf.put(member, into.id());
        teams.remove(from.id());
        // Every member of the merged team, old and new, moves to a new epoch. Fights any of them
        // recorded before this merge are then no longer current.
        for (UUID member : into.members()) epochs.merge(member, 1, Integer::sum);
    }

    private Team teamFor(MrsMildew mildew) {
        UUID id = mildew.getUUID();
        UUID existing = teamOf.get(id);
        if (existing != null) return teams.get(existing);
        Team team = new Team(UUID.randomUUID(), new HashSet<>(Set.of(id)), new Knowledge());
        // A new single-member team starts from the Mildew's own knowledge, so nothing she learned
        // alone is lost on joining.
        team.knowledge().absorb(mildew.ownKnowledge());
        teams.put(team.id(), team);
        teamOf.put(id, team.id());
        return team;
    }

    private Set<UUID> side(UUID mildew) {
        UUID team = teamOf.get(mildew);
        return team == null ? Set.of(mildew) : teams.get(team).members();
    }

    private int epoch(UUID mildew) {
        return epochs.getOrDefault(mildew, 0);
    }

    private boolean current(Encounter met, UUID x, UUID y) {
        // Orders the pair like key does, so epochLow is compared with the lower UUID's epoch.
        UUID low = x.compareTo(y) < 0 ? x : y;
        UUID high = low == x ? y : x;
        return met.epochLow() == epoch(low) && met.epochHigh() == epoch(high);
    }

    private static String key(UUID a, UUID b) {
        // For example, the pair (b, a) with a < b gives "a|b", so both meeting orders share one
        // entry.
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag teamList = new ListTag();
        for (Team team : teams.values()) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Id", team.id());
            entry.put("Members", writeIds(team.members()));
            team.knowledge().saveInto(entry);
            teamList.add(entry);
        }
        tag.put("Teams", teamList);
        ListTag epochList = new ListTag();
        epochs.forEach((id, epoch) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Id", id);
            entry.putInt("Epoch", epoch);
            epochList.add(entry);
        });
        tag.put("Epochs", epochList);
        ListTag met = new ListTag();
        encounters.forEach((pair, encounter) -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("Pair", pair);
            entry.putString("Outcome", encounter.outcome().name());
            entry.putInt("EpochLow", encounter.epochLow());
            entry.putInt("EpochHigh", encounter.epochHigh());
            met.add(entry);
        });
        tag.put("Encounters", met);
        return tag;
    }

    private static MildewPacts load(CompoundTag tag) {
        MildewPacts pacts = new MildewPacts();
        // getList gives an empty list when the key is missing or holds another type.
        for (Tag raw : tag.getList("Teams", Tag.TAG_COMPOUND)) {
            // The cast holds because getList was asked for compound tags only.
            CompoundTag entry = (CompoundTag) raw;
            Team team = new Team(entry.getUUID("Id"), new HashSet<>(), new Knowledge());
            readIds(entry, "Members", team.members());
            team.knowledge().loadFrom(entry);
            pacts.teams.put(team.id(), team);
            // teamOf is not saved; it is rebuilt here from each team's members.
            for (UUID member : team.members()) pacts.teamOf.put(member, team.id());
        }
        for (Tag raw : tag.getList("Epochs", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) raw;
            pacts.epochs.put(entry.getUUID("Id"), entry.getInt("Epoch"));
        }
        for (Tag raw : tag.getList("Encounters", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) raw;
            try {
                pacts.encounters.put(entry.getString("Pair"), new Encounter(
                        Outcome.valueOf(entry.getString("Outcome")),
                        entry.getInt("EpochLow"), entry.getInt("EpochHigh")));
            } catch (IllegalArgumentException ignored) {
                // an outcome that no longer exists is re-rolled rather than trusted
            }
        }
        return pacts;
    }

    static ListTag writeIds(Set<UUID> ids) {
        ListTag list = new ListTag();
        // NbtUtils stores each UUID as an int-array tag, which is the type readIds filters for.
        for (UUID id : ids) list.add(NbtUtils.createUUID(id));
        return list;
    }

    static void readIds(CompoundTag tag, String key, Set<UUID> into) {
        // Clearing first makes loading replace the set's contents instead of adding to them.
        into.clear();
        for (Tag id : tag.getList(key, Tag.TAG_INT_ARRAY)) into.add(NbtUtils.loadUUID(id));
    }
}
