/*
 * Keeps every race running on a level, keyed by the position of the horn that started it, and
 * saves them with the level as SavedData. start builds a Running from the horn panel's rules and
 * the field of racers. The level tick hook then calls tick, which drops missing racers, scores
 * nets, batons and flag captures on staggered intervals, walks each racer through the numbered
 * gates and the line, and calls finish once the mode's end test or the clock says so. finish runs
 * the end sequence before tick removes the race, while stop removes one at once without it. Horn
 * reservations and per-player capture counts live in static maps that are never saved.
 */
package net.lorrotix.berksheeplesson.race;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.DragonHornBlock;
import net.lorrotix.berksheeplesson.block.DragonTargetBlock;
import net.lorrotix.berksheeplesson.block.HornVoice;
import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.lorrotix.berksheeplesson.block.entity.CheckpointCoreBlockEntity;
import net.lorrotix.berksheeplesson.block.entity.DragonHornBlockEntity;
import net.lorrotix.berksheeplesson.block.entity.DragonTargetBlockEntity;
import net.lorrotix.berksheeplesson.block.entity.RacerStableBlockEntity;
import net.lorrotix.berksheeplesson.block.entity.SheepBucketBlockEntity;
import net.lorrotix.berksheeplesson.block.entity.SheepHolderBlockEntity;
import net.lorrotix.berksheeplesson.carry.CarryHandler;
import net.lorrotix.berksheeplesson.entity.BerkianSheep;
import net.lorrotix.berksheeplesson.entity.MrsMildew;
import net.lorrotix.berksheeplesson.entity.WoolArea;
import net.lorrotix.berksheeplesson.race.ai.RaceMovers;
import net.lorrotix.berksheeplesson.util.ModAdvancements;
import net.lorrotix.berksheeplesson.util.Stacks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.slf4j.Logger;

/**
 * The races that are running, each keyed by the horn that started it.
 */
public class Races extends SavedData {

    /**
     * Key under which the level's data storage keeps this object; get passes it to
     * computeIfAbsent, so a different name would start from an empty race list.
     */
    private static final String NAME = "berksheepmod_races";
    /**
     * Forty-eight blocks, squared (2304), so card and audience can compare it straight against
     * BlockPos.distSqr without taking a square root.
     */
    private static final double EARSHOT_SQ = 48.0 * 48.0;
    /**
     * Grace before a racer missing from every level is dropped in tick: a racer first missed at
     * game time 5000 is still kept at 5099 and removed at 5100.
     */
    private static final long ABSENT_GRACE_TICKS = 100L;

    /**
     * Why a race ended. finish, settle, bringIn and keepRecording test for ABANDONED to skip
     * prizes, the trip to the trophy zones and storing the ghost take.
     */
    public enum End {
        FINISHED("finished"), TIME("time"), ABANDONED("abandoned");

        private final String name;

        End(String name) {
            this.name = name;
        }

        /**
         * Builds the translation key from the lower-case name, so TIME reads
         * "message.berksheepmod.race.end.time"; renaming a constant's string changes which message
         * is shown.
         */
        public Component display() {
            return Component.translatable("message.berksheepmod.race.end." + name);
        }
    }

    /**
     * All state of one race. The outer Races code reads and writes these private fields directly.
     * save writes only some of them (racers, finished, sheep, scored, mildews, targets, values,
     * throwers, config, team and point rows, kept, solos, names and owners); the rest, such as
     * gates, progress, batons, flags, captures and the recorder, start empty when a race is
     * loaded.
     */
    public static class Running {
        /** The end tick of a race with no time limit. */
        public static final long FOREVER = 0L;

        /**
         * Absolute game time at which tick ends the race with End.TIME; fixed in start and saved
         * as EndTick.
         */
        private final long endTick;
        /**
         * Replaced by start with the panel's rules and by load with the saved ones.
         */
        private RaceConfig config = RaceConfig.DEFAULT;
        /**
         * Insertion-ordered, so batons, wildcard bases and carriers are handed out in the order
         * the field was given. tick removes racers who have gone, and an empty set abandons the
         * race.
         */
        private final Set<UUID> racers = new LinkedHashSet<>();
        /**
         * Only racers with a non-empty team get an entry; tick trims it to the current racers each
         * pass.
         */
        private final Map<UUID, TeamPattern> teams = new LinkedHashMap<>();
        /**
         * Order of crossing; in walkCourse the size after an add is the racer's place, so the
         * third to finish gets place 3.
         */
        private final Set<UUID> finished = new LinkedHashSet<>();
        /**
         * Prop sheep owned by this race: pulled from launchers, reloads, batons and flags. isProp
         * and mayHandle consult it, and finish may send these home.
         */
        private final Set<UUID> sheep = new LinkedHashSet<>();
        /**
         * Per-colour values a netted or target sheep is worth; rolled afresh in start when the
         * rules ask for random values.
         */
        private SheepValues values = SheepValues.DEFAULT;
        /** Who threw each sheep, so a net knows whom to pay. */
        private final Map<UUID, UUID> throwers = new HashMap<>();
        /**
         * Sheep already paid for; scoreNets adds each one before checking its value, so a sheep
         * lying in a net is looked at only once.
         */
        private final Set<UUID> scored = new LinkedHashSet<>();
        /**
         * Netted sheep that MrsMildew.hidesIn reported; awaken lets them emerge at the finish and
         * then clears the set.
         */
        private final Set<UUID> mildews = new LinkedHashSet<>();
        /**
         * Targets already scored in this race; targetHit uses the set's add result to refuse a
         * second score on the same block.
         */
        private final Set<BlockPos> targets = new LinkedHashSet<>();
        /**
         * Checkpoint regions in number order, filled once in start by gatesOn and not saved.
         */
        private final List<RaceZones.Region> gates = new ArrayList<>();
        /**
         * Count of racers through each gate on each lap, keyed by the packed lap/gate value from
         * payGate; the count after merging is the racer's place at that gate.
         */
        private final Map<Long, Integer> gateOrder = new HashMap<>();
        /**
         * "gate/teamKey" strings, one per team that has already been first of its team through a
         * given gate on a given lap.
         */
        private final Set<String> gateTeams = new HashSet<>();
        /**
         * Highest lap number for which reloadForLead has laid fresh sheep, so each lap triggers at
         * most one reload.
         */
        private int leadLaps;
        /**
         * Filled lazily by progressOf; isOut and nextGateCentre use get so a query does not create
         * an entry.
         */
        private final Map<UUID, Progress> progress = new LinkedHashMap<>();
        /**
         * Side key to the bucket that serves as that side's base; sendFlagHome puts flags back
         * there.
         */
        private final Map<String, BlockPos> bases = new LinkedHashMap<>();
        /**
         * Net zones where a carried enemy flag counts as captured.
         */
        private final List<RaceZones.Region> goals = new ArrayList<>();
        /**
         * Side key to the UUID of that side's flag sheep.
         */
        private final Map<String, UUID> flags = new LinkedHashMap<>();
        /**
         * Side key to the banner design drawn on its flag; flagsIn pairs this with flags.
         */
        private final Map<String, BannerDesign> banners = new LinkedHashMap<>();
        /** Each flag sheep's own colour, put back when the flags come down. */
        private final Map<UUID, DyeColor> flagWool = new LinkedHashMap<>();
        /**
         * Captures per side key; in CAPTURE mode over() ends the race once any value reaches
         * capturesToWin.
         */
        private final Map<String, Integer> captures = new LinkedHashMap<>();
        /**
         * Team key to the victory line set on the horn panel, announced by settle for the winning
         * team.
         */
        private final Map<String, String> victories = new LinkedHashMap<>();
        /**
         * Racers riding something at the start; in a deathrun that ends on dismounting, only these
         * are put out when they are found on foot.
         */
        private final Set<UUID> startedMounted = new LinkedHashSet<>();
        /**
         * Side key to the UUID of that side's baton sheep.
         */
        private final Map<String, UUID> batons = new LinkedHashMap<>();
        /**
         * Number of changeovers seen per side key.
         */
        private final Map<String, Integer> legs = new LinkedHashMap<>();
        /**
         * Side key to the racer last seen carrying that side's baton; returnBaton gives a loose
         * baton back to this racer.
         */
        private final Map<String, UUID> carriers = new LinkedHashMap<>();
        /**
         * Tick when a baton or flag was first seen uncarried. Baton timers use the side key and
         * flag timers the "flag/" prefix, so the same side can run both without sharing a timer.
         */
        private final Map<String, Long> loose = new HashMap<>();
        /**
         * Handed to RaceSheep.recrew with the current game time every second; its entries are kept
         * by that call.
         */
        private final Map<BlockPos, Long> cooling = new HashMap<>();
        @Nullable
        private Ghosts.Recorder recorder;
        /**
         * Game time of the next recorder sample, always four ticks after the last one.
         */
        private long nextSample;
        /**
         * Racers who started without a team. withdrawFrom does not touch this set, so ranking also
         * checks racers before listing a solo row.
         */
        private final Set<UUID> solos = new LinkedHashSet<>();
        /** What a solo racer is called when they are not loaded. */
        private final Map<UUID, Component> names = new LinkedHashMap<>();
        /** Who owns each solo racer that is a pet. */
        private final Map<UUID, UUID> owners = new LinkedHashMap<>();
        /** When each racer was first found missing from the level. */
        private final Map<UUID, Long> absentSince = new HashMap<>();
        /**
         * Finish region, looked up again by walkCourse on every tick so a moved finish is
         * followed; null for modes without a finish line.
         */
        @Nullable
        private RaceZones.Region line;
        /**
         * Set by finish and stop so the gate and line queries return empty once the race is done.
         */
        private boolean over;
        /**
         * The Races that holds this race, set in start and load, so addProp can mark the saved
         * data dirty.
         */
        @Nullable
        private Races owner;

        /** Points per racer, in tenths. */
        private final Map<UUID, Integer> points = new LinkedHashMap<>();
        /** Points banked for a team by racers who have left it, in tenths. */
        private final Map<String, Integer> kept = new LinkedHashMap<>();

        /**
         * Package-private: only start and load create races, giving an absolute end tick or
         * FOREVER.
         */
        Running(long endTick) {
            this.endTick = endTick;
        }

        public List<RaceZones.Region> gates() {
            return gates;
        }

        /**
         * Creates an empty Progress on first use, so walkCourse and over() add an entry for every
         * racer they visit, and pushHud then reports each of them.
         */
        public Progress progressOf(UUID id) {
            return progress.computeIfAbsent(id, ignored -> new Progress());
        }

        public Map<UUID, Progress> progress() {
            return progress;
        }

        /** Points each team, counting what its members hold and what it has banked. */
        public Map<TeamPattern, Integer> byTeam() {
            Map<TeamPattern, Integer> out = new LinkedHashMap<>();
            this.points.forEach((id, value) -> {
                TeamPattern team = this.teams.get(id);
                if (team == null || team.isEmpty()) return;
                out.merge(team, value, Integer::sum);
            });
            this.kept.forEach((key, value) -> {
                TeamPattern team = TeamPattern.parse(key);
                if (team == null || team.isEmpty()) return;
                out.merge(team, value, Integer::sum);
            });
            return out;
        }

        public long endTick() {
            return this.endTick;
        }

        /** Whether this race ends on the clock. */
        public boolean timed() {
            return this.endTick != FOREVER;
        }

        public RaceConfig config() {
            return this.config;
        }

        public Map<UUID, Integer> points() {
            return points;
        }

        public int keptBy(TeamPattern team) {
            return team.isEmpty() ? 0 : kept.getOrDefault(team.key(), 0);
        }

        /** Moves a leaving racer's points into their team's bank, if the rules keep them. */
        private boolean bank(UUID id) {
            if (!config.keepDroppedPoints()) return false;
            TeamPattern team = teams.get(id);
            if (team == null || team.isEmpty()) return false;
            int score = points.getOrDefault(id, 0);
            if (score == 0) return false;
            kept.merge(team.key(), score, Integer::sum);
            return true;
        }

        public Set<UUID> racers() {
            return racers;
        }

        /** Who is running for what - no entry for anyone running alone. */
        public Map<UUID, TeamPattern> teams() {
            return teams;
        }

        public Set<UUID> finished() {
            return finished;
        }

        public boolean isOver() {
            return over;
        }

        public boolean isRacer(UUID racer) {
            return racers.contains(racer);
        }

        public boolean hasFinished(UUID racer) {
            return finished.contains(racer);
        }

        public boolean isOut(UUID racer) {
            Progress run = progress.get(racer);
            return run != null && run.out;
        }

        /**
         * The centre of the next gate a racer still owes, then the line once
         * the gates are done.
         */
        public Optional<Vec3> nextGateCentre(UUID racer) {
            if (this.over || !racers.contains(racer) || finished.contains(racer)) {
                return Optional.empty();
            }
            Progress run = progress.get(racer);
            if (run != null && run.out) return Optional.empty();

            int reached = run == null ? 0 : run.reached;
            if (reached < gates.size()) {
                return Optional.of(centreOf(gates.get(reached)));
            }
            return this.line == null ? Optional.empty() : Optional.of(centreOf(this.line));
        }

        /** The axis through the next gate, or empty for a square one. */
        public Optional<Vec3> nextGateAxis(UUID racer) {
            if (this.over || !racers.contains(racer) || finished.contains(racer)) {
                return Optional.empty();
            }
            Progress run = progress.get(racer);
            if (run != null && run.out) return Optional.empty();

            int reached = run == null ? 0 : run.reached;
            RaceZones.Region region = reached < gates.size() ? gates.get(reached) : this.line;
            if (region == null) return Optional.empty();

            BoundingBox box = region.hull();
            int across = box.getXSpan();
            int deep = box.getZSpan();
            if (across == deep) return Optional.empty();
            return Optional.of(across < deep ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 0.0, 1.0));
        }

        public boolean isProp(UUID sheep) {
            return Races.isProp(this, sheep);
        }

        public boolean isScored(UUID sheep) {
            return scored.contains(sheep);
        }

        /** Adds a prop sheep to the race while it runs. */
        public void addProp(UUID sheep) {
            if (sheep == null) return;
            if (this.sheep.add(sheep) && this.owner != null) this.owner.setDirty();
        }

        /** The boxes of the sheep nets on this race's channel. */
        public List<AABB> netBoxes(ServerLevel level) {
            BlockPos horn = Races.hornOf(level, this);
            if (horn == null) return List.of();

            List<AABB> out = new ArrayList<>();
            for (RaceZones.Region region : RaceSheep.zonesOn(level, SignalChannel.under(level, horn),
                    ModBlocks.SHEEP_NET.get())) {
                BoundingBox b = region.hull();
                out.add(new AABB(b.minX(), b.minY(), b.minZ(), b.maxX() + 1.0, b.maxY() + 1.0, b.maxZ() + 1.0));
            }
            return out;
        }

        public int pointsTenths(UUID racer) {
            return points.getOrDefault(racer, 0);
        }

        /** The table: every team, then every solo racer who has scored, best first. */
        public List<Standing> ranking(@Nullable ServerLevel level) {
            List<Standing> out = new ArrayList<>();

            this.byTeam().forEach((team, value) -> out.add(new Standing(team, null, team.display(), value)));

            for (UUID solo : this.solos) {
                if (!this.racers.contains(solo) || !this.points.containsKey(solo)) continue;
                TeamPattern here = this.teams.get(solo);
                if (here != null && !here.isEmpty()) continue;
                out.add(new Standing(TeamPattern.NONE, solo, nameOf(level, solo), this.points.get(solo)));
            }
            out.sort(Comparator.comparingInt(Standing::points).reversed());
            return out;
        }

        /**
         * Prefers the live entity's name, then the name saved at the start, then the wildcard
         * label for a racer who is neither loaded nor known.
         */
        private Component nameOf(@Nullable ServerLevel level, UUID id) {
            Entity entity = level == null ? null : level.getEntity(id);
            if (entity != null) return entity.getDisplayName().copy();

            Component known = this.names.get(id);
            return known != null ? known : Component.translatable("gui.berksheepmod.race.wildcard");
        }

        /** Who claims a solo racer's prize - the player themselves, or a pet's owner. */
        @Nullable
        private UUID claimantOf(ServerLevel level, UUID id) {
            Entity entity = level.getEntity(id);
            if (entity instanceof Player) return id;

            if (entity instanceof OwnableEntity owned && owned.getOwnerUUID() != null) {
                return owned.getOwnerUUID();
            }
            if (this.owners.containsKey(id)) return this.owners.get(id);

            return level.getServer().getPlayerList().getPlayer(id) != null ? id : null;
        }
    }

    /**
     * One ranking row; solo is null for team rows, and team is NONE for solo rows.
     */
    public record Standing(TeamPattern team, @Nullable UUID solo, Component name, int points) {

        public boolean isSolo() {
            return this.solo != null;
        }

        /**
         * Passes a name only for solo rows; team rows carry just their pattern and points.
         */
        public RaceHud.Score score() {
            return new RaceHud.Score(team, points, this.isSolo() ? this.name : null);
        }
    }

    /**
     * The plus one centres on whole blocks: a hull from x 10 to 13 covers four blocks and gives
     * 12.0. If that point is not inside an irregular region, the first search box's centre is
     * used, and the hull centre again if there are none.
     */
    private static Vec3 centreOf(RaceZones.Region region) {
        BoundingBox h = region.hull();
        Vec3 centre = new Vec3(
                (h.minX() + h.maxX() + 1) / 2.0,
                (h.minY() + h.maxY() + 1) / 2.0,
                (h.minZ() + h.maxZ() + 1) / 2.0);
        if (region.isInside(BlockPos.containing(centre))) return centre;

        // The middle of the hull lies outside the region - use its first box.
        if (!region.searchBoxes().isEmpty()) {
            BoundingBox b = region.searchBoxes().get(0);
            return new Vec3(
                    (b.minX() + b.maxX() + 1) / 2.0,
                    (b.minY() + b.maxY() + 1) / 2.0,
                    (b.minZ() + b.maxZ() + 1) / 2.0);
        }
        return centre;
    }

    // --- Entrants ------------------------------------------------------------

    private static final List<RaceEntrants> ENTRANTS = new CopyOnWriteArrayList<>();

    private static final Logger LOGGER = LogUtils.getLogger();

    public static void registerEntrants(RaceEntrants provider) {
        // Ignores null and any provider already present by equals, so registering twice runs it
        // once.
        if (provider != null && !ENTRANTS.contains(provider)) ENTRANTS.add(provider);
    }

    /**
     * Asks every registered provider to add entrants. A provider that throws
     * is logged and skipped.
     */
    public static void addEntrants(ServerLevel level, BlockPos horn, Map<UUID, TeamPattern> field) {
        if (ENTRANTS.isEmpty()) return;
        for (RaceEntrants provider : ENTRANTS) {
            // Each provider gets a copy; only entries not already present are taken over.
            Map<UUID, TeamPattern> proposed = new LinkedHashMap<>(field);
            try {
                provider.addEntrants(level, horn, proposed);
            } catch (RuntimeException cause) {
                LOGGER.warn("Race entrant provider {} failed at {}", provider, horn, cause);
                continue;
            }
            proposed.forEach((id, team) -> {
                if (id != null) field.putIfAbsent(id, team == null ? TeamPattern.NONE : team);
            });
        }
    }

    public static Optional<RaceZones.Region> startZone(ServerLevel level, BlockPos horn) {
        return Optional.ofNullable(RaceZones.get(level).zoneOf(level, horn, ZoneSlot.START));
    }

    /** The course in the order it is raced - gates, then the line. */
    public static List<Vec3> courseOf(ServerLevel level, BlockPos horn) {
        List<Vec3> out = new ArrayList<>();
        for (RaceZones.Region gate : gatesOn(level, horn)) {
            out.add(centreOf(gate));
        }
        RaceZones.Region line = RaceZones.get(level).zoneOf(level, horn, ZoneSlot.FINISH);
        if (line != null) out.add(centreOf(line));
        return out;
    }

    public static int lapsOn(ServerLevel level, BlockPos horn) {
        return configOn(level, horn).lapsRequired();
    }

    /** Starts a race under the rules set on the horn's panel. */
    public static boolean startFor(ServerLevel level, BlockPos horn, Map<UUID, TeamPattern> field) {
        if (field.isEmpty() || !level.isLoaded(horn)) return false;
        if (get(level).isRunning(horn)) return false;

        if (!(level.getBlockEntity(horn) instanceof DragonHornBlockEntity panel)) return false;
        if (!panel.config().mode().canStart()) return false;

        start(level, horn, field, panel.config(), panel.sheepValues());
        return get(level).isRunning(horn);
    }

    // --- Reservations --------------------------------------------------------

    /** Horns reserved until a game tick, keyed by dimension and position. Cleared when the server stops. */
    private static final Map<String, Long> RESERVED = new HashMap<>();

    @EventBusSubscriber(modid = "berksheepmod")
    public static final class Reservations {
        @SubscribeEvent
        public static void onStopped(ServerStoppedEvent event) {
            // Cleared so reservations do not carry into the next server started in the same
            // process.
            RESERVED.clear();
        }
    }

    private static String reservationKey(ServerLevel level, BlockPos horn) {
        return level.dimension().location() + "@" + horn.asLong();
    }

    /** Reserves a horn for the given number of ticks, or releases it for zero or less. */
    public static void reserve(ServerLevel level, BlockPos horn, int ticks) {
        String key = reservationKey(level, horn);
        if (ticks <= 0) RESERVED.remove(key);
        else RESERVED.put(key, level.getGameTime() + ticks);
    }

    public Optional<Running> runningAt(BlockPos horn) {
        return Optional.ofNullable(this.races.get(horn));
    }

    public static boolean reserved(ServerLevel level, BlockPos horn) {
        Long until = RESERVED.get(reservationKey(level, horn));
        return until != null && level.getGameTime() < until;
    }

    // --- Line-up -------------------------------------------------------------

    /** Who the horn's panel would start a race with now. */
    public static Map<UUID, TeamPattern> lineUpAt(ServerLevel level, BlockPos horn) {
        if (!level.isLoaded(horn)) return Map.of();
        if (!(level.getBlockEntity(horn) instanceof DragonHornBlockEntity panel)) return Map.of();

        return panel.onTheLine(level, horn);
    }

    public static List<UUID> signedOn(ServerLevel level, BlockPos horn) {
        return RaceRoster.get(level).at(horn, Participation.RACING);
    }

    // --- Preparing -----------------------------------------------------------

    private static final TicketType<ChunkPos> PREPARE =
            TicketType.create("berksheepmod_race_prepare", Comparator.comparingLong(ChunkPos::toLong), 200);

    /**
     * Adds chunk tickets for every member of the horn's signal network.
     *
     * @return how many members were ticketed
     */
    public static int prepareFor(ServerLevel level, BlockPos horn) {
        SignalChannel channel = SignalChannel.under(level, horn);
        if (channel.isEmpty()) return 0;

        int kept = 0;
        for (SignalNetwork.Member member : SignalNetwork.get(level).membersOn(level, channel)) {
            BlockPos at = member.hasComponent() ? member.component() : member.station();
            ChunkPos chunk = new ChunkPos(at);
            level.getChunkSource().addRegionTicket(PREPARE, chunk, 2, chunk);
            kept++;
        }
        return kept;
    }

    /** The loaded dragon targets on this horn's track. */
    public static List<BlockPos> targetsOn(ServerLevel level, BlockPos horn) {
        List<BlockPos> out = new ArrayList<>();
        SignalChannel channel = SignalChannel.under(level, horn);
        if (channel.isEmpty()) return out;

        for (SignalNetwork.Member member : SignalNetwork.get(level).membersOn(level, channel)) {
            if (!member.loaded() || !member.hasComponent()) continue;
            BlockPos at = member.component();
            if (!(level.getBlockState(at).getBlock() instanceof DragonTargetBlock)) continue;
            if (!onTrack(level, at, horn) || out.contains(at)) continue;
            out.add(at.immutable());
        }
        return out;
    }

    /** Whether a target has already been scored in the race at this horn. */
    public static boolean targetTaken(ServerLevel level, BlockPos horn, BlockPos target) {
        Running race = get(level).races.get(horn);
        return race != null && race.targets.contains(target);
    }

    /** How far a racer has come, in gates and laps. */
    public static class Progress {
        private int reached;
        private int laps;
        private boolean out;
        /** Whether they were on the line at the last scan, so standing on it is not another lap. */
        private boolean atLine;

        public int reached() {
            return reached;
        }

        public int laps() {
            return laps;
        }

        public boolean out() {
            return out;
        }

        /** Distance for ranking - whole laps first, then the part way. */
        public int distance(int gatesPerLap) {
            return laps * Math.max(1, gatesPerLap) + reached;
        }

        /** Push a runner back some gates; laps are not taken back. */
        public void loseGround(int gates) {
            reached = Math.max(0, reached - Math.max(0, gates));
        }
    }

    /**
     * Keyed by immutable horn positions; a HashMap, so the order races are ticked and searched in
     * is unspecified.
     */
    private final Map<BlockPos, Running> races = new HashMap<>();

    /**
     * Loads from the level's saved data on first use (load ignores the registries) or starts an
     * empty instance.
     */
    public static Races get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(Races::new, (tag, registries) -> load(tag), null), NAME);
    }

    /** The nearest loaded horn on the same channel as this position. */
    @Nullable
    public static BlockPos hornOn(ServerLevel level, BlockPos from) {
        SignalChannel channel = SignalChannel.under(level, from);
        if (channel.isEmpty()) return null;

        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (SignalNetwork.Member member : SignalNetwork.get(level).membersOn(level, channel)) {
            if (!member.loaded() || !member.hasComponent()) continue;
            if (!(level.getBlockState(member.component()).getBlock() instanceof DragonHornBlock)) continue;

            double d = member.component().distSqr(from);
            if (d < bestDistance) {
                bestDistance = d;
                best = member.component();
            }
        }
        return best;
    }

    /** Random sheep values for every colour, within the configured range. */
    private static SheepValues rolledValues(ServerLevel level, RaceConfig config, SheepValues from) {
        int[] span = config.randomValueRange();
        int spread = span[1] - span[0] + 1;
        int[] rolled = new int[DyeColor.values().length];
        for (int i = 0; i < rolled.length; i++) {
            rolled[i] = span[0] + level.getRandom().nextInt(spread);
        }
        return new SheepValues(rolled, from.vanillaPenalty());
    }

    /** Announces the rolled value of every colour. */
    private static void callValues(ServerLevel level, BlockPos horn, Running race) {
        MutableComponent line = Component.empty();
        boolean first = true;
        for (DyeColor colour : DyeColor.values()) {
            if (!first) line.append(Component.literal("  "));
            first = false;
            line.append(Component.translatable("color.minecraft." + colour.getName())
                    .withStyle(style -> style.withColor(colour.getTextColor())));
            line.append(Component.literal(" " + race.values.of(colour)));
        }
        tell(level, horn, race, Component.translatable("message.berksheepmod.race.values_rolled", line));
    }

    /** The rules in force for a component: the running race's, else the panel's, else the defaults. */
    public static RaceConfig configOn(ServerLevel level, BlockPos component) {
        BlockPos horn = hornOn(level, component);
        if (horn == null) return RaceConfig.DEFAULT;

        Running race = get(level).races.get(horn);
        if (race != null) return race.config;

        if (!level.isLoaded(horn)) return RaceConfig.DEFAULT;
        return level.getBlockEntity(horn) instanceof DragonHornBlockEntity panel
                ? panel.config()
                : RaceConfig.DEFAULT;
    }

    /**
     * Tickets of this type expire after 100 ticks, so holdTrack keeps the track loaded only while
     * it keeps being called.
     */
    private static final TicketType<ChunkPos> TRACK_TICKET =
            TicketType.create("berksheepmod_track", Comparator.comparingLong(ChunkPos::toLong), 100);

    /**
     * Tickets every chunk of the track - horn, stations, components, pens and nets.
     *
     * @return whether all of those chunks have their entities loaded and ticking
     */
    public static boolean holdTrack(ServerLevel level, BlockPos horn) {
        SignalChannel channel = SignalChannel.under(level, horn);
        if (channel.isEmpty()) return false;

        Set<ChunkPos> chunks = new LinkedHashSet<>();
        chunks.add(new ChunkPos(horn));

        for (SignalNetwork.Member member : SignalNetwork.get(level).membersOn(level, channel)) {
            chunks.add(new ChunkPos(member.station()));
            if (member.hasComponent()) chunks.add(new ChunkPos(member.component()));
        }

        for (Block kind : List.<Block>of(ModBlocks.SHEEP_PEN.get(), ModBlocks.SHEEP_NET.get())) {
            for (RaceZones.Region zone : RaceSheep.zonesOn(level, channel, kind)) {
                BoundingBox b = zone.hull();
                // Capped, so a huge zone cannot ticket the whole map.
                for (int cx = b.minX() >> 4; cx <= b.maxX() >> 4 && chunks.size() < 400; cx++) {
                    for (int cz = b.minZ() >> 4; cz <= b.maxZ() >> 4 && chunks.size() < 400; cz++) {
                        chunks.add(new ChunkPos(cx, cz));
                    }
                }
            }
        }

        boolean ready = true;
        for (ChunkPos chunk : chunks) {
            level.getChunkSource().addRegionTicket(TRACK_TICKET, chunk, 2, chunk);
            boolean both = level.areEntitiesLoaded(chunk.toLong())
                    && level.isPositionEntityTicking(chunk.getMiddleBlockPosition(64));
            if (!both) ready = false;
        }
        return ready;
    }

    /** A point above the middle of the start zone, or null if there is none. */
    @Nullable
    public static Vec3 startPoint(ServerLevel level, BlockPos horn) {
        Optional<RaceZones.Region> zone = level.isLoaded(horn) ? startZone(level, horn) : Optional.empty();
        if (zone.isEmpty()) return null;

        BoundingBox b = zone.get().hull();
        return new Vec3((b.minX() + b.maxX() + 1) / 2.0, b.minY() + 1, (b.minZ() + b.maxZ() + 1) / 2.0);
    }

    /**
     * A copy, so callers may change it without touching the race.
     */
    public static Set<UUID> racersOn(ServerLevel level, BlockPos component) {
        BlockPos horn = hornOn(level, component);
        if (horn == null) return Set.of();
        Running race = get(level).races.get(horn);
        return race == null ? Set.of() : new LinkedHashSet<>(race.racers);
    }

    public boolean isRunning(BlockPos horn) {
        return this.races.containsKey(horn);
    }

    public Set<BlockPos> runningHorns() {
        return new LinkedHashSet<>(this.races.keySet());
    }

    /**
     * The first race holding the id; with several races the choice follows the map's unspecified
     * order.
     */
    public static Optional<Running> raceOf(ServerLevel level, UUID id) {
        for (Running race : get(level).races.values()) {
            if (race.racers.contains(id)) return Optional.of(race);
        }
        return Optional.empty();
    }

    @Nullable
    public static BlockPos hornOf(ServerLevel level, Running race) {
        for (Map.Entry<BlockPos, Running> entry : get(level).races.entrySet()) {
            if (entry.getValue() == race) return entry.getKey();
        }
        return null;
    }

    /** Whether a component belongs to this horn's track; one with no horn belongs to any. */
    public static boolean onTrack(ServerLevel level, BlockPos component, BlockPos horn) {
        BlockPos assigned = hornOn(level, component);
        return assigned == null || assigned.equals(horn);
    }

    /** Team standings, strongest first. */
    public Map<TeamPattern, Integer> standingsAt(BlockPos horn) {
        Running running = this.races.get(horn);
        if (running == null) return Map.of();

        List<Map.Entry<TeamPattern, Integer>> entries = new ArrayList<>(running.byTeam().entrySet());
        entries.sort(Map.Entry.<TeamPattern, Integer>comparingByValue().reversed());

        Map<TeamPattern, Integer> out = new LinkedHashMap<>();
        entries.forEach(e -> out.put(e.getKey(), e.getValue()));
        return out;
    }

    // --- HUD -----------------------------------------------------------------

    public List<RaceHud.Score> scoresAt(ServerLevel level, BlockPos horn) {
        Running race = this.races.get(horn);
        if (race == null) return List.of();

        List<RaceHud.Score> out = new ArrayList<>();
        race.ranking(level).forEach(row -> out.add(row.score()));
        return out;
    }

    /** Seconds left on a timed race - zero for an untimed one. */
    public long secondsLeft(ServerLevel level, BlockPos horn) {
        Running race = this.races.get(horn);
        if (race == null || !race.timed()) return 0L;
        return Math.max(0L, (race.endTick - level.getGameTime()) / 20L);
    }

    // --- Lifecycle -----------------------------------------------------------

    /** Starts a race; {@code field} maps each racer to the team they run for. */
    public static void start(ServerLevel level, BlockPos horn, Map<UUID, TeamPattern> field, RaceConfig config,
            SheepValues values) {
        if (field.isEmpty()) return;

        // Off every other horn's books first, on every level.
        Races races = get(level);
        for (ServerLevel other : level.getServer().getAllLevels()) {
            get(other).withdrawFrom(other == level ? horn : null, field.keySet());
        }

        Running race = new Running(config.timed()
                ? level.getGameTime() + config.raceSeconds() * 20L
                : Running.FOREVER);
        race.config = config;
        // Random values are rolled once here and kept for the whole race; otherwise the panel's
        // values are used as given.
        race.values = config.randomSheepValues() ? rolledValues(level, config, values) : values;
        race.racers.addAll(field.keySet());

        race.gates.addAll(gatesOn(level, horn));

        // Victory lines are copied only while the horn's panel is present, once per team key,
        // skipping blank lines.
        if (level.getBlockEntity(horn) instanceof DragonHornBlockEntity panel) {
            field.values().forEach(team -> {
                DragonHornBlockEntity.TeamInfo info = panel.infoOf(team);
                if (info != null && !info.victory().isBlank()) {
                    race.victories.put(team.key(), info.victory());
                }
            });
        }

        // Only racers loaded and riding now are recorded; the deathrun dismount rule ignores
        // everyone else.
        for (UUID id : field.keySet()) {
            Entity racer = level.getEntity(id);
            if (racer != null && racer.getVehicle() != null) race.startedMounted.add(id);
        }

        // Teams must be filled before batons and flags, since batonKey reads them. A solo's name
        // and pet owner are saved now so ranking and prizes still work while the racer is
        // unloaded.
        field.forEach((id, team) -> {
            if (!team.isEmpty()) {
                race.teams.put(id, team);
                return;
            }

            race.solos.add(id);
            Entity racer = level.getEntity(id);
            if (racer == null) return;

            race.names.put(id, racer.getDisplayName().copy());
            if (racer instanceof OwnableEntity owned && owned.getOwnerUUID() != null) {
                race.owners.put(id, owned.getOwnerUUID());
            }
        });

        SignalChannel channel = SignalChannel.under(level, horn);

        // Batons and flags are set up after racers and teams because they walk the racer set in
        // order.
        if (config.mode().batonScores()) issueBatons(level, horn, race, channel);
        if (config.mode().capturesFlags()) raiseFlags(level, horn, race, channel);

        if (config.launchersPull()) {
            // The black sheep flag is passed here only for a one-lap race, where the first lap is
            // also the last.
            race.sheep.addAll(RaceSheep.pull(level, channel, config, null, 0,
                    config.blackSheepFinalLap() && config.lapsRequired() <= 1));
        }
        RaceSheep.arm(level, channel, config, null, 0);

        // The race is stored only after setup; RaceNetwork.sendFlags reads flags through flagsIn,
        // which sees stored races only.
        race.owner = races;
        races.races.put(horn.immutable(), race);
        races.setDirty();
        // Flags raised above are sent once the race is stored, where flagsIn finds them.
        if (config.mode().capturesFlags()) RaceNetwork.sendFlags(level);

        if (config.randomSheepValues()) callValues(level, horn, race);

        Ghosts ghosts = Ghosts.get(level);
        // The first ghost sample is taken at the start position; tick continues every four ticks.
        if (ghosts.armed(horn)) {
            race.recorder = new Ghosts.Recorder();
            race.recorder.sample(level, race.racers);
            race.nextSample = level.getGameTime() + 4L;
        }
        // Sends the stored take only while the horn's ghosts are playing, otherwise NONE to clear
        // them.
        RaceNetwork.sendGhosts(level, horn, ghosts.playing(horn) ? ghosts.at(horn) : Ghosts.Take.NONE);

        PrizeClaims.reset(level, horn);
        pushSky(level.getServer());
        RaceSounds.start(level, horn,
                level.getBlockEntity(horn) instanceof DragonHornBlockEntity be
                        ? HornVoice.lookUp(be.instrument())
                        : null);
        pushHud(level, horn, race, 0, true);
    }

    /** The numbered checkpoints on this horn's track, in number order. */
    private static List<RaceZones.Region> gatesOn(ServerLevel level, BlockPos horn) {
        SignalChannel channel = SignalChannel.under(level, horn);
        Set<BlockPos> stations = new HashSet<>(SignalNetwork.get(level).stationsOn(level, channel));

        RaceZones zones = RaceZones.get(level);

        record Gate(int number, RaceZones.Region box) {}
        List<Gate> found = new ArrayList<>();

        for (BlockPos checkpoint : zones.sourcesOf(ZoneSlot.CHECKPOINT)) {
            if (!stations.contains(checkpoint.relative(SignalChannel.feedOf(level, checkpoint)))) continue;
            if (!onTrack(level, checkpoint, horn)) continue;
            RaceZones.Region box = zones.zoneOf(level, checkpoint, ZoneSlot.CHECKPOINT);
            if (box == null) continue;
            if (!(level.getBlockEntity(checkpoint) instanceof CheckpointCoreBlockEntity core)) continue;
            if (core.number() == 0) continue;  // unnumbered

            found.add(new Gate(core.number(), box));
        }

        found.sort(Comparator.comparingInt(Gate::number));
        List<RaceZones.Region> boxes = new ArrayList<>(found.size());
        found.forEach(f -> boxes.add(f.box()));
        return boxes;
    }

    /** Sends the scoreboard, time left and gate progress to the HUD. */
    public static void pushHud(ServerLevel level, BlockPos horn, @Nullable Running race, int countdown, boolean go) {
        List<RaceHud.Score> scores = new ArrayList<>();
        long left = 0;

        if (race != null) {
            race.ranking(level).forEach(row -> scores.add(row.score()));
            left = race.timed() ? Math.max(0L, (race.endTick - level.getGameTime()) / 20L) : 0L;
        }
        Map<UUID, Integer> reached = new HashMap<>();
        int gates = 0;
        if (race != null) {
            gates = race.gates.size();
            race.progress.forEach((racer, run) -> reached.put(racer, run.reached()));
        }
        RaceNetwork.sendHud(level, new RaceHud.State(countdown, go, left, scores), reached, gates);
    }

    /** Sends a countdown with no standings. */
    public static void pushCountdown(ServerLevel level, BlockPos horn, int seconds) {
        RaceNetwork.sendHud(level, new RaceHud.State(seconds, false, 0L, List.of()));
    }

    /**
     * Works through each race once per level tick, collecting finished horns and removing them
     * only after the loop so the map is not changed while it is being iterated.
     */
    private void tick(ServerLevel level) {
        if (this.races.isEmpty()) return;

        List<BlockPos> over = new ArrayList<>();
        for (Map.Entry<BlockPos, Running> entry : this.races.entrySet()) {
            BlockPos horn = entry.getKey();
            Running race = entry.getValue();
            // A racer online elsewhere is dropped at once; one missing entirely
            // is given a grace period to come back.
            long gameTime = level.getGameTime();
            // Three cases: a racer loaded here is kept and their absence timer cleared; a player
            // online in another level is dropped at once; anyone else is dropped once the grace
            // period has run since they were first missed.
            race.racers.removeIf(id -> {
                if (level.getEntity(id) != null) {
                    race.absentSince.remove(id);
                    return false;
                }
                ServerPlayer online = level.getServer().getPlayerList().getPlayer(id);
                if (online != null && online.level() != level) {
                    race.absentSince.remove(id);
                    return true;
                }

                long since = race.absentSince.computeIfAbsent(id, ignored -> gameTime);
                if (gameTime - since < ABSENT_GRACE_TICKS) return false;

                race.absentSince.remove(id);
                return true;
            });
            // With no racers left, the race ends as abandoned, which skips prizes and the trophy
            // return.
            if (race.racers.isEmpty()) {
                finish(level, horn, race, End.ABANDONED);
                over.add(horn);
                continue;
            }
            // Keeps finished and teams in step with racers; points and solos are left as they are,
            // and ranking filters them.
            race.finished.retainAll(race.racers);
            race.teams.keySet().retainAll(race.racers);

            SignalChannel channel = SignalChannel.under(level, horn);
            if (race.recorder != null && level.getGameTime() >= race.nextSample) {
                race.recorder.sample(level, race.racers);
                race.nextSample = level.getGameTime() + 4L;
            }

            // Staggered work: nets, relay and captures four times a second, launchers twice a
            // second, and HUD, livery and recrewing once a second.
            if (level.getGameTime() % 5 == 0) {
                scoreNets(level, horn, race, channel);
                relay(level, horn, race, channel);
                captures(level, horn, race, channel);
            }

            if (level.getGameTime() % 10 == 0) {
                RaceSheep.fireNearby(level, channel, race.racers, race.config.launcherProximity(),
                        race.config.aimAtRacers());
            }

            if (level.getGameTime() % 20 == 0) {
                pushHud(level, horn, race, 0, false);
                race.teams.forEach((id, team) -> livery(level, id, team));
                race.sheep.addAll(RaceSheep.recrew(level, channel, race.config, race.racers, race.cooling,
                        level.getGameTime()));
            }

            walkCourse(level, horn, race);

            // The mode's end test runs before the clock, so a race completed on its last tick ends
            // as FINISHED rather than TIME.
            if (over(race)) {
                finish(level, horn, race, End.FINISHED);
                over.add(horn);
                continue;
            }
            if (race.timed() && level.getGameTime() >= race.endTick) {
                finish(level, horn, race, End.TIME);
                over.add(horn);
            }
        }

        // pushSky runs once after removal so weather and time overrides from ended races are
        // dropped.
        if (over.isEmpty()) return;
        over.forEach(this.races::remove);
        this.setDirty();
        pushSky(level.getServer());
    }

    /**
     * Whether a racer is in a region - standing in it, or, for runners,
     * up to twelve blocks beneath it.
     */
    private static boolean throughOrUnder(RaceZones.Region region, Entity racer) {
        BlockPos at = racer.blockPosition();
        if (region.isInside(at)) return true;

        if (!RaceMovers.runs(racer)) return false;

        for (int up = 1; up <= 12; up++) {
            if (region.isInside(at.above(up))) return true;
        }
        return false;
    }

    /**
     * Moves each active racer along the course once per tick: out, finished and unloaded racers
     * are skipped, and in baton modes only a side's current baton holder advances.
     */
    private static void walkCourse(ServerLevel level, BlockPos horn, Running race) {
        RaceMode mode = race.config.mode();

        RaceZones.Region line = mode.hasFinishLine()
                ? RaceZones.get(level).zoneOf(level, horn, ZoneSlot.FINISH)
                : null;
        race.line = line;
        int gates = race.gates.size();

        for (UUID id : race.racers) {
            Progress run = race.progressOf(id);
            if (run.out || race.finished.contains(id)) continue;

            Entity racer = level.getEntity(id);
            if (racer == null) continue;
            // In baton modes only the baton holder makes progress.
            if (mode.batonScores() && !holdsBaton(level, race, id)) continue;

            // Dismounting ends a deathrun for those who started mounted.
            if (mode == RaceMode.DEATHRUN
                    && race.config.deathrunEnd() == DeathrunEnd.DISMOUNTS
                    && race.startedMounted.contains(id) && racer.getVehicle() == null) {
                run.out = true;
                tell(level, horn, race, Component.translatable(
                        "message.berksheepmod.race.unseated", racer.getDisplayName(),
                        run.distance(Math.max(1, gates))));
                continue;
            }

            // Gates are taken in order.
            if (run.reached < gates && throughOrUnder(race.gates.get(run.reached), racer)) {
                run.reached++;
                RaceSounds.gate(level, racer, run.reached, gates);
                payGate(level, horn, race, id, racer, run);
                pushHud(level, horn, race, 0, false);
            }
            // A lap counts only when the line is entered after all gates.
            boolean now = line != null && throughOrUnder(line, racer);
            boolean before = run.atLine;
            run.atLine = now;
            if (!now || run.reached < gates || before) continue;

            // Resetting reached makes the racer owe the first gate again for the next lap.
            run.laps++;
            run.reached = 0;

            // Runs before the finish check; reloadForLead itself does nothing once the racer has
            // reached the lap count.
            reloadForLead(level, horn, race, racer, run);

            if (run.laps >= race.config.lapsRequired()) {
                race.finished.add(id);
                // The finished set is ordered, so its size is this racer's place; place points use
                // it and the field size.
                int place = race.finished.size();
                int earned = race.config.positionPoints()
                        ? race.config.pointsForPlace(place, race.racers.size())
                        : 0;
                if (earned != 0) {
                    race.points.merge(id, Points.of(earned), Integer::sum);
                    pushHud(level, horn, race, 0, false);
                }
                tell(level, horn, race, Component.translatable(
                        "message.berksheepmod.race.crossed", racer.getDisplayName(), place, earned));
                RaceSounds.crossed(level, horn, race.racers, racer);
            } else {
                tell(level, horn, race, Component.translatable(
                        "message.berksheepmod.race.lap",
                        racer.getDisplayName(), run.laps, race.config.lapsRequired()));
            }
        }
    }

    /** Pays for a gate passed, if the rules ask for it. */
    private static void payGate(ServerLevel level, BlockPos horn, Running race, UUID id, Entity racer,
            Progress run) {
        if (!race.config.gatesPay()) return;

        // One key per gate per lap.
        long gate = (long) run.laps << 20 | run.reached;
        int place = race.gateOrder.merge(gate, 1, Integer::sum);

        TeamPattern team = race.teams.get(id);
        // Only a teamed racer can be first, and only the first of their team through this gate on
        // this lap; solos always count as not first.
        boolean first = team != null && !team.isEmpty()
                && race.gateTeams.add(gate + "/" + team.key());

        int points = race.config.pointsForGate(place, first);
        if (points == 0) return;

        race.points.merge(id, Points.of(points), Integer::sum);
        pushHud(level, horn, race, 0, false);
    }

    /** Lays fresh sheep when a racer first starts a new lap ahead of the field. */
    private static void reloadForLead(ServerLevel level, BlockPos horn, Running race, Entity racer, Progress run) {
        if (run.laps <= race.leadLaps) return;
        if (run.laps >= race.config.lapsRequired()) return;

        boolean black = race.config.blackSheepFinalLap()
                && run.laps == race.config.lapsRequired() - 1;
        // Returns before leadLaps is updated, so a lap that triggers nothing does not use up the
        // reload.
        if (!race.config.reloadOnLap() && !black) return;

        race.leadLaps = run.laps;
        race.sheep.addAll(RaceSheep.reload(
                level, SignalChannel.under(level, horn), race.config, racer.blockPosition(), black));

        tell(level, horn, race, Component.translatable("message.berksheepmod.race.reloaded", run.laps));
    }

    /**
     * DEATHRUN ends when every racer is out, DISTANCE only on time, CAPTURE when any side reaches
     * the capture target, RELAY when every baton side has a finisher, and other modes when every
     * racer has finished.
     */
    private static boolean over(Running race) {
        return switch (race.config.mode()) {
            case DEATHRUN -> race.racers.stream().allMatch(id -> race.progressOf(id).out());
            case DISTANCE -> false;
            case CAPTURE -> race.captures.values().stream()
                    .anyMatch(taken -> taken >= race.config.capturesToWin());
            case RELAY -> relayOver(race);
            default -> race.finished.size() >= race.racers.size();
        };
    }

    /** A relay is over when every baton's side has a finisher. */
    private static boolean relayOver(Running race) {
        if (race.batons.isEmpty()) return false;

        for (String key : race.batons.keySet()) {
            boolean crossed = false;
            for (UUID id : race.finished) {
                if (key.equals(batonKey(race, id))) {
                    crossed = true;
                    break;
                }
            }
            if (!crossed) return false;
        }
        return true;
    }

    /** Marks a racer out of every deathrun they are in. */
    public static void noteOut(ServerLevel level, UUID id) {
        Races races = get(level);
        boolean changed = false;

        for (Running race : races.races.values()) {
            if (!race.racers.contains(id)) continue;
            if (race.config.mode() != RaceMode.DEATHRUN) continue;

            changed |= !race.progressOf(id).out;
            race.progressOf(id).out = true;
        }
        if (changed) races.setDirty();
    }

    /** Awards place points by distance covered, for modes that measure progress. */
    private static void awardProgress(Running race) {
        if (!race.config.mode().measuresProgress()) return;

        int worth = Math.max(1, race.gates.size());
        List<UUID> order = new ArrayList<>(race.racers);
        order.sort(Comparator.comparingInt((UUID id) -> race.progressOf(id).distance(worth)).reversed());

        int place = 0;
        for (UUID id : order) {
            place++;
            int prize = race.config.positionPoints() ? race.config.pointsForPlace(place, race.racers.size()) : 0;
            if (prize != 0) race.points.merge(id, Points.of(prize), Integer::sum);
        }
    }

    // --- Sheep and nets ------------------------------------------------------

    /** Pays the thrower of each sheep newly lying in a net. */
    private static void scoreNets(ServerLevel level, BlockPos horn, Running race, SignalChannel channel) {
        for (Entity sheep : RaceSheep.inNets(level, channel)) {
            UUID id = sheep.getUUID();
            if (race.scored.contains(id) || CarryHandler.isHeld(sheep)) continue;

            UUID thrower = race.throwers.get(id);
            if (thrower == null || !race.racers.contains(thrower)) continue;

            race.scored.add(id);
            int tenths = race.values.tenthsOf(sheep);
            if (tenths == 0) continue;

            race.points.merge(thrower, tenths, Integer::sum);
            // One criterion per painted wool area, named by that area's colour.
            if (sheep instanceof BerkianSheep painted
                    && level.getPlayerByUUID(thrower) instanceof ServerPlayer netter) {
                for (WoolArea area : WoolArea.PATCHES) {
                    DyeColor plate = painted.colourOf(area);
                    if (plate != null) {
                        ModAdvancements.awardCriterion(netter, "rainbow_roundup", plate.getName());
                    }
                }
            }
            // The passer is whoever handed the sheep on; the advancement goes to them only when
            // they are a different player from the thrower.
            UUID passer = CarryHandler.passedBy(id);
            if (passer != null && !passer.equals(thrower)
                    && level.getPlayerByUUID(passer) instanceof ServerPlayer relay) {
                ModAdvancements.award(relay, "relay_legend");
            }
            pushHud(level, horn, race, 0, false);
            RaceSounds.netted(level, sheep);
            // Only sheep that paid points reach here, so a netted sheep worth zero is never noted
            // as a MrsMildew.
            if (sheep instanceof BerkianSheep berkian && MrsMildew.hidesIn(berkian)) {
                race.mildews.add(id);
            }
        }
    }

    /** Scores a target hit for the racer, or for the thrower of the sheep that hit it. */
    public static void targetHit(ServerLevel level, BlockPos pos, Entity by, DragonTargetBlockEntity target) {
        Races races = get(level);
        BlockPos owner = hornOn(level, pos);
        for (Map.Entry<BlockPos, Running> entry : races.races.entrySet()) {
            if (owner != null && !entry.getKey().equals(owner)) continue;

            Running race = entry.getValue();
            UUID scorer = race.racers.contains(by.getUUID()) ? by.getUUID() : race.throwers.get(by.getUUID());
            if (scorer == null || !race.racers.contains(scorer)) continue;

            if (!race.targets.add(pos.immutable())) return;
            races.setDirty();

            int tenths = race.config.targetSheepScore()
                    ? target.tenths(race.values)
                    : Points.of(race.config.targetPoints());
            if (tenths != 0) race.points.merge(scorer, tenths, Integer::sum);

            pushHud(level, entry.getKey(), race, 0, false);
            RaceSounds.targetTaken(level, pos);
            return;
        }
    }

    /** Lets every netted Mrs Mildew emerge, at the finish or the busiest stand. */
    private static void awaken(ServerLevel level, BlockPos horn, Running race) {
        if (race.mildews.isEmpty()) return;

        RaceZones.Region finish = RaceZones.get(level).zoneOf(level, horn, ZoneSlot.FINISH);
        RaceZones.Region crowd = busiestStand(level, horn);
        RaceZones.Region where = finish == null ? crowd
                : crowd == null ? finish
                : level.getRandom().nextBoolean() ? finish : crowd;

        for (UUID id : race.mildews) {
            BerkianSheep sheep = level.getEntity(id) instanceof BerkianSheep berkian && berkian.isAlive()
                    ? berkian : null;
            Vec3 at = where != null ? RaceSheep.pointIn(level, where) : sheep != null ? sheep.position() : null;
            if (at == null) continue;

            Component name = sheep != null ? sheep.getDisplayName()
                    : Component.translatable("entity.berksheepmod.berkian_sheep");
            MrsMildew boss = MrsMildew.emerge(level, sheep, at);
            if (boss == null) continue;

            boss.rememberRace(race.throwers.get(id), race.racers);
            for (UUID racer : race.racers) {
                if (level.getPlayerByUUID(racer) instanceof ServerPlayer there) {
                    ModAdvancements.award(there, "she_was_never_a_sheep");
                }
            }
            UUID thrower = race.throwers.get(id);
            if (thrower != null && level.getPlayerByUUID(thrower) instanceof ServerPlayer netter) {
                ModAdvancements.award(netter, "you_netted_her");
            }
            race.sheep.remove(id);
            tell(level, horn, race, Component.translatable("message.berksheepmod.race.mildew", name));
        }
        race.mildews.clear();
    }

    /** The watch zone on this horn's channel with the most players in it. */
    @Nullable
    private static RaceZones.Region busiestStand(ServerLevel level, BlockPos horn) {
        SignalChannel channel = SignalChannel.under(level, horn);
        RaceZones zones = RaceZones.get(level);
        RaceZones.Region best = null;
        int most = -1;
        for (BlockPos stand : zones.sourcesOf(ZoneSlot.WATCH)) {
            if (!channel.equals(RaceZones.channelOf(level, stand))) continue;

            RaceZones.Region box = zones.zoneOf(level, stand, ZoneSlot.WATCH);
            if (box == null) continue;

            int count = 0;
            for (ServerPlayer player : level.players()) {
                if (box.isInside(player.blockPosition())) count++;
            }
            if (count > most) {
                most = count;
                best = box;
            }
        }
        return best;
    }

    /**
     * After a race, puts mounts into the racer stables and brings racers and
     * watchers to the trophy zones.
     */
    private static void bringIn(ServerLevel level, BlockPos horn, Running race, End reason) {
        if (reason == End.ABANDONED) return;

        SignalChannel channel = SignalChannel.under(level, horn);
        List<RaceZones.Region> stands = RaceSheep.zonesOn(level, channel, ModBlocks.TROPHY.get());

        List<RaceSheep.Post> stables = RaceSheep.postsOf(level, channel, ModBlocks.RACER_STABLE.get());
        if (stands.isEmpty() && stables.isEmpty()) return;

        if (!stables.isEmpty()) stableMounts(level, race, stables);
        if (stands.isEmpty()) return;

        Set<UUID> watchers = new LinkedHashSet<>(race.racers);
        watchers.addAll(RaceRoster.get(level).at(horn, Participation.WATCHING));

        for (UUID id : watchers) {
            if (!(level.getEntity(id) instanceof ServerPlayer player)) continue;

            Entity vehicle = player.getRootVehicle();
            if (vehicle != player) {  // riding - try to move the whole stack
                Vec3 at = spotIn(level, vehicle, stands);
                if (at != null) {
                    SafeSpots.place(vehicle, at);
                    tellBroughtIn(player);
                    continue;
                }
                player.stopRiding();
            }
            Vec3 at = spotIn(level, player, stands);
            if (at == null) continue;

            player.teleportTo(level, at.x, at.y, at.z, player.getYRot(), player.getXRot());
            // Cleared so a fall built up before the move does not hurt on landing.
            player.fallDistance = 0;
            tellBroughtIn(player);
        }
    }

    private static void tellBroughtIn(ServerPlayer player) {
        player.displayClientMessage(Component.translatable("message.berksheepmod.race.brought_in"), true);
    }

    /** A safe spot in one of the zones, tried in random order; null if none has one. */
    @Nullable
    private static Vec3 spotIn(ServerLevel level, Entity entity, List<RaceZones.Region> zones) {
        List<RaceZones.Region> tried = new ArrayList<>(zones);
        Collections.shuffle(tried, new Random(level.getRandom().nextLong()));

        for (RaceZones.Region zone : tried) {
            Vec3 at = SafeSpots.find(level, entity, zone, false);
            if (at != null) return at;
        }
        return null;
    }

    /**
     * Puts racers' mounts into the numbered stalls in number order, one each,
     * then the rest into the unnumbered ones.
     */
    private static void stableMounts(ServerLevel level, Running race, List<RaceSheep.Post> stables) {
        List<Entity> mounts = new ArrayList<>();
        for (UUID id : race.racers) {
            if (level.getEntity(id) instanceof ServerPlayer racer && racer.getVehicle() != null) {
                mounts.add(racer.getVehicle());
            }
        }
        if (mounts.isEmpty()) return;

        List<RaceSheep.Post> assigned = new ArrayList<>();
        List<RaceZones.Region> unassigned = new ArrayList<>();
        for (RaceSheep.Post post : stables) {
            int number = level.getBlockEntity(post.source()) instanceof RacerStableBlockEntity stable
                    ? stable.number() : 0;
            if (number == 0) {
                unassigned.add(post.zone());
            } else {
                assigned.add(post);
            }
        }
        assigned.sort(Comparator.<RaceSheep.Post>comparingInt(post -> {
            BlockEntity be = level.getBlockEntity(post.source());
            return be instanceof RacerStableBlockEntity stable ? stable.number() : 0;
        }).thenComparingLong(post -> post.source().asLong()));

        for (RaceSheep.Post post : assigned) {
            Iterator<Entity> rider = mounts.iterator();
            while (rider.hasNext()) {
                Entity mount = rider.next();
                Vec3 at = SafeSpots.find(level, mount, post.zone(), true);
                if (at != null) {
                    stable(mount, at);
                    rider.remove();
                    break;
                }
            }
        }
        for (Entity mount : mounts) {
            Vec3 at = spotIn(level, mount, unassigned);
            if (at != null) stable(mount, at);
        }
    }

    /**
     * Ejects riders first so the mount is placed alone.
     */
    private static void stable(Entity mount, Vec3 at) {
        mount.ejectPassengers();
        SafeSpots.place(mount, at);
    }

    /**
     * over is set first so gate queries stop. awaken runs before sheep go home, awardProgress
     * before settle, and settle before the result card so both read the final ranking. The race
     * stays in the map until tick removes it.
     */
    private static void finish(ServerLevel level, BlockPos horn, Running race, End reason) {
        race.over = true;

        awaken(level, horn, race);
        if (race.config.sheepReturn()) {
            RaceSheep.returnHome(level, SignalChannel.under(level, horn), race.sheep);
        }
        RaceSheep.restoreAims(level, SignalChannel.under(level, horn));
        keepRecording(level, horn, race, reason);
        awardProgress(race);
        settle(level, horn, race, reason);
        RaceSounds.over(level, horn);
        tell(level, horn, race, Component.translatable(
                "message.berksheepmod.race.over", reason.display(), race.finished.size(), race.racers.size()));
        callCaptures(level, horn, race);
        card(level, horn, race, reason);
        RaceNetwork.sendHud(level, RaceHud.State.IDLE);
        lowerFlags(level, race);
        race.racers.forEach(id -> livery(level, id, TeamPattern.NONE));
        RaceNetwork.sendGhosts(level, horn, Ghosts.Take.NONE);
        bringIn(level, horn, race, reason);
    }

    /** Paints a racer, and the creature it rides, in its team's livery; no team strips it. */
    private static void livery(ServerLevel level, UUID id, TeamPattern team) {
        for (Entity entity = level.getEntity(id); entity != null; entity = entity.getVehicle()) {
            if (team.isEmpty()) TeamPaint.strip(entity);
            else TeamPaint.apply(entity, team);
        }
    }

    /** Disarms the horn's recorder and stores the take, unless the race was abandoned. */
    private static void keepRecording(ServerLevel level, BlockPos horn, Running race, End reason) {
        Ghosts ghosts = Ghosts.get(level);
        ghosts.setArmed(horn, false);
        if (race.recorder == null || reason == End.ABANDONED) return;

        Ghosts.Take take = race.recorder.finish(level.getGameTime());
        if (!take.exists()) return;

        ghosts.store(horn, take);
        tell(level, horn, race, Component.translatable(
                "message.berksheepmod.race.recorded", take.ghosts().size(), take.seconds()));
    }

    // --- Prizes --------------------------------------------------------------

    /** Awards prizes, advancements, the victory line and bracket progress. */
    private static void settle(ServerLevel level, BlockPos horn, Running race, End reason) {
        if (reason == End.ABANDONED) return;

        List<Standing> table = race.ranking(level);
        Standing top = table.isEmpty() ? null : table.get(0);

        TeamPattern won = top != null && !top.isSolo() ? top.team() : TeamPattern.NONE;

        Set<UUID> winners = new LinkedHashSet<>();
        if (top != null && top.isSolo()) {
            UUID claimant = race.claimantOf(level, top.solo());
            if (claimant != null) winners.add(claimant);
        } else {
            race.teams.forEach((id, team) -> {
                if (!won.isEmpty() && won.equals(team)) winners.add(id);
            });
        }

        PrizeClaims.award(level, horn, won, winners);

        // Won by a single point.
        if (table.size() >= 2 && table.get(0).points() - table.get(1).points() == Points.of(1)) {
            for (UUID id : winners) {
                if (level.getPlayerByUUID(id) instanceof ServerPlayer winner) {
                    ModAdvancements.award(winner, "photo_finish");
                }
            }
        }

        String victory = won.isEmpty() ? null : race.victories.get(won.key());
        if (victory != null && !victory.isBlank()) {
            announce(level, horn, race.racers,
                    Component.translatable("message.berksheepmod.race.victory",
                            won.display(), Component.literal(victory)));
        }

        // Teams go to the bracket in ranking order, best first.
        List<TeamPattern> teams = new ArrayList<>();
        table.forEach(row -> {
            if (!row.isSolo()) teams.add(row.team());
        });

        List<Brackets.Advance> through = Brackets.advance(level, horn, teams, race.teams);
        if (through.isEmpty()) return;

        for (Brackets.Advance advance : through) {
            // Sections are already counted from one, as approve and draw give them.
            tell(level, horn, race, Component.translatable(
                    "message.berksheepmod.bracket.through", advance.team().display(), advance.section()));
        }

        // The final section's winner takes the bracket board's prize.
        Brackets brackets = Brackets.get(level);
        BlockPos board = brackets.boardOf(horn);
        if (board == null) return;

        Brackets.Bracket bracket = brackets.at(board);
        Brackets.Entry entry = bracket.entryFor(horn);
        if (entry != null && entry.section() >= bracket.sections()) {
            PrizeClaims.award(level, board, through.get(0).team(), through.get(0).members());
        }
    }

    /** Sends the result card to the racers and to players within earshot of the horn. */
    private static void card(ServerLevel level, BlockPos horn, Running race, End reason) {
        List<RaceHud.Score> standings = new ArrayList<>();
        List<Standing> table = race.ranking(level);
        int shown = Math.min(table.size(), race.config.placesShown());
        for (int i = 0; i < shown; i++) standings.add(table.get(i).score());

        for (ServerPlayer player : level.players()) {
            boolean involved = race.racers.contains(player.getUUID());
            if (!involved && player.blockPosition().distSqr(horn) > EARSHOT_SQ) continue;

            TeamPattern team = involved ? race.teams.get(player.getUUID()) : TeamPattern.NONE;

            List<RaceHud.Mate> mates = new ArrayList<>();
            if (team != null && !team.isEmpty()) {
                for (UUID id : race.racers) {
                    if (!team.equals(race.teams.get(id))) continue;
                    Entity racer = level.getEntity(id);
                    if (racer == null) continue;
                    mates.add(new RaceHud.Mate(racer.getDisplayName().copy(), race.points.getOrDefault(id, 0)));
                }

                int kept = race.keptBy(team);
                if (kept != 0) {
                    mates.add(new RaceHud.Mate(Component.translatable("gui.berksheepmod.hud.dropped"), kept));
                }
            }

            RaceNetwork.sendResult(player, new RaceHud.Result(reason.display(), standings,
                    team == null ? TeamPattern.NONE : team, mates));
        }
    }

    /**
     * Removes the race at once; unlike finish it awards nothing, returns no sheep, lowers no flags
     * and strips no livery, clearing only the HUD, ghosts and sky.
     */
    public static void stop(Level level, BlockPos horn) {
        if (!(level instanceof ServerLevel server)) return;

        Races races = get(server);
        Running stopped = races.races.remove(horn.immutable());
        if (stopped == null) return;

        stopped.over = true;
        races.setDirty();
        RaceNetwork.sendHud(server, RaceHud.State.IDLE);
        RaceNetwork.sendGhosts(server, horn, Ghosts.Take.NONE);
        pushSky(server.getServer());
    }

    // --- Batons --------------------------------------------------------------

    /** The side a racer carries a baton or flag for - their team, or themselves. */
    private static String batonKey(Running race, UUID racer) {
        TeamPattern team = race.teams.get(racer);
        return team != null && !team.isEmpty() ? team.key() : "solo/" + racer;
    }

    private static boolean holdsBaton(ServerLevel level, Running race, UUID racer) {
        UUID held = race.batons.get(batonKey(race, racer));
        return held != null && held.equals(carrying(level, racer));
    }

    /** What this racer is carrying, by hand or through the mount they ride. */
    @Nullable
    private static UUID carrying(ServerLevel level, UUID racer) {
        Entity entity = level.getEntity(racer);
        if (!(entity instanceof LivingEntity living)) return null;

        UUID held = CarryHandler.carriedBy(living);
        if (held != null) return held;

        return living.getVehicle() instanceof LivingEntity ridden ? CarryHandler.carriedBy(ridden) : null;
    }

    /** Hands a baton sheep to the first runner of each side. */
    private static void issueBatons(ServerLevel level, BlockPos horn, Running race, SignalChannel channel) {
        List<Entity> pool = RaceSheep.batonPool(level, channel);
        int next = 0;

        for (UUID id : race.racers) {
            String key = batonKey(race, id);
            if (race.batons.containsKey(key)) continue;

            if (!(level.getEntity(id) instanceof Player runner)) continue;
            if (CarryHandler.isCarrying(runner)) continue;

            if (next >= pool.size()) {
                announce(level, horn, race.racers, Component.translatable("message.berksheepmod.race.no_baton"));
                return;
            }

            Entity baton = pool.get(next++);
            baton.teleportTo(runner.getX(), runner.getY() + 0.5, runner.getZ());
            if (!CarryHandler.giveCarried(runner, baton)) continue;

            race.batons.put(key, baton.getUUID());
            race.carriers.put(key, id);
            race.sheep.add(baton.getUUID());
            RaceSounds.baton(level, runner);
        }
    }

    // --- Flags ---------------------------------------------------------------

    /** Captures by one player after which the capture advancement is awarded. */
    private static final int PLAYER_CAPTURES_TO_CAP = 3;

    /** Captures per player per race. Not saved; weak, so a finished race drops its record. */
    private static final Map<Running, Map<UUID, Integer>> PLAYER_CAPTURES = new WeakHashMap<>();

    /**
     * Sets up each playing team's base and flag sheep from the registered
     * buckets, and wildcard bases from the unregistered ones if allowed.
     */
    private static void raiseFlags(ServerLevel level, BlockPos horn, Running race, SignalChannel channel) {
        race.goals.addAll(RaceSheep.postsOf(level, channel, ModBlocks.SHEEP_NET.get()).stream()
                .map(RaceSheep.Post::zone).toList());

        List<Entity> pool = RaceSheep.batonPool(level, channel).stream()
                .filter(candidate -> candidate instanceof BerkianSheep).toList();
        List<BlockPos> unregistered = new ArrayList<>();
        int next = 0;

        for (BlockPos source : RaceSheep.bucketsOn(level, channel)) {
            if (!(level.getBlockEntity(source) instanceof SheepBucketBlockEntity bucket)) continue;

            if (!bucket.registered()) {
                unregistered.add(source);
                continue;
            }

            String key = bucket.team().key();
            if (race.bases.containsKey(key)) continue;
            if (!sideIsPlaying(race, bucket.team())) continue;

            race.bases.put(key, source.immutable());
            race.captures.put(key, 0);

            Entity flag = bucket.loadedSheep();
            if (flag == null && next < pool.size()) {
                flag = pool.get(next++);
                bucket.load(flag);
            }
            if (!(flag instanceof BerkianSheep)) continue;

            // Dyed in the team's colour for the race; the own colour is kept to restore.
            if (flag instanceof BerkianSheep wool) {
                race.flagWool.put(flag.getUUID(), wool.getColor());
                wool.setColor(bucket.team().colours().get(0));
            }

            if (flag instanceof Mob mob) {
                mob.setPersistenceRequired();
            }

            race.flags.put(key, flag.getUUID());
            race.banners.put(key, bucket.design());
            race.sheep.add(flag.getUUID());
        }

        // With solo flags on, each teamless racer gets a capture count and may get a wildcard
        // base; the pool index is threaded through so no sheep is handed out twice.
        if (race.config.soloFlags()) {
            for (UUID id : race.racers) {
                TeamPattern side = race.teams.get(id);
                if (side == null || side.isEmpty()) {
                    String key = batonKey(race, id);
                    race.captures.putIfAbsent(key, 0);
                    next = giveWildcardBase(level, race, key, unregistered, pool, next);
                }
            }
        }

        tell(level, horn, race, Component.translatable(
                "message.berksheepmod.race.flags_up", race.flags.size(), race.goals.size()));
    }

    /** Gives a solo racer the next unregistered bucket as a base, with a flag sheep. */
    private static int giveWildcardBase(ServerLevel level, Running race, String key, List<BlockPos> unregistered,
            List<Entity> pool, int next) {
        if (!race.config.soloBases() || unregistered.isEmpty()) return next;

        if (!(level.getBlockEntity(unregistered.get(0)) instanceof SheepBucketBlockEntity bucket)) {
            unregistered.remove(0);
            return next;
        }

        BlockPos source = unregistered.remove(0);
        race.bases.put(key, source.immutable());

        Entity flag = bucket.loadedSheep();
        if (flag == null && next < pool.size()) {
            flag = pool.get(next++);
            bucket.load(flag);
        }
        if (!(flag instanceof BerkianSheep)) return next;

        if (flag instanceof Mob mob) {
            mob.setPersistenceRequired();
        }

        if (flag instanceof BerkianSheep wool) race.flagWool.put(flag.getUUID(), wool.getColor());

        race.flags.put(key, flag.getUUID());

        // A plain banner in the sheep's own colour.
        race.banners.put(key, new BannerDesign(
                flag instanceof BerkianSheep wool ? wool.getColor() : DyeColor.WHITE,
                List.of()));

        race.sheep.add(flag.getUUID());
        return next;
    }

    private static boolean sideIsPlaying(Running race, TeamPattern side) {
        return race.teams.values().stream().anyMatch(side::equals);
    }

    /** Scores carried flags, and sends dropped ones home after the return delay. */
    private static void captures(ServerLevel level, BlockPos horn, Running race, SignalChannel channel) {
        if (!race.config.mode().capturesFlags() || race.flags.isEmpty()) return;
        long now = level.getGameTime();

        for (Map.Entry<String, UUID> entry : List.copyOf(race.flags.entrySet())) {
            String owner = entry.getKey();
            UUID flag = entry.getValue();

            UUID carrier = carrierOf(level, race, flag);
            if (carrier == null) {
                if (race.config.batonReturn() <= 0) continue;

                Entity dropped = level.getEntity(flag);
                if (dropped == null || homeAlready(level, race, owner, flag)) {
                    race.loose.remove("flag/" + owner);
                    continue;
                }

                long lost = race.loose.computeIfAbsent("flag/" + owner, ignored -> now);
                if (now - lost < race.config.batonReturn() * 20L) continue;

                race.loose.remove("flag/" + owner);
                sendFlagHome(level, horn, race, owner, flag);
                continue;
            }

            // Carrying clears the loose timer; scoreCapture then scores only if the carrier stands
            // in a goal.
            race.loose.remove("flag/" + owner);
            scoreCapture(level, horn, race, owner, flag, carrier);
        }
    }

    /** Whether this flag is sitting in its own base bucket. */
    private static boolean homeAlready(ServerLevel level, Running race, String owner, UUID flag) {
        BlockPos base = race.bases.get(owner);
        return base != null && level.getBlockEntity(base) instanceof SheepBucketBlockEntity bucket
                && flag.equals(bucket.loadedSheepUuid());
    }

    /** Puts a flag back in its base bucket, sealed for the immunity time. */
    private static void sendFlagHome(ServerLevel level, BlockPos horn, Running race, String owner, UUID flag) {
        BlockPos base = race.bases.get(owner);
        Entity entity = level.getEntity(flag);
        if (base == null || entity == null
                || !(level.getBlockEntity(base) instanceof SheepBucketBlockEntity bucket)) return;

        SheepHolderBlockEntity.releaseClaim(entity);
        bucket.load(entity);
        bucket.sealFor(race.config.flagImmunity() * 20L);

        tell(level, horn, race, Component.translatable("message.berksheepmod.race.flag_home", flagName(owner)));
    }

    /** Sends home any other side's flag a racer was carrying, if the rules ask for it. */
    public static void flagDropped(ServerLevel level, UUID racer) {
        for (Map.Entry<BlockPos, Running> entry : get(level).races.entrySet()) {
            Running race = entry.getValue();
            if (!race.config.mode().capturesFlags() || !race.config.flagHomeOnDeath()) continue;

            UUID held = carrying(level, racer);
            if (held == null) continue;

            for (Map.Entry<String, UUID> flag : List.copyOf(race.flags.entrySet())) {
                if (!held.equals(flag.getValue())) continue;
                TeamPattern side = race.teams.get(racer);
                if (side != null && side.key().equals(flag.getKey())) continue;
                sendFlagHome(level, entry.getKey(), race, flag.getKey(), flag.getValue());
            }
        }
    }

    /** A flag sheep - which race, and whose. */
    public record Flag(BlockPos horn, Running race, String owner) {
    }

    /**
     * Returns the first race and side found holding this sheep as a flag, or null.
     */
    @Nullable
    public static Flag flagOf(ServerLevel level, UUID entity) {
        for (Map.Entry<BlockPos, Running> entry : get(level).races.entrySet()) {
            Running race = entry.getValue();
            if (race.flags.isEmpty()) continue;

            for (Map.Entry<String, UUID> flag : race.flags.entrySet()) {
                if (flag.getValue().equals(entity)) {
                    return new Flag(entry.getKey(), race, flag.getKey());
                }
            }
        }
        return null;
    }

    /** Restores flag sheep colours, unseals the bases and clears the flags. */
    private static void lowerFlags(ServerLevel level, Running race) {
        if (race.flags.isEmpty() && race.flagWool.isEmpty()) return;

        race.flagWool.forEach((id, colour) -> {
            Entity entity = level.getEntity(id);
            if (entity instanceof BerkianSheep wool) wool.setColor(colour);
        });

        for (BlockPos source : race.bases.values()) {
            if (!(level.getBlockEntity(source) instanceof SheepBucketBlockEntity bucket)) continue;
            bucket.unseal();
        }

        race.flags.clear();
        race.banners.clear();
        race.flagWool.clear();
        RaceNetwork.sendFlags(level);
    }

    /** Every flag sheep on this level with its banner design. */
    public static Map<UUID, BannerDesign> flagsIn(ServerLevel level) {
        Map<UUID, BannerDesign> out = new LinkedHashMap<>();
        for (Running race : get(level).races.values()) {
            race.flags.forEach((side, sheep) -> {
                BannerDesign design = race.banners.get(side);
                if (design != null) out.put(sheep, design);
            });
        }
        return out;
    }

    /** Caps damage to a flag sheep so it keeps at least one health. */
    public static float capFlagDamage(ServerLevel level, LivingEntity sheep, float amount) {
        if (flagOf(level, sheep.getUUID()) == null) return amount;
        return Math.max(0.0F, Math.min(amount, sheep.getHealth() - 1.0F));
    }

    /**
     * A flag sheep never dies: it is healed to half health, put out and sent
     * home instead.
     */
    public static boolean refuseFlagDeath(ServerLevel level, LivingEntity sheep) {
        Flag flag = flagOf(level, sheep.getUUID());
        if (flag == null) return false;

        sheep.setHealth(Math.max(1.0F, sheep.getMaxHealth() * 0.5F));
        sheep.clearFire();
        sendFlagHome(level, flag.horn(), flag.race(), flag.owner(), sheep.getUUID());
        return true;
    }

    /** Announces the capture winner, or a draw, or that nobody captured. */
    private static void callCaptures(ServerLevel level, BlockPos horn, Running race) {
        if (!race.config.mode().capturesFlags() || race.captures.isEmpty()) return;

        List<Map.Entry<String, Integer>> order = new ArrayList<>(race.captures.entrySet());
        order.sort(Map.Entry.<String, Integer>comparingByValue().reversed());

        Map.Entry<String, Integer> champion = order.get(0);
        if (champion.getValue() <= 0) {
            tell(level, horn, race, Component.translatable("message.berksheepmod.race.no_captures"));
            return;
        }

        boolean tied = order.size() > 1 && order.get(1).getValue().equals(champion.getValue());

        tell(level, horn, race,
                tied
                        ? Component.translatable("message.berksheepmod.race.captures_drawn", champion.getValue())
                        : Component.translatable("message.berksheepmod.race.captures_won",
                                sideName(level, champion.getKey()), champion.getValue()));
    }

    /** A side's display name; a solo side uses its racer's name. */
    private static Component sideName(ServerLevel level, String key) {
        // A solo key whose suffix is not a UUID, or whose racer is unloaded, shows as the wildcard
        // label.
        if (key.startsWith("solo/")) {
            try {
                Entity racer = level.getEntity(UUID.fromString(key.substring("solo/".length())));
                if (racer != null) return racer.getDisplayName();
            } catch (IllegalArgumentException ignored) {
                // not a UUID
            }
            return Component.translatable("gui.berksheepmod.race.wildcard");
        }
        return flagName(key);
    }

    @Nullable
    private static UUID carrierOf(ServerLevel level, Running race, UUID flag) {
        for (UUID id : race.racers) {
            if (flag.equals(carrying(level, id))) return id;
        }
        return null;
    }

    /** Scores a capture when a racer carries another side's flag into a goal. */
    private static void scoreCapture(ServerLevel level, BlockPos horn, Running race, String owner, UUID flag,
            UUID carrier) {
        // Carrying your own side's flag is not a capture.
        String side = batonKey(race, carrier);
        if (side.equals(owner)) return;
        TeamPattern mine = race.teams.get(carrier);
        if ((mine == null || mine.isEmpty()) && !race.config.soloFlags()) return;

        Entity racer = level.getEntity(carrier);
        if (racer == null) return;

        if (!inAnyGoal(race, racer)) return;

        // The side's count is raised before bountyOn runs, so the bonus uses the new standings.
        int capturesScored = race.captures.merge(side, 1, Integer::sum);

        int carriedAll = PLAYER_CAPTURES.computeIfAbsent(race, ignored -> new HashMap<>())
                .merge(carrier, 1, Integer::sum);
        if (carriedAll >= PLAYER_CAPTURES_TO_CAP && racer instanceof ServerPlayer runner) {
            ModAdvancements.award(runner, "capture_the_fleece");
        }

        // With red and blue on 2 each and red taking blue's flag, red goes to 3 and blue is
        // second, so the runner-up bonus applies.
        int bonus = bountyOn(race, owner);
        race.points.merge(carrier, Points.of(race.config.pointsPerSheep() + bonus), Integer::sum);

        if (racer instanceof Player runner) {
            CarryHandler.takeCarried(runner);
        }
        sendFlagHome(level, horn, race, owner, flag);
        Entity flagSheep = level.getEntity(flag);
        RaceSounds.netted(level, flagSheep == null ? racer : flagSheep);
        pushHud(level, horn, race, 0, false);

        tell(level, horn, race, bonus > 0
                ? Component.translatable("message.berksheepmod.race.captured_bounty",
                        racer.getDisplayName(), flagName(owner), capturesScored, bonus)
                : Component.translatable("message.berksheepmod.race.captured",
                        racer.getDisplayName(), flagName(owner), capturesScored));
    }

    private static boolean inAnyGoal(Running race, Entity racer) {
        for (RaceZones.Region goal : race.goals) {
            if (goal.isInside(racer.blockPosition())) return true;
        }
        return false;
    }

    /** Bonus for taking the leading or second side's flag. */
    private static int bountyOn(Running race, String owner) {
        List<Map.Entry<String, Integer>> order = new ArrayList<>(race.captures.entrySet());
        order.sort(Map.Entry.<String, Integer>comparingByValue().reversed());

        if (!order.isEmpty() && order.get(0).getKey().equals(owner)) {
            return race.config.leadFlagBonus();
        }
        if (order.size() > 1 && order.get(1).getKey().equals(owner)) {
            return race.config.runnerUpFlagBonus();
        }
        return 0;
    }

    /**
     * A key that does not parse as a team is shown as the raw key.
     */
    private static Component flagName(String owner) {
        TeamPattern team = TeamPattern.parse(owner);
        return team == null ? Component.literal(owner) : team.display();
    }

    // --- Relay ---------------------------------------------------------------

    /** Notes baton changeovers, and returns batons left loose past the return delay. */
    private static void relay(ServerLevel level, BlockPos horn, Running race, SignalChannel channel) {
        if (!race.config.mode().batonScores() || race.batons.isEmpty()) return;
        long now = level.getGameTime();

        for (Map.Entry<String, UUID> entry : race.batons.entrySet()) {
            String key = entry.getKey();

            UUID holder = null;
            for (UUID id : race.racers) {
                if (key.equals(batonKey(race, id)) && entry.getValue().equals(carrying(level, id))) {
                    holder = id;
                    break;
                }
            }

            if (holder != null) {
                race.loose.remove(key);
                UUID last = race.carriers.put(key, holder);

                if (last == null || last.equals(holder)) continue;

                int leg = race.legs.merge(key, 1, Integer::sum) + 1;
                Entity taker = level.getEntity(holder);
                if (taker == null) continue;

                RaceSounds.baton(level, taker);
                tell(level, horn, race, Component.translatable(
                        "message.berksheepmod.race.changeover", taker.getDisplayName(), leg));
                continue;
            }

            if (race.config.batonReturn() <= 0) continue;

            long dropped = race.loose.computeIfAbsent(key, ignored -> now);
            if (now - dropped < race.config.batonReturn() * 20L) continue;

            race.loose.remove(key);
            returnBaton(level, horn, race, channel, key, entry.getValue());
        }
    }

    /** Returns a loose baton to its last carrier, or to its pen if that carrier is gone. */
    private static void returnBaton(ServerLevel level, BlockPos horn, Running race, SignalChannel channel,
            String key, UUID sheep) {
        Entity baton = level.getEntity(sheep);
        if (baton == null || !baton.isAlive()) return;

        UUID carrier = race.carriers.get(key);
        Entity last = carrier == null ? null : level.getEntity(carrier);

        if (last != null) {
            baton.teleportTo(last.getX(), last.getY() + 0.5, last.getZ());
            if (last instanceof Player returner) {
                CarryHandler.giveCarried(returner, baton);
            }
            RaceSounds.baton(level, baton);
            tell(level, horn, race, Component.translatable(
                    "message.berksheepmod.race.baton_back", last.getDisplayName()));
            return;
        }

        if (RaceSheep.sendHome(level, channel, baton)) {
            tell(level, horn, race, Component.translatable("message.berksheepmod.race.baton_penned"));
        }
    }

    // --- Sky -----------------------------------------------------------------

    /** The first overriding weather among running races, or real weather. */
    public static RaceWeather skyWeather(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) {
            for (Running race : get(level).races.values()) {
                if (race.config.weather().overrides()) return race.config.weather();
            }
        }
        return RaceWeather.REAL;
    }

    public static RaceTime skyTime(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) {
            for (Running race : get(level).races.values()) {
                if (race.config.time().overrides()) return race.config.time();
            }
        }
        return RaceTime.REAL;
    }

    /**
     * Tolerates a null server so callers can pass getServer() directly.
     */
    public static void pushSky(@Nullable MinecraftServer server) {
        if (server == null) return;
        RaceNetwork.sendSky(server, skyWeather(server), skyTime(server));
    }

    // --- Throws --------------------------------------------------------------

    /** Records who threw a sheep, in the first race the thrower is in. */
    public static void noteThrow(ServerLevel level, UUID sheep, UUID thrower) {
        Races races = get(level);
        for (Running race : races.races.values()) {
            if (!race.racers.contains(thrower)) continue;

            race.throwers.put(sheep, thrower);
            races.setDirty();
            return;
        }
    }

    // --- Leaving -------------------------------------------------------------

    public static void withdraw(ServerLevel level, UUID id) {
        get(level).withdrawFrom(null, List.of(id));
        // Strips the team colours from the racer and their mounts after they are taken off every
        // race on this level.
        livery(level, id, TeamPattern.NONE);
    }

    /** Removes the racers from every race on this level except the one at {@code keep}. */
    private void withdrawFrom(@Nullable BlockPos keep, Collection<UUID> ids) {
        boolean dirty = false;
        for (Map.Entry<BlockPos, Running> entry : this.races.entrySet()) {
            if (entry.getKey().equals(keep)) continue;

            Running race = entry.getValue();
            for (UUID id : ids) {
                dirty |= race.bank(id);
                dirty |= race.racers.remove(id);
                dirty |= race.finished.remove(id);
                dirty |= race.teams.remove(id) != null;
                dirty |= race.points.remove(id) != null;
            }
        }
        if (dirty) this.setDirty();
    }

    /**
     * The racer keeps racing and keeps their point entry, but it no longer counts toward a team;
     * it shows as a solo row only if they started solo.
     */
    public static void leaveTeam(ServerLevel level, UUID id) {
        Races races = get(level);
        boolean dirty = false;
        for (Running race : races.races.values()) {
            dirty |= race.bank(id);
            dirty |= race.teams.remove(id) != null;
        }
        if (dirty) races.setDirty();
        livery(level, id, TeamPattern.NONE);
    }

    /** The rules a racer is running under, or null if they are not racing. */
    @Nullable
    public static RaceConfig configFor(ServerLevel level, UUID id) {
        for (Running race : get(level).races.values()) {
            if (race.racers.contains(id)) return race.config;
        }
        return null;
    }

    /**
     * The first race that has a team entry for the id.
     */
    public static TeamPattern teamOf(ServerLevel level, UUID id) {
        for (Running race : get(level).races.values()) {
            TeamPattern team = race.teams.get(id);
            if (team != null) return team;
        }
        return TeamPattern.NONE;
    }

    // --- Permissions ---------------------------------------------------------

    /** Only the racers of the race that owns a prop may handle it; anything else is free. */
    public static boolean mayHandle(ServerLevel level, UUID player, UUID animal) {
        for (Running race : get(level).races.values()) {
            if (!isProp(race, animal)) continue;
            return race.racers.contains(player);
        }
        return true;
    }

    private static boolean isProp(Running race, UUID animal) {
        return race.flags.containsValue(animal)
                || race.batons.containsValue(animal)
                || race.sheep.contains(animal);
    }

    /**
     * Whether a player may work a component: always when no race runs on it,
     * else only racers and those allowed to edit the horn's rules.
     */
    public static boolean mayWork(ServerLevel level, BlockPos component, UUID player) {
        BlockPos horn = hornOn(level, component);
        if (horn == null) return true;

        Running race = get(level).races.get(horn);
        if (race == null) return true;

        if (race.racers.contains(player)) return true;

        return level.isLoaded(horn)
                && level.getBlockEntity(horn) instanceof DragonHornBlockEntity panel
                && panel.mayEditRules(player);
    }

    public static boolean rosterLocked(ServerLevel level, BlockPos horn) {
        return get(level).races.containsKey(horn);
    }

    /**
     * Whether an attack should be blocked: teammates in a race without
     * friendly fire. Flag sheep are never shielded.
     */
    public static boolean shieldsFrom(ServerLevel level, UUID attacker, UUID victim) {
        for (Running race : get(level).races.values()) {
            if (race.config.friendlyFire()) continue;

            if (race.flags.containsValue(victim)) return false;

            TeamPattern mine = race.teams.get(attacker);
            TeamPattern theirs = race.teams.get(victim);
            if (mine == null || mine.isEmpty() || !mine.equals(theirs)) continue;

            return true;
        }
        return false;
    }

    // --- Messages ------------------------------------------------------------

    private static void tell(ServerLevel level, BlockPos horn, Running race, Component message) {
        announce(level, horn, race.racers, message);
    }

    public static void announce(ServerLevel level, BlockPos horn, Set<UUID> entrants, Component message) {
        announce(level, horn, entrants, message, false);
    }

    public static void announce(ServerLevel level, BlockPos horn, Set<UUID> entrants, Component message,
            boolean eventOnly) {
        audience(level, horn, entrants, eventOnly).forEach(player -> player.sendSystemMessage(message));
    }

    /** The entrants, plus players within earshot of the horn (only those who see colours, if event-only). */
    public static Set<ServerPlayer> audience(ServerLevel level, BlockPos horn, Set<UUID> entrants,
            boolean eventOnly) {
        Set<ServerPlayer> found = new LinkedHashSet<>();
        for (UUID id : entrants) {
            if (level.getEntity(id) instanceof ServerPlayer player) found.add(player);
        }
        RaceRoster roster = RaceRoster.get(level);
        for (ServerPlayer nearby : level.players()) {
            if (nearby.blockPosition().distSqr(horn) > EARSHOT_SQ) continue;
            if (eventOnly && !roster.role(nearby.getUUID()).seesColours()) continue;
            found.add(nearby);
        }
        return found;
    }

    @EventBusSubscriber(modid = "berksheepmod")
    public static class Hooks {
        @SubscribeEvent
        public static void onLevelTick(LevelTickEvent.Post event) {
            // Fires after every level's tick; client levels are ignored.
            if (event.getLevel() instanceof ServerLevel level) {
                Races.get(level).tick(level);
            }
        }

        @SubscribeEvent
        public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
            // A logged-out player is taken off races and rosters on every level, and each level's
            // roster is sent again.
            MinecraftServer server = event.getEntity().getServer();
            if (server == null) return;

            UUID id = event.getEntity().getUUID();
            for (ServerLevel level : server.getAllLevels()) {
                Races.withdraw(level, id);
                RaceRoster.get(level).release(id);
                RaceNetwork.sendRoster(level);
            }
        }
    }

    // --- Saving --------------------------------------------------------------

    public static Races load(CompoundTag tag) {
        Races races = new Races();
        ListTag list = tag.getList("Races", Tag.TAG_COMPOUND);

        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            Running race = new Running(entry.getLong("EndTick"));
            readIds(entry, "Racers", race.racers);
            readIds(entry, "Finished", race.finished);
            readIds(entry, "Sheep", race.sheep);
            readIds(entry, "Scored", race.scored);
            readIds(entry, "Mildews", race.mildews);
            for (long packed : entry.getLongArray("Targets")) {
                race.targets.add(BlockPos.of(packed));
            }
            race.values = SheepValues.load(entry.getCompound("Values"));
            ListTag throwers = entry.getList("Throwers", Tag.TAG_COMPOUND);
            for (int t = 0; t < throwers.size(); t++) {
                CompoundTag row = throwers.getCompound(t);
                if (row.hasUUID("Sheep") && row.hasUUID("By")) {
                    race.throwers.put(row.getUUID("Sheep"), row.getUUID("By"));
                }
            }
            race.config = RaceConfig.load(entry.getCompound("Config"));
            race.owner = races;
            ListTag teams = entry.getList("Teams", Tag.TAG_COMPOUND);

            for (int t = 0; t < teams.size(); t++) {
                CompoundTag row = teams.getCompound(t);
                if (!row.hasUUID("Id")) continue;
                race.teams.put(row.getUUID("Id"), TeamPattern.load(row, "Team"));
                // Older saves stored whole points rather than tenths.
                if (row.contains("Tenths")) {
                    race.points.put(row.getUUID("Id"), row.getInt("Tenths"));
                } else if (row.contains("Points")) {
                    race.points.put(row.getUUID("Id"), Points.of(row.getInt("Points")));
                }
            }
            if (entry.contains("KeptTenths")) {
                CompoundTag kept = entry.getCompound("KeptTenths");
                for (String key : kept.getAllKeys()) race.kept.put(key, kept.getInt(key));
            } else {
                CompoundTag kept = entry.getCompound("Kept");
                for (String key : kept.getAllKeys()) {
                    race.kept.put(key, Points.of(kept.getInt(key)));
                }
            }

            // Without a saved solo list, every racer without a team is solo.
            if (entry.contains("Solos")) {
                readIds(entry, "Solos", race.solos);
            } else {
                for (UUID id : race.racers) {
                    TeamPattern team = race.teams.get(id);
                    if (team == null || team.isEmpty()) race.solos.add(id);
                }
            }
            ListTag named = entry.getList("SoloNames", Tag.TAG_COMPOUND);
            for (int n = 0; n < named.size(); n++) {
                CompoundTag row = named.getCompound(n);
                if (!row.hasUUID("Id")) continue;

                try {
                    Component name = Component.Serializer.fromJson(row.getString("Name"), Stacks.access());
                    if (name != null) race.names.put(row.getUUID("Id"), name);
                } catch (RuntimeException ignored) {
                    // an unreadable name is skipped
                }
                if (row.hasUUID("Owner")) race.owners.put(row.getUUID("Id"), row.getUUID("Owner"));
            }
            races.races.put(BlockPos.of(entry.getLong("Horn")), race);
        }
        return races;
    }

    /**
     * Each UUID is stored as an int array tag; a missing key reads as an empty list.
     */
    private static void readIds(CompoundTag tag, String key, Set<UUID> into) {
        ListTag list = tag.getList(key, Tag.TAG_INT_ARRAY);
        for (int i = 0; i < list.size(); i++) {
            into.add(NbtUtils.loadUUID(list.get(i)));
        }
    }

    /**
     * Team rows are written only for racers with a team or non-zero points, so points of racers
     * who left are not kept. KeptTenths is written only when non-empty, and load then finds no
     * banked points.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        this.races.forEach((horn, race) -> {
            CompoundTag entry = new CompoundTag();
            entry.putLong("Horn", horn.asLong());
            entry.putLong("EndTick", race.endTick);
            entry.put("Racers", writeIds(race.racers));
            entry.put("Finished", writeIds(race.finished));
            entry.put("Sheep", writeIds(race.sheep));
            entry.put("Scored", writeIds(race.scored));
            entry.put("Mildews", writeIds(race.mildews));
            entry.putLongArray("Targets", race.targets.stream().mapToLong(BlockPos::asLong).toArray());
            entry.put("Values", race.values.save());
            ListTag thrown = new ListTag();
            race.throwers.forEach((sheep, by) -> {
                CompoundTag row = new CompoundTag();
                row.putUUID("Sheep", sheep);
                row.putUUID("By", by);
                thrown.add(row);
            });
            entry.put("Throwers", thrown);
            entry.put("Config", race.config.save());
            ListTag teams = new ListTag();

            for (UUID id : race.racers) {
                TeamPattern team = race.teams.getOrDefault(id, TeamPattern.NONE);
                int pts = race.points.getOrDefault(id, 0);
                if (team.isEmpty() && pts == 0) continue;
                CompoundTag row = new CompoundTag();
                row.putUUID("Id", id);
                team.save(row, "Team");
                if (pts != 0) {
                    row.putInt("Tenths", pts);
                }
                teams.add(row);
            }
            entry.put("Teams", teams);

            entry.put("Solos", writeIds(race.solos));
            ListTag named = new ListTag();
            for (UUID id : race.solos) {
                Component name = race.names.get(id);
                UUID owner = race.owners.get(id);
                if (name == null && owner == null) continue;

                CompoundTag row = new CompoundTag();
                row.putUUID("Id", id);
                if (name != null) {
                    row.putString("Name", Component.Serializer.toJson(name, Stacks.access()));
                }
                if (owner != null) row.putUUID("Owner", owner);
                named.add(row);
            }
            entry.put("SoloNames", named);

            if (!race.kept.isEmpty()) {
                CompoundTag kept = new CompoundTag();
                race.kept.forEach(kept::putInt);
                entry.put("KeptTenths", kept);
            }

            list.add(entry);
        });
        tag.put("Races", list);
        return tag;
    }

    private static ListTag writeIds(Set<UUID> ids) {
        ListTag list = new ListTag();
        ids.forEach(id -> list.add(NbtUtils.createUUID(id)));
        return list;
    }
}
