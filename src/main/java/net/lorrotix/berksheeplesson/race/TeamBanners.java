package net.lorrotix.berksheeplesson.race;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The saved team banners of a world: each banner's name, colour pattern,
 * design, leader and members, plus the applications waiting on closed banners.
 */
public class TeamBanners extends SavedData {
    /**
     * Name under which this data is stored in the world's data storage.
     */
    private static final String NAME = "berksheepmod_banners";
    /** The longest a banner's name may be. */
    public static final int MAX_NAME = 24;

    /** The most banners a world can hold. */
    public static final int MAX_BANNERS = 64;

    /** Stands in for a missing leader. */
    public static final UUID NOBODY = new UUID(0L, 0L);

    /**
     * One team. {@code leader} is {@link #NOBODY} until the first member
     * joins, who then becomes the leader.
     */
    public record Banner(String name, TeamPattern team, String victory, UUID leader, List<UUID> members,
                         List<String> memberNames, BannerDesign design, boolean open) {
        /** The banner's design, falling back to its team colours. */
        public BannerDesign badge() {
            return BannerDesign.orColours(design, team);
        }

        public boolean has(UUID player) {
            return members.contains(player);
        }

        public boolean ledBy(UUID player) {
            // A leaderless banner is led by nobody, even if NOBODY itself is asked about.
            return !NOBODY.equals(leader) && leader.equals(player);
        }

        /**
         * Returns a new banner with the player added. members and memberNames stay parallel, with
         * index i of each describing the same player.
         */
        public Banner with(UUID player, String name) {
            if (has(player)) {
                return this;
            }

            List<UUID> ids = new ArrayList<>(members);
            List<String> names = new ArrayList<>(memberNames);
            ids.add(player);
            names.add(name);

            // The first to join a leaderless banner becomes its leader.
            UUID runs = NOBODY.equals(leader) ? player : leader;
            // An existing leader is kept. Only a leaderless banner hands leadership to the
            // newcomer.
            return new Banner(this.name, team, victory, runs, ids, names, design, open);
        }

        /**
         * decode must read the fields in exactly this order. Member names are written with a limit
         * of 16, the same limit decode reads with.
         */
        public void encode(FriendlyByteBuf buf) {
            buf.writeUtf(name, MAX_NAME);
            team.encode(buf);
            buf.writeUtf(victory, MAX_NAME);
            buf.writeUUID(leader);
            design.encode(buf);
            buf.writeBoolean(open);
            buf.writeVarInt(members.size());
            for (int i = 0; i < members.size(); i++) {
                buf.writeUUID(members.get(i));
                buf.writeUtf(RaceNetwork.fitName(memberNames.get(i)), RaceNetwork.MAX_PLAYER_NAME);
            }
        }

        public static Banner decode(FriendlyByteBuf buf) {
            String name = buf.readUtf(MAX_NAME);
            TeamPattern team = TeamPattern.decode(buf);
            String victory = buf.readUtf(MAX_NAME);
            UUID leader = buf.readUUID();
            BannerDesign design = BannerDesign.decode(buf);
            boolean open = buf.readBoolean();
            int count = buf.readVarInt();
            // Every member takes at least one byte, so the readable bytes bound the count.
            if (count < 0 || count > buf.readableBytes()) {
                throw new IllegalArgumentException("Member count " + count + " exceeds the packet");
            }
            List<UUID> ids = new ArrayList<>(count);
            List<String> names = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                ids.add(buf.readUUID());
                names.add(buf.readUtf(RaceNetwork.MAX_PLAYER_NAME));
            }
            return new Banner(name, team, victory, leader, ids, names, design, open);
        }

        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putString("Name", name);
            team.save(tag, "Team");
            tag.putString("Victory", victory);
            // The leader is left out when NOBODY, so on load the first member becomes leader
            // instead.
            if (!NOBODY.equals(leader)) {
                tag.putUUID("Leader", leader);
            }
            design.save(tag, "Design");
            tag.putBoolean("Open", open);
            ListTag roster = new ListTag();
            for (int i = 0; i < members.size(); i++) {
                CompoundTag entry = new CompoundTag();
                entry.putUUID("Id", members.get(i));
                entry.putString("Name", memberNames.get(i));
                roster.add(entry);
            }
            tag.put("Members", roster);
            return tag;
        }

        public static Banner load(CompoundTag tag) {
            List<UUID> ids = new ArrayList<>();
            List<String> names = new ArrayList<>();

            ListTag roster = tag.getList("Members", Tag.TAG_COMPOUND);
            for (int i = 0; i < roster.size(); i++) {
                CompoundTag entry = roster.getCompound(i);
                // Entries without an Id are skipped whole, so ids and names stay aligned.
                if (entry.hasUUID("Id")) {
                    ids.add(entry.getUUID("Id"));
                    names.add(entry.getString("Name"));
                }
            }

            // Without a saved leader, the first member leads.
            UUID leader = tag.hasUUID("Leader")
                    ? tag.getUUID("Leader")
                    : ids.isEmpty() ? NOBODY : ids.get(0);

            return new Banner(
                    tag.getString("Name"),
                    TeamPattern.load(tag, "Team"),
                    tag.getString("Victory"),
                    leader,
                    ids,
                    names,
                    BannerDesign.load(tag, "Design"),
                    tag.getBoolean("Open")
            );
        }
    }

    /** Someone who asked to join a closed banner and is waiting to be let in. */
    public record Applicant(UUID id, String name) {
        public void encode(FriendlyByteBuf buf) {
            buf.writeUUID(id);
            buf.writeUtf(RaceNetwork.fitName(name), RaceNetwork.MAX_PLAYER_NAME);
        }

        public static Applicant decode(FriendlyByteBuf buf) {
            return new Applicant(buf.readUUID(), buf.readUtf(RaceNetwork.MAX_PLAYER_NAME));
        }
    }

    /** Keyed by lowercased name. */
    private final Map<String, Banner> banners = new LinkedHashMap<>();

    /** Who is waiting at the gate of a closed banner, longest first. */
    private final Map<String, List<Applicant>> applications = new LinkedHashMap<>();

    /** The most applicants a single banner can have waiting. */
    public static final int MAX_APPLICANTS = 12;

    public static TeamBanners get(ServerLevel level) {
        // The first call for a level creates an empty instance. Later calls return the stored one,
        // loaded from the "Banners" and "Applications" tags.
        return level.getDataStorage().computeIfAbsent(
                new Factory<>(TeamBanners::new, (tag, registries) -> load(tag), null), NAME);
    }

    /**
     * Adds a banner or replaces the one with the same name. Refused for a
     * blank name, an empty pattern, or a new banner once the cap is reached.
     */
    public boolean store(Banner banner) {
        // The name is stripped and cut to MAX_NAME before being used as the key.
        String name = trim(banner.name());
        if (name.isBlank() || banner.team().isEmpty()) {
            return false;
        }

        String key = name.toLowerCase(Locale.ROOT);
        // Replacing an existing banner is allowed even at MAX_BANNERS. Only a new name is refused
        // there.
        if (!banners.containsKey(key) && banners.size() >= MAX_BANNERS) {
            return false;
        }

        // The member lists are stored as unmodifiable copies. Banner.with builds fresh lists
        // rather than changing these.
        banners.put(key, new Banner(name, banner.team(), trim(banner.victory()),
                banner.leader(), List.copyOf(banner.members()), List.copyOf(banner.memberNames()),
                banner.design(), banner.open()));
        setDirty();
        return true;
    }

    public boolean drop(String name) {
        String key = name.strip().toLowerCase(Locale.ROOT);
        if (banners.remove(key) == null) {
            return false;
        }

        // Applications to a removed banner go with it.
        applications.remove(key);
        setDirty();
        return true;
    }

    /** The outcome of an application. */
    public enum Join {
        /** An open banner: joined at once. */
        JOINED,
        /** A closed banner: waiting to be let in. */
        ASKED,
        ALREADY_ON_IT,
        ALREADY_ASKED,
        /** A closed banner with no room left in its queue. */
        QUEUE_FULL,
        NO_SUCH_TEAM
    }

    /**
     * Asks to join a banner: an open one takes the player at once, a closed
     * one queues the application.
     */
    public Join apply(String name, UUID player, String playerName) {
        String key = name.strip().toLowerCase(Locale.ROOT);
        Banner banner = banners.get(key);
        if (banner == null) {
            return Join.NO_SUCH_TEAM;
        }
        if (banner.has(player)) {
            return Join.ALREADY_ON_IT;
        }

        if (banner.open()) {
            banners.put(key, banner.with(player, playerName));
            // Any earlier application to this banner is no longer needed.
            withdraw(name, player);
            setDirty();
            return Join.JOINED;
        }

        // This can leave an empty queue in the map. save skips empty queues, so they are never
        // written.
        List<Applicant> queue = applications.computeIfAbsent(key, k -> new ArrayList<>());
        if (queue.stream().anyMatch(entry -> entry.id().equals(player))) {
            return Join.ALREADY_ASKED;
        }

        // The queue holds at most MAX_APPLICANTS. Later applicants get QUEUE_FULL until someone is
        // accepted or withdraws.
        if (queue.size() >= MAX_APPLICANTS) {
            return Join.QUEUE_FULL;
        }
        queue.add(new Applicant(player, playerName));
        setDirty();
        return Join.ASKED;
    }

    /** Leave an application before it is answered. */
    public boolean withdraw(String name, UUID player) {
        List<Applicant> queue = applications.get(name.strip().toLowerCase(Locale.ROOT));
        if (queue == null || !queue.removeIf(entry -> entry.id().equals(player))) {
            return false;
        }

        setDirty();
        return true;
    }

    /** Lets a waiting applicant into the banner; returns their name, or null. */
    @Nullable
    public String accept(String name, UUID player) {
        String key = name.strip().toLowerCase(Locale.ROOT);
        Banner banner = banners.get(key);
        List<Applicant> queue = applications.get(key);
        if (banner == null || queue == null) {
            return null;
        }

        Applicant applicant = queue.stream()
                .filter(entry -> entry.id().equals(player))
                .findFirst()
                .orElse(null);
        if (applicant == null) {
            return null;
        }
        // The applicant leaves the queue before joining, so they cannot be accepted twice.
        queue.remove(applicant);

        // If the banner has no leader, the accepted applicant becomes its leader.
        banners.put(key, banner.with(applicant.id(), applicant.name()));
        setDirty();
        return applicant.name();
    }

    /**
     * Opens the banner to walk-in joining or closes it to applications only.
     * Returns false if the banner is missing or already in that state.
     */
    public boolean setOpen(String name, boolean open) {
        String key = name.strip().toLowerCase(Locale.ROOT);
        Banner banner = banners.get(key);
        if (banner == null || banner.open() == open) {
            return false;
        }

        // Rebuilt with everything but open unchanged, since records cannot be altered in place.
        banners.put(key, new Banner(banner.name(), banner.team(), banner.victory(),
                banner.leader(), banner.members(), banner.memberNames(), banner.design(), open));
        setDirty();
        return true;
    }

    /**
     * Redraws a banner's design. The {@code team} pattern is left as it is.
     */
    public boolean setDesign(String name, BannerDesign design) {
        String key = name.strip().toLowerCase(Locale.ROOT);
        Banner banner = banners.get(key);
        if (banner == null) {
            return false;
        }
        banners.put(key, new Banner(banner.name(), banner.team(), banner.victory(),
                banner.leader(), banner.members(), banner.memberNames(), design, banner.open()));
        setDirty();
        return true;
    }

    /** Who is waiting at a banner's gate, oldest first. */
    public List<Applicant> waitingOn(String name) {
        // A copy, so callers cannot change the queue.
        return List.copyOf(applications.getOrDefault(name.strip().toLowerCase(Locale.ROOT), List.of()));
    }

    @Nullable
    public Banner named(String name) {
        return banners.get(name.strip().toLowerCase(Locale.ROOT));
    }

    public List<Banner> all() {
        // A copy in insertion order, since the map is a LinkedHashMap.
        return new ArrayList<>(banners.values());
    }

    public static String trim(String name) {
        String trimmed = name.strip();
        // A 30-character name keeps its first 24 characters.
        return trimmed.length() > MAX_NAME ? trimmed.substring(0, MAX_NAME) : trimmed;
    }

    public static TeamBanners load(CompoundTag tag) {
        TeamBanners banners = new TeamBanners();
        ListTag list = tag.getList("Banners", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            Banner banner = Banner.load(list.getCompound(i));
            // Keys come from the saved name lowercased, matching the keys store produces.
            banners.banners.put(banner.name().toLowerCase(Locale.ROOT), banner);
        }

        ListTag gates = tag.getList("Applications", Tag.TAG_COMPOUND);
        for (int i = 0; i < gates.size(); i++) {
            CompoundTag gate = gates.getCompound(i);
            String key = gate.getString("Banner");
            // Applications to a banner that no longer exists are dropped.
            if (key.isBlank() || !banners.banners.containsKey(key)) {
                continue;
            }

            List<Applicant> waiting = new ArrayList<>();
            ListTag entries = gate.getList("Waiting", Tag.TAG_COMPOUND);
            // Capped at MAX_APPLICANTS on load as well, keeping the oldest entries.
            for (int j = 0; j < entries.size() && waiting.size() < MAX_APPLICANTS; j++) {
                CompoundTag entry = entries.getCompound(j);
                if (entry.hasUUID("Id")) {
                    waiting.add(new Applicant(entry.getUUID("Id"), entry.getString("Name")));
                }
            }

            // No empty queue is put in the map.
            if (!waiting.isEmpty()) {
                banners.applications.put(key, waiting);
            }
        }

        return banners;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        banners.values().forEach(banner -> list.add(banner.save()));
        tag.put("Banners", list);

        ListTag gates = new ListTag();
        applications.forEach((banner, waiting) -> {
            // Empty queues are left out of the save.
            if (waiting.isEmpty()) {
                return;
            }

            ListTag entries = new ListTag();
            waiting.forEach(applicant -> {
                CompoundTag entry = new CompoundTag();
                entry.putUUID("Id", applicant.id());
                entry.putString("Name", applicant.name());
                entries.add(entry);
            });

            CompoundTag gate = new CompoundTag();
            gate.putString("Banner", banner);
            gate.put("Waiting", entries);
            gates.add(gate);
        });
        tag.put("Applications", gates);

        return tag;
    }
}
