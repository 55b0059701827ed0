package net.lorrotix.berksheeplesson.block.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.lorrotix.berksheeplesson.block.client.DragonHornModel;
import net.lorrotix.berksheeplesson.race.BannerDesign;
import net.lorrotix.berksheeplesson.race.Brackets;
import net.lorrotix.berksheeplesson.race.Participation;
import net.lorrotix.berksheeplesson.race.RaceConfig;
import net.lorrotix.berksheeplesson.race.RaceRoster;
import net.lorrotix.berksheeplesson.race.RaceSounds;
import net.lorrotix.berksheeplesson.race.RaceZones;
import net.lorrotix.berksheeplesson.race.Races;
import net.lorrotix.berksheeplesson.race.SheepValues;
import net.lorrotix.berksheeplesson.race.Silks;
import net.lorrotix.berksheeplesson.race.TeamBanners;
import net.lorrotix.berksheeplesson.race.TeamPattern;
import net.lorrotix.berksheeplesson.race.TestRacers;
import net.lorrotix.berksheeplesson.race.ZoneSlot;
import net.lorrotix.berksheeplesson.race.menu.DragonHornMenu;
import net.lorrotix.berksheeplesson.util.Stacks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * A Dragon Horn is the centre of a race: it holds the race config, the team
 * palette, the sheep values, the teams' ledgers and the hall's chieftain,
 * heirs and bans, and runs the start countdown.
 */
/** It also keeps a stock and a pot. */
public class DragonHornBlockEntity extends BlockEntity implements MenuProvider {

    /** One team's ledger in this Dragon Horn's race: its leader, its name,
     *  its victory message, its flag and whether its door is open. */
    public record TeamInfo(UUID leader, String name, String victory, BannerDesign design,
        boolean open) {

        public TeamInfo(UUID leader, String name) {
            this(leader, name, "");
        }

        public TeamInfo(UUID leader, String name, String victory) {
            this(leader, name, victory, BannerDesign.NONE, false);
        }

        /** What to call the team: its name if it has one, its pattern if not. */
        public Component display(final TeamPattern pattern) {

            // A blank name falls back to the pattern's own display, so renaming to whitespace
            // restores the default.
            return this.name.isBlank() ? pattern.display() : Component.literal(this.name);
        }

        /** The same ledger, with another flag. */
        public TeamInfo flying(final BannerDesign design) {

            return new TeamInfo(this.leader, this.name, this.victory, design, this.open);
        }

        /** The same ledger, with its door opened or closed. */
        public TeamInfo withDoor(final boolean open) {

            return new TeamInfo(this.leader, this.name, this.victory, this.design, open);
        }
    }

    private RaceConfig config = RaceConfig.DEFAULT;

    private int teamMask = 0;

    /** The chief's own team colours, beside the enabled dye colours. Order is
     *  the joining order; at most sixteen are kept. */
    private final List<TeamPattern> custom = new ArrayList<>();

    /** What the chief asked of the sheep for this race. */
    private SheepValues sheep = SheepValues.DEFAULT;

    /** Each team's ledger, keyed by the team's pattern key. */
    private final Map<String, TeamInfo> teamInfo = new HashMap<>();

    // The authority over this hall's rules: who may set the config and team
    // palette, and who may name a heir or ban a player.

    /** The chief who claimed this Horn; null until someone does. */
    @Nullable
    private UUID chieftain;

    /** The chief's name, kept alongside the id. */
    private String chieftainName = "";

    /** The chieftain's heirs, by name: co-chiefs the chief has trusted with the
     *  rules. Empty unless the chief adds one. */
    private final Map<UUID, String> heirs = new LinkedHashMap<>();

    /** The folk this hall has kicked out. */
    private final Map<UUID, String> banned = new LinkedHashMap<>();

    /** The stock's rows. */
    public static final int STOCK_ROWS = 2;
    /**
     * Two rows of nine give 18 slots.
     */
    public static final int STOCK_SIZE = STOCK_ROWS * 9;
    /** The pot's slots. */
    public static final int POT_SIZE = 9;

    private final SimpleContainer stock = new SimpleContainer(STOCK_SIZE);

    private final SimpleContainer pot = new SimpleContainer(POT_SIZE);

    /** The hall's name; blank until someone gives it one. */
    private String raceName = "";

    /** The race's chosen instrument; null when none is set. */
    @Nullable
    private ResourceLocation instrument;

    /** Stops a held start signal from firing the countdown twice. */
    private boolean armed = true;

    /** Ticks left before the off; negative when no countdown is running. */
    private int countdown = -1;

    public DragonHornBlockEntity(final BlockPos pos, final BlockState state) {

        super(ModBlockEntities.DRAGON_HORN.get(), pos, state);
        // Any change to the stock or pot marks the block entity dirty, so the items are saved with
        // it.
        this.stock.addListener(container -> this.setChanged());
        this.pot.addListener(container -> this.setChanged());
    }

    public SimpleContainer stock() {

        return this.stock;
    }

    public SimpleContainer pot() {

        return this.pot;
    }

    /** The hall's name; blank until somebody names it. */
    public String raceName() {

        return this.raceName;
    }

    /** True once the hall has been named. */
    public boolean named() {

        return !this.raceName.isBlank();
    }

    /** Name the hall, for those who may edit the rules. The name is stripped
     *  and cut to 24 characters; returns whether it changed. */
    public boolean setRaceName(final UUID actor, final String name) {

        // Unclaimed halls let anyone rename them; see mayEditRules.
        if (!this.mayEditRules(actor)) return false;

        // The name is stripped before it is cut, so "  Hall  " and "Hall" are the same name and
        // renaming between them returns false.
        String wanted = name.strip();
        // A 30-character name keeps its first 24 characters. The cut counts Java chars, not whole
        // characters.
        if (wanted.length() > 24) wanted = wanted.substring(0, 24);

        if (wanted.equals(this.raceName)) return false;

        this.raceName = wanted;
        this.setChanged();
        return true;
    }

    public RaceConfig config() {

        return this.config;
    }

    public int teamMask() {

        return this.teamMask;
    }

    public SheepValues sheepValues() {

        return this.sheep;
    }

    /** Set the race's definition. */
    public void apply(final RaceConfig config, final int teamMask, final SheepValues sheep) {

        // The chief's own palette is kept as it is.
        this.apply(config, teamMask, sheep, this.custom);
    }

    /** Set the race's definition together with the chief's own colours. */
    public void apply(final RaceConfig config, final int teamMask, final SheepValues sheep,
        final List<TeamPattern> custom) {

        this.config = config;
        this.teamMask = teamMask;
        this.sheep = sheep;
        // Empty and repeated patterns are skipped; at most sixteen are kept.
        if (custom != this.custom) {

            // This rebuild is skipped when the horn's own list is passed in, as the shorter apply
            // does. Clearing first would otherwise empty the very list being read.
            this.custom.clear();
            for (final TeamPattern team : custom) if (!team.isEmpty()
                && !this.custom.contains(team)) {

                // Distinct patterns past the sixteenth are dropped in order, so from twenty
                // distinct entries only the first sixteen are kept.
                if (this.custom.size() >= TeamPattern.MAX_CUSTOM) break;
                this.custom.add(team);
            }
        }
        this.setChanged();
    }

    /** The chief's own team colours, in joining order. */
    public List<TeamPattern> customTeams() {

        // A copy, so callers cannot change the palette without going through apply.
        return List.copyOf(this.custom);
    }

    /** Claim the hall as its chieftain. Returns whether the claim took: only
     *  an unclaimed hall can be claimed. */
    public boolean claim(final UUID player, final String name) {

        // Only the first claim succeeds; a claimed hall has to lose its chieftain before anyone
        // can claim it again.
        if (this.chieftain != null) return false;

        this.chieftain = player;
        this.chieftainName = name;
        this.setChanged();
        return true;
    }

    /** The chief that owns this hall, or null while it is unclaimed. */
    @Nullable
    public UUID chieftain() {

        return this.chieftain;
    }

    /** The chief's name. */
    public String chieftainName() {

        return this.chieftainName;
    }

    public boolean isChieftain(final UUID player) {

        return this.chieftain != null && this.chieftain.equals(player);
    }

    /** True when this hall has named the player as heir. */
    public boolean isHeir(final UUID player) {

        return this.heirs.containsKey(player);
    }

    /** Anyone may edit the rules while the hall is unclaimed; after that only
     *  the chieftain and the heirs. */
    public boolean mayEditRules(final UUID player) {

        // The chieftain passes through isChieftain, so a null player can only edit an unclaimed
        // hall.
        return this.chieftain == null || this.isChieftain(player) || this.isHeir(player);
    }

    public boolean isBanned(final UUID player) {

        return this.banned.containsKey(player);
    }

    /** The heirs, by id and name. */
    public Map<UUID, String> heirs() {

        // The live map, not a copy; edits made through it do not call setChanged().
        return this.heirs;
    }

    /** The hall's bans, by id and name. */
    public Map<UUID, String> banned() {

        // The live map, not a copy; edits made through it do not call setChanged().
        return this.banned;
    }

    /** Add or remove a heir — chieftain only. */
    public boolean setHeir(final UUID actor, final UUID target, final String name, final boolean heir) {

        if (!this.isChieftain(actor)) return false;

        // The chief cannot be named heir, and naming a heir lifts their ban.
        if (this.isChieftain(target)) return false;
        // put returns the previous name. Adding a new heir, or renaming an existing one, counts as
        // a change. Re-adding under the same name does not.
        boolean changed = heir
            ? !name.equals(this.heirs.put(target, name))
            : this.heirs.remove(target) != null;

        // The ban is lifted whether or not the heir map itself changed.
        if (heir) changed |= this.banned.remove(target) != null;

        if (changed) this.setChanged();
        return changed;
    }

    /** Ban or pardon — chieftain or heir. */
    public boolean setBanned(final ServerLevel level, final UUID actor, final UUID target,
        final String name, final boolean ban) {

        if (!this.mayEditRules(actor)) return false;

        // The chief and their heirs cannot be banned.
        if (this.isChieftain(target) || this.isHeir(target)) return false;
        // Re-banning under the same name, or pardoning someone not banned, changes nothing and
        // returns false before any withdrawal.
        final boolean changed = ban
            ? !name.equals(this.banned.put(target, name))
            : this.banned.remove(target) != null;

        if (!changed) return false;

        if (ban) {

            // Going through setRacer also reviews the leadership of the team they leave.
            if (RaceRoster.get(level).roleAt(target, this.getBlockPos())
                == Participation.RACING) this.setRacer(target, Participation.WATCHING,
                TeamPattern.NONE);

            // A banned player is withdrawn from any race they are in.
            Races.withdraw(level, target);
        }

        this.setChanged();
        return true;
    }

    /** What this hall has the player down as. */
    public Participation roleOf(final ServerLevel level, final UUID player) {

        return RaceRoster.get(level).roleAt(player, this.getBlockPos());
    }

    /** The team the player has signed to at this hall. */
    public TeamPattern teamOf(final ServerLevel level, final UUID player) {

        return RaceRoster.get(level).teamAt(player, this.getBlockPos());
    }

    /** Set a role and team for a player. */
    public boolean setRacer(final UUID player, Participation role,
        final TeamPattern team) {

        // Roster changes happen only on the server. On the client this always returns false.
        if (!(this.level instanceof ServerLevel level)) return false;

        // While the hall is unnamed, an outcast stays one.
        if (role != Participation.OUTCAST && !this.named()
            && RaceRoster.get(level).roleAt(player, this.getBlockPos())
                == Participation.OUTCAST) return false;

        // Banned players, and those the brackets refuse, may only watch.
        if (role == Participation.RACING && this.isBanned(player)) role = Participation.WATCHING;

        if (role == Participation.RACING && !Brackets.mayRace(level, this.getBlockPos(), player))
            role = Participation.WATCHING;

        final RaceRoster roster = RaceRoster.get(level);
        final TeamPattern was = roster.teamAt(player, this.getBlockPos());

        // Colours only for non-outcasts, and only ones this ring still runs.
        final TeamPattern now = role != Participation.OUTCAST && this.teamRing().contains(team)
            ? team
            : TeamPattern.NONE;

        roster.sign(player, this.getBlockPos(), role, now);

        // Leadership is only touched when the team actually changes. Re-signing to the same team
        // keeps the current ledger.
        if (!was.equals(now)) {

            // A team without a leader is led by its new signer.
            if (!now.isEmpty()) this.claimLeadership(now, player);

            this.reviewLeadership(level, was);
        }

        this.setChanged();
        return true;
    }

    /** The enabled dye colours, in dye order. */
    public List<DyeColor> palette() {

        final List<DyeColor> enabled = new ArrayList<>();
        for (final DyeColor colour : DyeColor.values()) if (isTeam(this.teamMask, colour))
            enabled.add(colour);

        return enabled;
    }

    /** The team patterns this Dragon Horn runs: those of the enabled colours,
     *  the chief's own ones included. */
    public List<TeamPattern> teamRing() {

        return TeamPattern.ringWith(this.palette(), this.config.teamLength(), this.custom);
    }

    /** The ring a given palette runs. */
    public static List<TeamPattern> teamRing(final int teamMask, final int length) {

        return teamRing(teamMask, length, List.of());
    }

    /** The ring a given palette runs, with custom team patterns added. */
    public static List<TeamPattern> teamRing(final int teamMask, final int length,
        final List<TeamPattern> custom) {

        final List<DyeColor> enabled = new ArrayList<>();
        for (final DyeColor colour : DyeColor.values()) if (isTeam(teamMask, colour))
            enabled.add(colour);

        return TeamPattern.ringWith(enabled, length, custom);
    }

    /** A team's ledger, or null when it has none. */
    @Nullable
    public TeamInfo infoOf(final TeamPattern team) {

        return team.isEmpty() ? null : this.teamInfo.get(team.key());
    }

    /** A team's first signer leads it. */
    private void claimLeadership(final TeamPattern team, final UUID player) {

        // Only fills in a leader when the team has no ledger yet. An existing leader is never
        // replaced here.
        this.teamInfo.computeIfAbsent(team.key(), key -> new TeamInfo(player, ""));
    }

    /** Drops the ledger of an empty team, and hands a leaderless team to its
     *  first member in sign order. */
    private void reviewLeadership(final ServerLevel level, final TeamPattern team) {

        // An empty pattern has no ledger to review.
        if (team.isEmpty()) return;

        final List<UUID> members = RaceRoster.get(level).team(this.getBlockPos(), team);
        if (members.isEmpty()) {

            // The last member leaving removes the team's ledger entirely, including its name and
            // flag.
            if (this.teamInfo.remove(team.key()) != null) this.setChanged();
            return;
        }

        final TeamInfo info = this.teamInfo.get(team.key());
        if (info != null && members.contains(info.leader())) return;

        // The new ledger starts blank: the team's name, victory message, flag and open door are
        // not carried over to the new leader.
        this.teamInfo.put(team.key(), new TeamInfo(members.get(0), ""));
        this.setChanged();
    }

    /** The leader hands leadership to another member of the team. */
    public boolean promote(final ServerLevel level, final UUID actor, final UUID target) {

        final TeamPattern team = this.teamOf(level, actor);
        final TeamInfo info = this.infoOf(team);

        if (info == null || !info.leader().equals(actor)) return false;

        if (!RaceRoster.get(level).team(this.getBlockPos(), team).contains(target)) return false;

        // Handing over leadership also starts a blank ledger, so the team's name, victory message,
        // flag and door state are reset.
        this.teamInfo.put(team.key(), new TeamInfo(target, ""));
        this.setChanged();
        return true;
    }

    /** The leader removes a member from the team. */
    public boolean removeMember(final ServerLevel level, final UUID actor, final UUID target) {

        final TeamPattern team = this.teamOf(level, actor);
        final TeamInfo info = this.infoOf(team);

        if (info == null || !info.leader().equals(actor)) return false;

        // The leader cannot remove themselves.
        if (actor.equals(target)) return false;

        if (!RaceRoster.get(level).team(this.getBlockPos(), team).contains(target)) return false;

        // The member leaves both the roster and any running race, then leadership is reviewed.
        RaceRoster.get(level).leaveTeam(target);
        Races.leaveTeam(level, target);

        this.reviewLeadership(level, team);
        this.setChanged();
        return true;
    }

    /** The leader names the team. */
    public boolean rename(final ServerLevel level, final UUID actor, final String name) {

        final TeamPattern team = this.teamOf(level, actor);
        final TeamInfo info = this.infoOf(team);

        if (info == null || !info.leader().equals(actor)) return false;

        this.teamInfo.put(team.key(),
            new TeamInfo(info.leader(), name.strip(), info.victory(), info.design(),
            info.open()));
        this.setChanged();
        return true;
    }

    /** The leader sets the team's victory message. */
    public boolean setVictory(final ServerLevel level, final UUID actor, final String message) {

        final TeamPattern team = this.teamOf(level, actor);
        final TeamInfo info = this.infoOf(team);

        if (info == null || !info.leader().equals(actor)) return false;

        this.teamInfo.put(team.key(),
            new TeamInfo(info.leader(), info.name(), message.strip(), info.design(),
            info.open()));
        this.setChanged();
        return true;
    }

    /** Adopt a banner: sign its online members to its team and take over its
     *  ledger. Returns how many were signed, or -1 when the banner's team is
     *  not in this ring. */
    public int adoptBanner(final ServerLevel level, final TeamBanners.Banner banner) {

        // Returns -1 both for an empty pattern and for a pattern this ring does not run.
        if (banner.team().isEmpty() || !this.teamRing().contains(banner.team())) return -1;

        int signed = 0;

        for (final UUID member : banner.members()) {

            // Only online members are signed.
            if (level.getServer().getPlayerList().getPlayer(member) == null) continue;

            // setRacer may sign a member as a watcher, for example when banned, yet this still
            // counts them as signed.
            if (this.setRacer(member, Participation.RACING, banner.team())) signed++;
        }

        // A banner without a leader is led by this hall's chieftain, if any.
        final UUID runs = TeamBanners.NOBODY.equals(banner.leader())
            ? (this.chieftain == null ? TeamBanners.NOBODY : this.chieftain)
            : banner.leader();

        // The banner's ledger replaces this team's ledger even when no member was online to sign.
        this.teamInfo.put(banner.team().key(),
            new TeamInfo(runs, banner.name(), banner.victory(), banner.design(),
            banner.open()));
        this.setChanged();
        return signed;
    }

    /** The leader sets the team's flag. */
    public boolean setDesign(final ServerLevel level, final UUID actor,
        final BannerDesign design) {

        final TeamPattern team = this.teamOf(level, actor);
        final TeamInfo info = this.infoOf(team);

        if (info == null || !info.leader().equals(actor)) return false;

        this.teamInfo.put(team.key(), info.flying(design));
        this.setChanged();
        return true;
    }

    /** The leader opens or closes the team's door. */
    public boolean setOpen(final ServerLevel level, final UUID actor, final boolean open) {

        final TeamPattern team = this.teamOf(level, actor);
        final TeamInfo info = this.infoOf(team);

        if (info == null || !info.leader().equals(actor)) return false;

        // Setting the door to the state it already has returns false and leaves nothing to save.
        if (info.open() == open) return false;

        this.teamInfo.put(team.key(), info.withDoor(open));
        this.setChanged();
        return true;
    }

    /** Join a team of this ring as a racer. */
    public boolean joinTeam(final ServerLevel level, final UUID player,
        final TeamPattern team) {

        // Patterns outside this ring are refused here, before setRacer would quietly sign the
        // player with no team.
        if (team.isEmpty() || !this.teamRing().contains(team)) return false;

        return this.setRacer(player, Participation.RACING, team);
    }

    /** Take a player out of their team. */
    public void clearTeam(final UUID player) {

        // Only runs on the server; on the client it does nothing.
        if (!(this.level instanceof ServerLevel level)) return;

        final TeamPattern was = this.teamOf(level, player);
        if (was.isEmpty()) return;

        RaceRoster.get(level).leaveTeam(player);
        this.reviewLeadership(level, was);
        this.setChanged();
    }

    public static boolean isTeam(final int mask, final DyeColor colour) {

        // Shift binds tighter than &, so this reads mask & (1 << id): each dye colour owns the bit
        // at its id. A mask of 1 enables only the colour with id 0, and a mask of 5 enables ids 0
        // and 2.
        return (mask & 1 << colour.getId()) != 0;
    }

    public static int toggleTeam(final int mask, final DyeColor colour) {

        // Flips only that colour's bit, so toggling the same colour twice gives back the original
        // mask.
        return mask ^ 1 << colour.getId();
    }

    /**
     * The race clock: watches the start signal, runs the countdown and
     * starts the race.
     */
    public static void serverTick(final Level level, final BlockPos pos, final BlockState state,
        final DragonHornBlockEntity horn) {

        if (!(level instanceof ServerLevel serverLevel)) return;

        // Offline players are dropped from the roster before the field is built, so this tick's
        // field only holds those still online.
        horn.dropOffline(serverLevel);

        // While a race runs here, no countdown may start.
        if (Races.get(serverLevel).isRunning(pos)) {

            // Disarming here means a signal still held when the race ends cannot start the next
            // race at once; it must drop first.
            horn.armed = false;
            horn.countdown = -1;
            return;
        }

        // A reserved course cancels any countdown.
        if (Races.reserved(serverLevel, pos)) {

            // A zero is pushed only when a countdown was actually running, which clears the shown
            // count without sending it every tick.
            if (horn.countdown >= 0) Races.pushCountdown(serverLevel, pos, 0);

            horn.countdown = -1;
            return;
        }

        final Map<UUID, TeamPattern> field = horn.field(serverLevel, pos);
        // An empty field never counts as a signal, so the horn re-arms while nobody is entered.
        final boolean signal = !field.isEmpty()
            && switch (horn.config.start()) {
                case REDSTONE -> serverLevel.hasNeighborSignal(pos);
                case PRESENT -> allOnTheLine(serverLevel, pos);
            };

        // Ticks count down from startDelay × 20. For a 3-second delay the countdown starts at 60,
        // seconds 2 and 1 are pushed at 40 and 20, and the race starts when it reaches 0. The
        // opening "3" is pushed when the countdown is armed.
        if (horn.countdown >= 0) {

            horn.countdown--;

            if (horn.countdown <= 0) {

                // Reset before starting, so the countdown cannot fire again next tick whatever the
                // start does.
                horn.countdown = -1;

                // Signed racers not on the line are told they missed the start.
                horn.away(serverLevel, pos);

                // Only those standing on the line run; with none, the race is cancelled.
                final Map<UUID, TeamPattern> runners = horn.startersFrom(serverLevel, pos, field);

                if (runners.isEmpty()) {

                    Races.pushCountdown(serverLevel, pos, 0);
                    // The cancellation is sent to the field built this tick, not only to the empty
                    // starter set.
                    Races.announce(serverLevel, pos, field.keySet(), Component.translatable("message.berksheepmod.race.cancelled"));
                } else
                    Races.start(serverLevel, pos, runners, horn.config, horn.sheep);

            } else if (horn.countdown % 20 == 0) {
                Races.pushCountdown(serverLevel, pos, horn.countdown / 20);
                horn.callTime(serverLevel, pos, field, horn.countdown / 20);
            }

            return;
        }

        if (!signal) {
            horn.armed = true;
            return;
        }

        // The signal must drop before it can start another race.
        if (!horn.armed) return;

        horn.armed = false;

        // A mode that cannot start yet is announced rather than raced.
        if (!horn.config.mode().canStart()) {

            Races.announce(serverLevel, pos, field.keySet(),
                Component.translatable("message.berksheepmod.race.mode_unbuilt", horn.config.mode().display()),
                true);
            return;
        }

        final int delay = horn.config.startDelay() * 20;

        // With no delay the whole field starts at once. The line filter and the missed-start
        // notices only apply at the end of a countdown.
        if (delay <= 0) Races.start(serverLevel, pos, field, horn.config, horn.sheep);
        else {

            horn.countdown = delay;
            Races.pushCountdown(serverLevel, pos, horn.config.startDelay());
        }
    }

    /** Those of the given field standing inside this hall's starting line;
     *  the whole field when no line is set. */
    private Map<UUID, TeamPattern> startersFrom(final ServerLevel level, final BlockPos horn,
        final Map<UUID, TeamPattern> in) {

        final RaceZones.Region line = RaceZones.get(level).zoneOf(level, horn, ZoneSlot.START);

        // With no starting line the given map itself is returned, so every entrant starts.
        if (line == null) return in;

        final Map<UUID, TeamPattern> starters = new LinkedHashMap<>();
        in.forEach((id, team) -> {

            final Entity entrant = level.getEntity(id);

            // Entrants whose entity is not loaded in this level are left out.
            if (entrant != null && line.isInside(entrant.blockPosition())) starters.put(id, team);
        });

        return starters;
    }

    /** Who would start right now, and under which team — the same filter the
     *  off itself applies. */
    public Map<UUID, TeamPattern> onTheLine(final ServerLevel level, final BlockPos pos) {

        return this.startersFrom(level, pos, this.field(level, pos));
    }

    /** At the off, tells each signed racer not on the line that they missed it. */
    private void away(final ServerLevel level, final BlockPos horn) {

        final RaceZones.Region line = RaceZones.get(level).zoneOf(level, horn, ZoneSlot.START);

        // With no starting line nobody is told they missed the start.
        if (line == null) return;

        for (final UUID signed : RaceRoster.get(level).at(horn, Participation.RACING)) {

            if (level.getPlayerByUUID(signed) instanceof ServerPlayer player
                && !line.isInside(player.blockPosition()))
                player.sendSystemMessage(Component.translatable("message.berksheepmod.race.missed"));
        }
    }

    /** The last five seconds are called out to the field, with a sound. */
    private void callTime(final ServerLevel level, final BlockPos horn,
        final Map<UUID, TeamPattern> field, final int seconds) {

        // Only the final five seconds are called; longer countdowns stay silent until then.
        if (seconds > 5) return;

        Races.announce(level, horn, field.keySet(),
            Component.translatable("message.berksheepmod.race.counting", seconds), true);
        RaceSounds.counting(level, horn, seconds);
    }

    /** The field for one start: every racing signer who is not banned and may
     *  race, under their team, plus test racers, silks and other entrants. */
    private Map<UUID, TeamPattern> field(final ServerLevel level, final BlockPos horn) {

        final RaceRoster roster = RaceRoster.get(level);
        final Map<UUID, TeamPattern> field = new LinkedHashMap<>();

        for (final UUID signed : roster.at(horn, Participation.RACING)) {

            // Bans and brackets are checked again here, since a signer may have been banned or
            // refused after signing.
            if (this.isBanned(signed)) continue;

            if (!Brackets.mayRace(level, horn, signed)) continue;

            field.put(signed, roster.teamOf(signed));
        }

        final RaceZones.Region line = RaceZones.get(level).zoneOf(level, horn, ZoneSlot.START);

        // Test racers on the line join the field.
        if (line != null) field.putAll(TestRacers.inside(level, line));

        // Silks on the line join unless already entered.
        if (line != null) Silks.inside(level, line, horn).forEach(field::putIfAbsent);

        // Entrants are added last, after the line filters above, so they are not subject to the
        // ban or bracket checks.
        Races.addEntrants(level, horn, field);

        return field;
    }

    /** True when there is a starting line and every racing signer is online
     *  and standing inside it. */
    private static boolean allOnTheLine(final ServerLevel level, final BlockPos horn) {

        final RaceZones.Region line = RaceZones.get(level).zoneOf(level, horn, ZoneSlot.START);

        // Without a starting line the PRESENT start can never fire.
        if (line == null) return false;

        for (final UUID signed : RaceRoster.get(level).at(horn, Participation.RACING)) {

            // A signer who is offline or in another level holds the start back.
            if (!(level.getPlayerByUUID(signed) instanceof ServerPlayer player))
                return false;

            if (!line.isInside(player.blockPosition())) return false;
        }

        return true;
    }

    /** Lets the roster drop players who are no longer online. */
    private void dropOffline(final ServerLevel level) {

        final MinecraftServer server = level.getServer();

        RaceRoster.get(level).dropAbsent(id -> server.getPlayerList()
            .getPlayer(id) != null);
    }

    @Override
    public Component getDisplayName() {

        return this.raceName.isBlank()
            ? Component.translatable("block.berksheepmod.dragon_horn")
            : Component.literal(this.raceName);
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(final int containerId, final Inventory inventory,
        final Player player) {

        return new DragonHornMenu(containerId, inventory, this);
    }

    public AABB getRenderBoundingBox() {

        // The model reaches past the block, so the box follows the model's reach.
        final float[] r = DragonHornModel.REACH;
        // The half-width is the largest absolute x or z reach, so the box is square and centred on
        // the block's corner. Entries 1 and 4 give the lower and upper y bounds as they are.
        final float out = Math.max(Math.max(Math.abs(r[0]), Math.abs(r[3])),
            Math.max(Math.abs(r[2]), Math.abs(r[5])));
        final BlockPos pos = this.getBlockPos();

        return new AABB(pos.getX() - out, pos.getY() + r[1], pos.getZ() - out,
            pos.getX() + out, pos.getY() + r[4], pos.getZ() + out);
    }

    @Override
    protected void saveAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {

        super.saveAdditional(tag, registries);
        tag.put("RaceConfig", this.config.save());
        tag.putInt("Teams", this.teamMask);
        // The chief's own colours, by pattern key.
        if (!this.custom.isEmpty()) {

            final ListTag written = new ListTag();
            this.custom.forEach(team -> written.add(net.minecraft.nbt.StringTag.valueOf(
                team.key())));
            tag.put("CustomTeams", written);
        }
        tag.put("SheepValues", this.sheep.save());
        final ListTag list = new ListTag();
        this.teamInfo.forEach((key, info) -> {

            final CompoundTag row = new CompoundTag();
            row.putString("Team", key);
            row.putUUID("Leader", info.leader());
            // Blank names and messages are not written, and read back as empty strings on load.
            if (!info.name().isBlank()) row.putString("Name", info.name());
            if (!info.victory().isBlank()) row.putString("Victory", info.victory());
            info.design().save(row, "Design");
            // Only an open door is stored; an absent flag loads as closed.
            if (info.open()) row.putBoolean("Open", true);
            list.add(row);
        });
        tag.put("TeamInfo", list);
        // The chief's name is written only with a chief. Without one it loads as an empty string.
        if (this.chieftain != null) {

            tag.putUUID("Chieftain", this.chieftain);
            tag.putString("ChieftainName", this.chieftainName);
        }

        tag.put("Heirs", writePeople(this.heirs));
        tag.put("Banned", writePeople(this.banned));
        if (this.instrument != null) tag.putString("Instrument", this.instrument.toString());
        tag.putString("RaceName", this.raceName);
        tag.put("Stock", this.stock.createTag(Stacks.access()));
        tag.put("Pot", this.pot.createTag(Stacks.access()));
    }

    /** Write an id-to-name map (used for heirs and banned). */
    private static ListTag writePeople(final Map<UUID, String> people) {

        final ListTag list = new ListTag();
        people.forEach((id, name) -> {

            final CompoundTag row = new CompoundTag();
            row.putUUID("Id", id);
            row.putString("Name", name);
            list.add(row);
        });
        return list;
    }

    /** Read an id-to-name map (used for heirs and banned). */
    private static void readPeople(final CompoundTag tag, final String key,
        final Map<UUID, String> into) {

        // Clearing first makes the loaded list replace the current one instead of merging with it.
        into.clear();
        final ListTag list = tag.getList(key, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {

            final CompoundTag row = list.getCompound(i);
            // Rows without an id are skipped.
            if (row.hasUUID("Id")) into.put(row.getUUID("Id"), row.getString("Name"));
        }
    }

    /** The race's instrument, or null when none is set. */
    @Nullable
    public ResourceLocation instrument() {

        return this.instrument;
    }

    /** Set or clear the race's instrument. */
    public void setInstrument(@Nullable final ResourceLocation id) {

        this.instrument = id;
        this.setChanged();
    }

    @Override
    protected void loadAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {

        super.loadAdditional(tag, registries);
        this.config = RaceConfig.load(tag.getCompound("RaceConfig"));
        this.teamMask = tag.getInt("Teams");
        this.custom.clear();
        final ListTag written = tag.getList("CustomTeams", Tag.TAG_STRING);
        // Loading keeps the same rules as apply: unparseable, empty and repeated patterns are
        // skipped, and at most sixteen are kept.
        for (int i = 0; i < written.size() && this.custom.size() < TeamPattern.MAX_CUSTOM; i++) {

            final TeamPattern team = TeamPattern.parse(written.getString(i));
            if (team != null && !team.isEmpty() && !this.custom.contains(team))
                this.custom.add(team);
        }

        this.sheep = SheepValues.load(tag.getCompound("SheepValues"));
        this.teamInfo.clear();
        final ListTag list = tag.getList("TeamInfo", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {

            final CompoundTag row = list.getCompound(i);
            // Ledger rows without a leader are dropped on load.
            if (!row.hasUUID("Leader")) continue;

            this.teamInfo.put(row.getString("Team"),
                new TeamInfo(row.getUUID("Leader"), row.getString("Name"),
                row.getString("Victory"), BannerDesign.load(row, "Design"),
                row.getBoolean("Open")));
        }

        this.chieftain = tag.hasUUID("Chieftain") ? tag.getUUID("Chieftain") : null;
        this.chieftainName = tag.getString("ChieftainName");
        readPeople(tag, "Heirs", this.heirs);
        readPeople(tag, "Banned", this.banned);
        // An instrument id that does not parse loads as no instrument.
        this.instrument = tag.contains("Instrument", Tag.TAG_STRING)
            ? ResourceLocation.tryParse(tag.getString("Instrument"))
            : null;
        this.raceName = tag.getString("RaceName");
        this.stock.fromTag(tag.getList("Stock", Tag.TAG_COMPOUND), Stacks.access());
        this.pot.fromTag(tag.getList("Pot", Tag.TAG_COMPOUND), Stacks.access());
    }
}
