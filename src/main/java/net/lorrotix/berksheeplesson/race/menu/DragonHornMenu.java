/*
 * Builds the dragon horn's menu on both sides of the connection. On the server, the first
 * constructor gathers the horn's race state through the static helpers: signal tools, zones,
 * online racers, permissions, the viewer's team, standings, prize, bracket, banners and ghosts.
 * writeOpenData computes the same values and writes them so the client constructor can read them
 * back in identical order. Both constructors then lay out the same 63 slots: 18 horn stock, 9
 * prize pot and the player's 36, with the client using plain containers in place of the horn's.
 * The shown group is set by clickMenuButton and read by every TabSlot and by quickMoveStack, while
 * the setters and refresh let callers replace the held views after the menu is open.
 */
package net.lorrotix.berksheeplesson.race.menu;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.HornMonument;
import net.lorrotix.berksheeplesson.block.entity.DragonHornBlockEntity;
import net.lorrotix.berksheeplesson.block.entity.DragonStandBlockEntity;
import net.lorrotix.berksheeplesson.race.BannerDesign;
import net.lorrotix.berksheeplesson.race.Brackets;
import net.lorrotix.berksheeplesson.race.Ghosts;
import net.lorrotix.berksheeplesson.race.Participation;
import net.lorrotix.berksheeplesson.race.PrizeClaims;
import net.lorrotix.berksheeplesson.race.RaceConfig;
import net.lorrotix.berksheeplesson.race.RaceHud;
import net.lorrotix.berksheeplesson.race.RaceNetwork;
import net.lorrotix.berksheeplesson.race.RaceRoster;
import net.lorrotix.berksheeplesson.race.RaceZones;
import net.lorrotix.berksheeplesson.race.Races;
import net.lorrotix.berksheeplesson.race.SheepValues;
import net.lorrotix.berksheeplesson.race.SignalChannel;
import net.lorrotix.berksheeplesson.race.SignalNetwork;
import net.lorrotix.berksheeplesson.race.TeamBanners;
import net.lorrotix.berksheeplesson.race.TeamPattern;
import net.lorrotix.berksheeplesson.race.ZoneSlot;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * The menu behind the dragon horn's screen: carries the horn's race data to the client and exposes the
 * horn's stock and prize pot next to the player's inventory. Only one slot group is shown at a time
 * (see {@link #shown}).
 */
public class DragonHornMenu extends AbstractContainerMenu {

    /**
     * Reach of 8 blocks given as its square, 64, and handed to HornMonument.withinReach by
     * stillValid.
     */
    private static final double REACH_SQ = 8.0 * 8.0;

    /**
     * Vertical offset added to the y of every slot in layOutSlots, so the stock, pot and player
     * rows all move together when it changes.
     */
    public static final int CONTENT_TOP = 66;

    public static final int WIDTH = 300;

    public static final int CHEST_WIDTH = 176;
    public static final int CHEST_X = 62;

    /**
     * Gives 18 pixels per row, starting at 18: row 0 is 18 and row 1 is 36. With CONTENT_TOP
     * added, the two stock rows land at y 84 and 102.
     */
    public static int chestRowY(int row) {
        return 18 + row * 18;
    }

    /**
     * Grows by 18 per row, so 2 rows give 114 + 36 = 150.
     */
    public static int chestHeight(int rows) {
        return 114 + rows * 18;
    }

    public static final int POT_ROWS = 1;

    public static final int ITEMS_TOP = 66;

    /**
     * Top offset of the pot row. With chestRowY(0) it puts the pot at 84 + 18 = 102, the same y as
     * the stock's second row. This works because only one of the two groups is active at a time.
     */
    public static final int POT_TOP = 84;

    /**
     * Key for the reach check in stillValid and for the claim and race lookups in PrizeSlot.
     */
    private final BlockPos pos;
    private final SignalChannel channel;
    private final List<Tool> tools;
    @Nullable
    private final ZoneInfo startZone;
    @Nullable
    private final ZoneInfo endZone;
    /**
     * Both playersOn and the client constructor build this as an ArrayList, which setRank and
     * setPlayer rewrite in place by index.
     */
    private final List<RacerInfo> players;
    /**
     * Replaced by setRank when an offline person changes, and by refresh. The other non-final
     * views below are likewise swapped through their setters or refresh.
     */
    private Perms perms;
    private final boolean raceRunning;
    private final long secondsLeft;
    private final TeamView yourTeam;
    private SheepValues sheep;
    private final Map<TeamPattern, Integer> standings;
    private final List<RaceHud.Score> scoreboard;
    private PrizeInfo prize;
    private BracketView bracket;
    private List<BannerView> banners;
    private Ghosts.Info ghosts;

    /** The player who opened the menu. */
    private final Player viewer;
    /** The horn itself; null on the client. */
    private final @Nullable DragonHornBlockEntity block;

    /**
     * Server-side constructor. Each view is computed only when the horn's level is a ServerLevel.
     * Otherwise it takes the same empty default that writeOpenData would write, such as Perms.OPEN
     * and TeamView.NONE.
     */
    public DragonHornMenu(int id, Inventory pack, DragonHornBlockEntity horn) {
        super(ModMenus.DRAGON_HORN.get(), id);
        this.pos = horn.getBlockPos();
        this.config = horn.config();
        this.teamMask = horn.teamMask();
        // Holds its own ArrayList of the horn's custom teams rather than the horn's list object.
        this.customTeams = new ArrayList<>(horn.customTeams());
        @Nullable Level level = horn.getLevel();
        // A horn with no level gets SignalChannel.NONE, and toolsOn is then never reached.
        this.channel = level == null ? SignalChannel.NONE : SignalChannel.under(level, pos);
        this.tools = level instanceof ServerLevel sl ? toolsOn(sl, pos) : List.of();
        this.startZone = level instanceof ServerLevel sl ? zoneInfo(sl, pos, ZoneSlot.START) : null;
        this.endZone = level instanceof ServerLevel sl ? zoneInfo(sl, pos, ZoneSlot.FINISH) : null;
        this.players = level instanceof ServerLevel sl ? playersOn(sl, horn) : List.of();
        // Permissions, team, prize, bracket and banners are all worked out for the opening
        // player's UUID, so two players at the same horn get different views.
        this.perms = level instanceof ServerLevel sl ? permsOn(sl, horn, pack.player.getUUID()) : Perms.OPEN;
        this.yourTeam = level instanceof ServerLevel sl ? teamView(sl, horn, pack.player.getUUID()) : TeamView.NONE;
        this.sheep = horn.sheepValues();
        this.standings = level instanceof ServerLevel sl ? Races.get(sl).standingsAt(pos) : Map.of();
        this.scoreboard = level instanceof ServerLevel sl ? Races.get(sl).scoresAt(sl, pos) : List.of();
        this.secondsLeft = level instanceof ServerLevel sl ? Races.get(sl).secondsLeft(sl, pos) : 0L;
        this.raceRunning = level instanceof ServerLevel sl && Races.get(sl).isRunning(pos);
        this.prize = level instanceof ServerLevel sl ? prizeOn(sl, horn, pack.player.getUUID()) : PrizeInfo.EMPTY;
        this.bracket = level instanceof ServerLevel sl ? bracketOn(sl, horn, pack.player.getUUID()) : BracketView.NONE;
        this.banners = level instanceof ServerLevel sl ? bannersOn(sl, pack.player.getUUID()) : List.of();
        // Passes null instead of the level when it is not a ServerLevel, the same argument
        // writeOpenData uses in that case.
        this.ghosts = Ghosts.infoOn(level instanceof ServerLevel sl ? sl : null, pos);
        this.viewer = pack.player;
        // Kept so PrizeSlot can ask the horn for rule-edit rights and prize claims while the menu
        // stays open.
        this.block = horn;
        // The menu IS the block's inventory, not a copy of it: slots reach the block's own containers.
        layOutSlots(pack, horn.stock(), horn.pot());
    }

    /** Client: rebuild the panel from whatever {@link #writeOpenData} wrote. */
    public DragonHornMenu(int id, Inventory pack, FriendlyByteBuf buf) {
        // Client constructor. It reads fields in exactly the order writeOpenData writes them. A
        // change on either side must be mirrored on the other, or every later field is read from
        // the wrong bytes.
        super(ModMenus.DRAGON_HORN.get(), id);
        this.pos = buf.readBlockPos();
        this.config = RaceConfig.decode(buf);
        this.teamMask = buf.readVarInt();
        // Lists on the wire are a varint count followed by that many entries. The same pattern
        // repeats below for tools, racers, standings, scores and banners.
        int customs = buf.readVarInt();
        this.customTeams = new ArrayList<>(customs);
        for (int i = 0; i < customs; i++) customTeams.add(TeamPattern.decode(buf));
        this.channel = SignalChannel.decode(buf);
        int n = buf.readVarInt();
        List<Tool> toolList = new ArrayList<>(n);
        for (int i = 0; i < n; i++) toolList.add(Tool.decode(buf));
        this.tools = List.copyOf(toolList);
        // Each zone is preceded by the boolean that writeZone writes. False leaves the field null
        // and no zone bytes follow.
        this.startZone = buf.readBoolean() ? ZoneInfo.decode(buf) : null;
        this.endZone = buf.readBoolean() ? ZoneInfo.decode(buf) : null;
        int pn = buf.readVarInt();
        List<RacerInfo> racerList = new ArrayList<>(pn);
        for (int i = 0; i < pn; i++) racerList.add(RacerInfo.decode(buf));
        this.players = racerList;
        this.perms = Perms.decode(buf);
        this.secondsLeft = buf.readVarLong();
        this.raceRunning = buf.readBoolean();
        this.yourTeam = TeamView.decode(buf);
        this.sheep = SheepValues.decode(buf);
        int standingCount = buf.readVarInt();
        // LinkedHashMap keeps the standings in the order the server's map was iterated when
        // writing.
        Map<TeamPattern, Integer> board = new LinkedHashMap<>(standingCount);
        for (int i = 0; i < standingCount; i++) board.put(TeamPattern.decode(buf), buf.readVarInt());
        this.standings = board;
        int scoreCount = buf.readVarInt();
        List<RaceHud.Score> lines = new ArrayList<>(scoreCount);
        for (int i = 0; i < scoreCount; i++) lines.add(RaceHud.Score.decode(buf));
        this.scoreboard = lines;
        this.prize = PrizeInfo.decode(buf);
        this.bracket = BracketView.decode(buf);
        // The count is capped at TeamBanners.MAX_BANNERS before it sizes the list and the read
        // loop.
        int bannerCount = Math.min(buf.readVarInt(), TeamBanners.MAX_BANNERS);
        List<BannerView> banners = new ArrayList<>(bannerCount);
        for (int i = 0; i < bannerCount; i++) banners.add(BannerView.decode(buf));
        this.banners = banners;
        this.ghosts = Ghosts.Info.decode(buf);
        // Client-side stand-ins for the horn's containers; the server holds the real ones.
        this.viewer = pack.player;
        this.block = null;
        // The sizes 18 and 9 match STOCK_SLOTS and the nine pot slots, so menu slot indices line
        // up with the server's menu for syncing.
        layOutSlots(pack, new SimpleContainer(18), new SimpleContainer(9));
    }

    /**
     * Slots 0-17 are the horn's stock, 18-26 its prize pot, then the player's inventory and hotbar.
     */
    private void layOutSlots(Inventory pack, Container store, Container pot) {
        // Two stock rows of nine make menu slots 0 to 17, with container index c + r * 9. The same
        // rows value is passed to packRowY and beltY so the inventory sits below them.
        int rows = 2;
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < 9; c++)
                addSlot(new TabSlot(store, c + r * 9, 70 + c * 18, CONTENT_TOP + chestRowY(r), SlotGroup.STOCK));
        // The prize pot: one row of nine.
        for (int c = 0; c < 9; c++)
            addSlot(new PrizeSlot(pot, c, 70 + c * 18, POT_TOP + chestRowY(0)));
        // The player's inventory, then the hotbar.
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                addSlot(new TabSlot(pack, c + r * 9 + 9, 70 + c * 18, CONTENT_TOP + packRowY(rows, r), null));
        // Hotbar indices 0 to 8 become menu slots 54 to 62, at y 66 + beltY(2) = 66 + 125 = 191.
        for (int c = 0; c < 9; c++)
            addSlot(new TabSlot(pack, c, 70 + c * 18, CONTENT_TOP + beltY(rows), null));
    }

    /**
     * The term (rows - 4) * 18 shifts the inventory by 18 for each stock row fewer than four. With
     * rows 2, row 0 is 103 + 0 - 36 = 67 and row 2 is 103.
     */
    public static int packRowY(int rows, int r) {
        return 103 + r * 18 + (rows - 4) * 18;
    }

    /**
     * Uses the same shift as packRowY: rows 2 gives 161 - 36 = 125, which is 22 below the last
     * inventory row.
     */
    public static int beltY(int rows) {
        return 161 + (rows - 4) * 18;
    }

    /** A slot that is only active while its group's panel is shown. */
    private class TabSlot extends Slot {
        /**
         * Null for the player's own inventory slots; otherwise the panel this slot belongs to.
         */
        private final @Nullable SlotGroup group;

        TabSlot(Container inventory, int index, int x, int y, @Nullable SlotGroup group) {
            super(inventory, index, x, y);
            this.group = group;
        }

        /** A slot with no group (the player's inventory) shows with any panel, but not with none. */
        @Override
        public boolean isActive() {
            // Because shown starts as NONE, every slot, the player's included, stays inactive
            // until a button picks a group.
            return group == null ? DragonHornMenu.this.shown != SlotGroup.NONE : DragonHornMenu.this.shown == group;
        }
    }

    /** A prize pot slot: only rule editors may stock it, and taking from it follows the prize claims. */
    private class PrizeSlot extends TabSlot {
        /**
         * Always belongs to the POT group, at the given pot index.
         */
        PrizeSlot(Container inventory, int index, int x, int y) { super(inventory, index, x, y, SlotGroup.POT); }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // The server asks the horn about the menu's opener, because mayPlace gets no player.
            // The client uses youMayStock, which prizeOn filled from the same mayEditRules call at
            // open time.
            return block != null ? block.mayEditRules(viewer.getUUID()) : prize.youMayStock();
        }

        @Override
        public boolean mayPickup(Player player) {
            // Only the server, with a horn in a ServerLevel, takes this branch. The client falls
            // through to the prize view.
            if (block != null && block.getLevel() instanceof ServerLevel level) {
                PrizeClaims claims = PrizeClaims.get(level);
                // Once the prize is awarded the claim rules decide who may take it; before that, rule editors.
                return claims.awarded(pos)
                        ? claims.mayTake(level, pos, player.getUUID())
                        : block.mayEditRules(player.getUUID());
            }
            // Client-side prediction from the yoursToTake flag the server sent when the menu
            // opened or at the last refresh.
            return prize.yoursToTake();
        }
    }

    /**
     * Ordinals double as clickMenuButton ids: 0 is NONE, 1 is STOCK and 2 is POT. Reordering the
     * constants changes what each button shows.
     */
    public enum SlotGroup {
        NONE,
        STOCK,
        POT
    }

    /** A component on the horn's signal channel. */
    public record Tool(BlockPos pos, Component name) {
        /**
         * The name goes through the component stream codec, which takes a RegistryFriendlyByteBuf,
         * so the buffer passed in is cast to one.
         */
        public void encode(FriendlyByteBuf b) {
            b.writeBlockPos(pos);
            ComponentSerialization.TRUSTED_STREAM_CODEC.encode((RegistryFriendlyByteBuf) b, name);
        }
        public static Tool decode(FriendlyByteBuf b) {
            return new Tool(b.readBlockPos(), ComponentSerialization.TRUSTED_STREAM_CODEC.decode((RegistryFriendlyByteBuf) b));
        }
    }

    /** A race zone's bounding box and how many pieces it is made of. */
    public record ZoneInfo(BlockPos min, int xSpan, int ySpan, int zSpan, int pieces) {
        /** Whether the zone is made of more than one piece. */
        public boolean shaped() { return pieces > 1; }

        /**
         * Writes the corner then the three spans and the piece count, in the order decode reads
         * them.
         */
        public void encode(FriendlyByteBuf b) {
            b.writeBlockPos(min); b.writeVarInt(xSpan); b.writeVarInt(ySpan); b.writeVarInt(zSpan); b.writeVarInt(pieces);
        }
        public static ZoneInfo decode(FriendlyByteBuf b) {
            return new ZoneInfo(b.readBlockPos(), b.readVarInt(), b.readVarInt(), b.readVarInt(), b.readVarInt());
        }
    }

    /** One online player's standing at this horn. */
    public record RacerInfo(UUID id, String name, Participation role, TeamPattern team, boolean heir, boolean banned) {
        public void encode(FriendlyByteBuf b) {
            // The role goes as its enum ordinal via writeEnum, so reordering Participation changes
            // what the client reads.
            b.writeUUID(id); b.writeUtf(name); b.writeEnum(role); team.encode(b);
            b.writeBoolean(heir); b.writeBoolean(banned);
        }
        public static RacerInfo decode(FriendlyByteBuf b) {
            return new RacerInfo(b.readUUID(), b.readUtf(), b.readEnum(Participation.class),
                    TeamPattern.decode(b), b.readBoolean(), b.readBoolean());
        }

        /**
         * Copies the racer with a new role and team, keeping id, name, heir and ban flags.
         */
        public RacerInfo with(Participation r, TeamPattern t) { return new RacerInfo(id, name, r, t, heir, banned); }

        /**
         * Only RACING counts as active; any other role does not.
         */
        public boolean active() { return role == Participation.RACING; }

        /**
         * An online racer always becomes a person with online set to true.
         */
        public PersonInfo asPerson() { return new PersonInfo(id, name, heir, banned, true); }
    }

    /**
     * A person the horn knows of, online or not.
     *
     * @param online whether they are currently online
     */
    public record PersonInfo(UUID id, String name, boolean heir, boolean banned, boolean online) {
        public void encode(FriendlyByteBuf b) {
            // The name is first shortened by RaceNetwork.fitName and written under
            // MAX_PLAYER_NAME, the same limit decode reads with.
            b.writeUUID(id); b.writeUtf(RaceNetwork.fitName(name), RaceNetwork.MAX_PLAYER_NAME); b.writeBoolean(heir); b.writeBoolean(banned);
            b.writeBoolean(online);
        }
        public static PersonInfo decode(FriendlyByteBuf b) {
            return new PersonInfo(b.readUUID(), b.readUtf(RaceNetwork.MAX_PLAYER_NAME), b.readBoolean(), b.readBoolean(), b.readBoolean());
        }
    }

    /**
     * Who runs this horn and what the viewer may do. {@link #offline} holds the horn's heirs and banned
     * people who are not online.
     */
    public record Perms(UUID chieftain, String chieftainName, boolean youAreChieftain, boolean youMayEdit,
                        List<PersonInfo> offline) {
        /**
         * Fallback for a horn with no server level: no chieftain, editing allowed and no offline
         * people.
         */
        public static final Perms OPEN = new Perms(RaceNetwork.HornOrder.UNKNOWN, "", false, true, List.of());

        /**
         * A chieftain equal to HornOrder.UNKNOWN means unclaimed. permsOn maps a null chieftain to
         * that value so it can be written as a UUID.
         */
        public boolean claimed() { return !RaceNetwork.HornOrder.UNKNOWN.equals(chieftain); }
        /**
         * While the horn is unclaimed this is false for every player, including one whose UUID
         * equals the sentinel.
         */
        public boolean isChieftain(UUID player) { return claimed() && chieftain.equals(player); }

        /**
         * Returns a new Perms, since a record's fields can't be changed; setRank swaps the whole
         * value.
         */
        public Perms withOffline(List<PersonInfo> people) {
            return new Perms(chieftain, chieftainName, youAreChieftain, youMayEdit, people);
        }

        public void encode(FriendlyByteBuf b) {
            b.writeUUID(chieftain); b.writeUtf(RaceNetwork.fitName(chieftainName), RaceNetwork.MAX_PLAYER_NAME);
            b.writeBoolean(youAreChieftain); b.writeBoolean(youMayEdit); b.writeVarInt(offline.size());
            offline.forEach(p -> p.encode(b));
        }
        public static Perms decode(FriendlyByteBuf b) {
            UUID chieftain = b.readUUID(); String name = b.readUtf(RaceNetwork.MAX_PLAYER_NAME);
            boolean chief = b.readBoolean(), edit = b.readBoolean();
            // Reads the offline count then that many people, matching encode's size-then-forEach.
            int n = b.readVarInt(); List<PersonInfo> offline = new ArrayList<>(n);
            for (int i = 0; i < n; i++) offline.add(PersonInfo.decode(b));
            return new Perms(chieftain, name, chief, edit, offline);
        }
    }

    /** One team banner as the viewer sees it; the waiting list is only filled for its leader. */
    public record BannerView(String name, TeamPattern team, BannerDesign design, int members, boolean open,
                             boolean youLead, boolean youAreOn, boolean youAsked,
                             List<TeamBanners.Applicant> waiting) {
        /**
         * The banner name is limited to TeamBanners.MAX_NAME on both sides.
         */
        public void encode(FriendlyByteBuf b) {
            b.writeUtf(name, TeamBanners.MAX_NAME); team.encode(b); design.encode(b);
            b.writeVarInt(members); b.writeBoolean(open);
            b.writeBoolean(youLead); b.writeBoolean(youAreOn); b.writeBoolean(youAsked);
            b.writeVarInt(waiting.size());
            waiting.forEach(w -> w.encode(b));
        }
        public static BannerView decode(FriendlyByteBuf b) {
            String n = b.readUtf(TeamBanners.MAX_NAME); TeamPattern t = TeamPattern.decode(b);
            BannerDesign d = BannerDesign.decode(b);
            int m = b.readVarInt(); boolean open = b.readBoolean();
            boolean youLead = b.readBoolean(), youAreOn = b.readBoolean(), youAsked = b.readBoolean();
            // The applicant count is capped at TeamBanners.MAX_APPLICANTS before it sizes the
            // list.
            int w = Math.min(b.readVarInt(), TeamBanners.MAX_APPLICANTS);
            List<TeamBanners.Applicant> waiting = new ArrayList<>(w);
            for (int i = 0; i < w; i++) waiting.add(TeamBanners.Applicant.decode(b));
            return new BannerView(n, t, d, m, open, youLead, youAreOn, youAsked, waiting);
        }
    }

    /** One member of the viewer's team. */
    public record Member(UUID id, String name, boolean leader) {
        /**
         * Writes the id, name and leader flag in the order decode reads them.
         */
        public void encode(FriendlyByteBuf b) { b.writeUUID(id); b.writeUtf(name); b.writeBoolean(leader); }
        public static Member decode(FriendlyByteBuf b) { return new Member(b.readUUID(), b.readUtf(), b.readBoolean()); }
    }

    /** The viewer's own team at this horn. */
    public record TeamView(TeamPattern team, String name, String victory, BannerDesign design,
                           List<Member> members, boolean youLead) {
        public static final TeamView NONE = new TeamView(TeamPattern.NONE, "", "", BannerDesign.NONE, List.of(), false);

        /**
         * False for an empty team pattern, the case in which teamView returns NONE.
         */
        public boolean exists() { return !team.isEmpty(); }

        public void encode(FriendlyByteBuf b) {
            // Team name and victory text are both written and read with a 24-character limit.
            team.encode(b); b.writeUtf(name, 24);
            b.writeUtf(victory, 24); design.encode(b);
            // youLead goes before the member count, and decode reads it in that same place.
            b.writeBoolean(youLead); b.writeVarInt(members.size());
            members.forEach(m -> m.encode(b));
        }
        public static TeamView decode(FriendlyByteBuf b) {
            TeamPattern team = TeamPattern.decode(b);
            String n = b.readUtf(24), v = b.readUtf(24);
            BannerDesign d = BannerDesign.decode(b);
            boolean youLead = b.readBoolean();
            int count = b.readVarInt(); List<Member> members = new ArrayList<>(count);
            for (int i = 0; i < count; i++) members.add(Member.decode(b));
            return new TeamView(team, n, v, d, members, youLead);
        }
    }

    /** Everything the Prize tab shows. {@code youMayStock} is whether the viewer may edit the horn's rules. */
    public record PrizeInfo(boolean awarded, TeamPattern winner, boolean yoursToTake, boolean openToAll,
                            long secondsToOpen, boolean youMayStock) {
        /**
         * Used when the horn has no server level: not awarded, nothing to take and nothing to
         * stock.
         */
        public static final PrizeInfo EMPTY = new PrizeInfo(false, TeamPattern.NONE, false, false, 0L, false);

        public void encode(FriendlyByteBuf b) {
            // Booleans and the winner's pattern in declaration order, with secondsToOpen as a
            // varlong.
            b.writeBoolean(awarded); winner.encode(b); b.writeBoolean(yoursToTake);
            b.writeBoolean(openToAll); b.writeVarLong(secondsToOpen); b.writeBoolean(youMayStock);
        }
        public static PrizeInfo decode(FriendlyByteBuf b) {
            return new PrizeInfo(b.readBoolean(), TeamPattern.decode(b), b.readBoolean(),
                    b.readBoolean(), b.readVarLong(), b.readBoolean());
        }
    }

    /**
     * What this horn knows of its bracket. {@code youMayRace} is computed on the server by
     * {@link Brackets#mayRace} and sent as is.
     */
    public record BracketView(String race, boolean entered, String bracket, String jarl, boolean approved,
                              int section, int sections, int advancing, boolean random, boolean youMayRace) {
        /**
         * With no bracket the viewer may race. bracketOn builds the same shape, with the horn's
         * race name, for a horn on no board.
         */
        public static final BracketView NONE = new BracketView("", false, "", "", false, 0, 0, 0, false, true);

        public void encode(FriendlyByteBuf b) {
            b.writeUtf(race, 24); b.writeBoolean(entered); b.writeUtf(bracket, 24);
            // The jarl's name is fitted and limited like player names. Race and bracket names are
            // limited to 24 characters.
            b.writeUtf(RaceNetwork.fitName(jarl), RaceNetwork.MAX_PLAYER_NAME); b.writeBoolean(approved); b.writeVarInt(section);
            b.writeVarInt(sections); b.writeVarInt(advancing);
            b.writeBoolean(random); b.writeBoolean(youMayRace);
        }
        public static BracketView decode(FriendlyByteBuf b) {
            return new BracketView(b.readUtf(24), b.readBoolean(), b.readUtf(24),
                    b.readUtf(RaceNetwork.MAX_PLAYER_NAME), b.readBoolean(), b.readVarInt(), b.readVarInt(), b.readVarInt(),
                    b.readBoolean(), b.readBoolean());
        }
    }

    /** Server: writes what the client constructor reads, in the same order. */
    public static void writeOpenData(FriendlyByteBuf buf, DragonHornBlockEntity horn, UUID viewer) {
        BlockPos pos = horn.getBlockPos();
        buf.writeBlockPos(pos);
        horn.config().encode(buf);
        buf.writeVarInt(horn.teamMask());
        List<TeamPattern> customs = horn.customTeams();
        buf.writeVarInt(customs.size());
        customs.forEach(t -> t.encode(buf));
        Level level = horn.getLevel();
        // Recomputed here rather than copied from an open menu, so each value is read when the
        // packet is written.
        SignalChannel channel = level == null ? SignalChannel.NONE : SignalChannel.under(level, pos);
        channel.encode(buf);
        List<Tool> tools = level instanceof ServerLevel sl ? toolsOn(sl, pos) : List.of();
        buf.writeVarInt(tools.size());
        tools.forEach(t -> t.encode(buf));
        // Null when the level is missing or not a ServerLevel. Each later field then falls back to
        // the same default the server constructor uses.
        ServerLevel server = level instanceof ServerLevel found ? found : null;
        writeZone(buf, server == null ? null : zoneInfo(server, pos, ZoneSlot.START));
        writeZone(buf, server == null ? null : zoneInfo(server, pos, ZoneSlot.FINISH));
        List<RacerInfo> roster = server == null ? List.of() : playersOn(server, horn);
        buf.writeVarInt(roster.size());
        roster.forEach(r -> r.encode(buf));
        (server == null ? Perms.OPEN : permsOn(server, horn, viewer)).encode(buf);
        buf.writeVarLong(server == null ? 0L : Races.get(server).secondsLeft(server, pos));
        buf.writeBoolean(server != null && Races.get(server).isRunning(pos));
        (server == null ? TeamView.NONE : teamView(server, horn, viewer)).encode(buf);
        horn.sheepValues().encode(buf);
        Map<TeamPattern, Integer> table = server == null ? Map.of() : Races.get(server).standingsAt(pos);
        buf.writeVarInt(table.size());
        // Each standing is written as its team pattern followed by its points.
        table.forEach((team, points) -> {
            team.encode(buf);
            buf.writeVarInt(points);
        });
        List<RaceHud.Score> board = server == null ? List.of() : Races.get(server).scoresAt(server, pos);
        buf.writeVarInt(board.size());
        board.forEach(line -> line.encode(buf));
        (server == null ? PrizeInfo.EMPTY : prizeOn(server, horn, viewer)).encode(buf);
        (server == null ? BracketView.NONE : bracketOn(server, horn, viewer)).encode(buf);
        List<BannerView> shelf = server == null ? List.of() : bannersOn(server, viewer);
        buf.writeVarInt(shelf.size());
        shelf.forEach(banner -> banner.encode(buf));
        // Ghost info goes last, matching the final read in the client constructor.
        Ghosts.infoOn(server, pos).encode(buf);
    }

    /**
     * Builds one view per banner on the level's shelf, seen from this viewer.
     */
    public static List<BannerView> bannersOn(ServerLevel level, UUID viewer) {
        TeamBanners shelf = TeamBanners.get(level);
        List<BannerView> views = new ArrayList<>();
        for (TeamBanners.Banner banner : shelf.all()) {
            boolean lead = banner.ledBy(viewer);
            List<TeamBanners.Applicant> queue = shelf.waitingOn(banner.name());
            // The asked flag is computed for every viewer, while the queue itself is passed on
            // only to the banner's leader.
            boolean asked = queue.stream().anyMatch(a -> a.id().equals(viewer));
            // Members travel only as a count, not as names.
            views.add(new BannerView(banner.name(), banner.team(), banner.badge(), banner.members().size(),
                    banner.open(), lead, banner.has(viewer), asked, lead ? queue : List.of()));
        }
        return views;
    }

    /**
     * Before any claim, taking follows rule-edit rights; once a claim exists, PrizeClaims.mayTake
     * decides. PrizeSlot.mayPickup's server branch has the same shape but tests awarded(pos).
     */
    public static PrizeInfo prizeOn(ServerLevel level, DragonHornBlockEntity horn, UUID viewer) {
        PrizeClaims claims = PrizeClaims.get(level);
        BlockPos pos = horn.getBlockPos();
        PrizeClaims.Claim claim = claims.claimAt(pos);
        return new PrizeInfo(claim != null, claim == null ? TeamPattern.NONE : claim.team(),
                claim == null ? horn.mayEditRules(viewer) : claims.mayTake(level, pos, viewer),
                claims.openToAll(level, pos), claims.secondsUntilOpen(level, pos), horn.mayEditRules(viewer));
    }

    public static BracketView bracketOn(ServerLevel level, DragonHornBlockEntity horn, UUID viewer) {
        BlockPos pos = horn.getBlockPos();
        Brackets brackets = Brackets.get(level);
        BlockPos board = brackets.boardOf(pos);
        // A horn on no bracket board shows as not entered, in section 0 and free to race.
        if (board == null) return new BracketView(horn.raceName(), false, "", "", false, 0, 0, 0, false, true);
        Brackets.Bracket bracket = brackets.at(board);
        // A horn with no entry in its bracket shows section 0.
        Brackets.Entry entry = bracket.entryFor(pos);
        return new BracketView(horn.raceName(), true, bracket.name(), bracket.jarlName(), bracket.isApproved(pos),
                entry == null ? 0 : entry.section(), bracket.sections(), bracket.advancing(), bracket.randomDraw(),
                Brackets.mayRace(level, pos, viewer));
    }

    public static TeamView teamView(ServerLevel level, DragonHornBlockEntity horn, UUID viewer) {
        TeamPattern team = horn.teamOf(level, viewer);
        // A viewer on no team gets NONE, with no member lookup.
        if (team.isEmpty()) return TeamView.NONE;
        DragonHornBlockEntity.TeamInfo info = horn.infoOf(team);
        // With no team info the viewer is taken as leader, so youLead ends up true.
        UUID leader = info == null ? viewer : info.leader();
        List<Member> members = new ArrayList<>();
        for (UUID id : RaceRoster.get(level).team(horn.getBlockPos(), team)) {
            // The player list covers the whole server, so a member online anywhere is shown by
            // name.
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(id);
            // Offline members are shown by the start of their UUID.
            members.add(new Member(id,
                    player == null ? id.toString().substring(0, 8) : player.getGameProfile().getName(),
                    id.equals(leader)));
        }
        // Reversing the Boolean order puts true first, so the leader heads the list, then the rest
        // A to Z ignoring case. For example, leader Zed with bob and Amy gives Zed, Amy, bob.
        members.sort(Comparator.comparing(Member::leader).reversed()
                .thenComparing(Member::name, String.CASE_INSENSITIVE_ORDER));
        // The team's stored design, or BannerDesign.NONE without info, is passed with the team to
        // BannerDesign.orColours.
        BannerDesign flag = BannerDesign.orColours(info == null ? BannerDesign.NONE : info.design(), team);
        return new TeamView(team, info == null ? "" : info.name(), info == null ? "" : info.victory(), flag, members,
                viewer.equals(leader));
    }

    /**
     * Takes every player on the server's player list, not only this level's, and asks the horn for
     * each one's role, team and flags.
     */
    public static List<RacerInfo> playersOn(ServerLevel level, DragonHornBlockEntity horn) {
        List<RacerInfo> roster = new ArrayList<>();
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            UUID id = player.getUUID();
            roster.add(new RacerInfo(id, player.getGameProfile().getName(), horn.roleOf(level, id),
                    horn.teamOf(level, id), horn.isHeir(id), horn.isBanned(id)));
        }
        // Sorted by name ignoring case, so the client list is stable between openings.
        roster.sort(Comparator.comparing(RacerInfo::name, String.CASE_INSENSITIVE_ORDER));
        return roster;
    }

    public static Perms permsOn(ServerLevel level, DragonHornBlockEntity horn, UUID viewer) {
        Map<UUID, PersonInfo> offline = new LinkedHashMap<>();
        // Heirs go in first, with heir set to true and their real ban flag.
        horn.heirs().forEach((id, name) -> offline.put(id, new PersonInfo(id, name, true, horn.isBanned(id), false)));
        // computeIfAbsent keeps an heir's existing entry, so a banned heir appears once with both
        // flags from the heir pass.
        horn.banned().forEach((id, name) -> offline.computeIfAbsent(id, key -> new PersonInfo(id, name, false, true, false)));
        // Removing online players leaves only offline people; online ones reach the client through
        // players instead.
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) offline.remove(player.getUUID());
        List<PersonInfo> people = new ArrayList<>(offline.values());
        people.sort(Comparator.comparing(PersonInfo::name, String.CASE_INSENSITIVE_ORDER));
        UUID chieftain = horn.chieftain();
        // A null chieftain becomes HornOrder.UNKNOWN so it can be written as a UUID and read back
        // by claimed().
        return new Perms(chieftain == null ? RaceNetwork.HornOrder.UNKNOWN : chieftain, horn.chieftainName(),
                horn.isChieftain(viewer), horn.mayEditRules(viewer), people);
    }

    private static void writeZone(FriendlyByteBuf buf, @Nullable ZoneInfo zone) {
        // The presence flag lets the client leave a missing zone null.
        buf.writeBoolean(zone != null);
        if (zone != null) zone.encode(buf);
    }

    @Nullable
    public static ZoneInfo zoneInfo(ServerLevel level, BlockPos hornPos, ZoneSlot slot) {
        RaceZones.Region region = RaceZones.get(level).zoneOf(level, hornPos, slot);
        // No region for this slot means no zone, which writeZone sends as false.
        if (region == null) return null;
        BoundingBox box = region.hull();
        // BoundingBox spans count both ends: minX 0 and maxX 4 give xSpan 5.
        return new ZoneInfo(new BlockPos(box.minX(), box.minY(), box.minZ()), box.getXSpan(), box.getYSpan(),
                box.getZSpan(), region.pieces());
    }

    public static List<Tool> toolsOn(ServerLevel level, BlockPos hornPos) {
        SignalChannel channel = SignalChannel.under(level, hornPos);
        // An empty channel yields no tools, without querying the network.
        if (channel.isEmpty()) return List.of();
        List<Tool> found = new ArrayList<>();
        for (SignalNetwork.Member member : SignalNetwork.get(level).membersOn(level, channel)) {
            // The horn itself is on the channel and is skipped.
            if (hornPos.equals(member.component())) continue;
            // An unloaded member is listed at the block above its station with a fixed unloaded
            // label, since its component can't be inspected.
            if (!member.loaded()) {
                found.add(new Tool(member.station().above(), Component.translatable("gui.berksheepmod.horn.unloaded")));
                continue;
            }
            // A loaded member with no component is left out.
            if (member.hasComponent()) found.add(new Tool(member.component(), nameOf(level, member.component())));
        }
        return found;
    }

    private static Component nameOf(ServerLevel level, BlockPos pos) {
        // A dragon stand shows its own label; any other block shows its block name.
        return level.getBlockEntity(pos) instanceof DragonStandBlockEntity stand ? stand.label()
                : level.getBlockState(pos).getBlock().getName();
    }

    public BlockPos pos() { return pos; }
    public SignalChannel channel() { return channel; }
    public List<Tool> tools() { return tools; }
    @Nullable
    public ZoneInfo startZone() { return startZone; }
    @Nullable
    public ZoneInfo endZone() { return endZone; }
    public List<RacerInfo> players() { return players; }
    public Perms perms() { return perms; }

    /** Updates a person's heir and ban flags, online or offline; a banned racer drops to watching. */
    public void setRank(UUID id, boolean heir, boolean banned) {
        // Online racers are searched first. The first match is replaced and the method returns. A
        // ban demotes RACING to WATCHING, a watcher stays watching, and unbanning never restores
        // racing.
        for (int i = 0; i < players.size(); i++) {
            RacerInfo racer = players.get(i);
            if (racer.id().equals(id)) {
                Participation role = banned && racer.role() == Participation.RACING ? Participation.WATCHING : racer.role();
                players.set(i, new RacerInfo(id, racer.name(), role, racer.team(), heir, banned));
                return;
            }
        }
        // Works on a copy and installs it through withOffline. An id found in neither list leaves
        // everything unchanged.
        List<PersonInfo> offline = new ArrayList<>(perms.offline());
        for (int i = 0; i < offline.size(); i++) {
            if (offline.get(i).id().equals(id)) {
                offline.set(i, new PersonInfo(id, offline.get(i).name(), heir, banned, false));
                perms = perms.withOffline(offline);
                return;
            }
        }
    }

    /** Online players and remembered offline people together, sorted by name. */
    public List<PersonInfo> people() {
        // Online racers always appear as online; offline entries keep what permsOn or setRank gave
        // them.
        List<PersonInfo> people = new ArrayList<>(players.size() + perms.offline().size());
        players.forEach(r -> people.add(r.asPerson()));
        people.addAll(perms.offline());
        people.sort(Comparator.comparing(PersonInfo::name, String.CASE_INSENSITIVE_ORDER));
        return people;
    }

    public boolean raceRunning() { return raceRunning; }
    public long secondsLeft() { return secondsLeft; }
    public TeamView yourTeam() { return yourTeam; }
    public SheepValues sheepValues() { return sheep; }
    public void setSheepValues(SheepValues sheep) { this.sheep = sheep; }
    public Map<TeamPattern, Integer> standings() { return standings; }
    public List<RaceHud.Score> scoreboard() { return scoreboard; }
    /**
     * Replaces the racer at the given index, which must lie within players.
     */
    public void setPlayer(int index, RacerInfo racer) { players.set(index, racer); }

    /**
     * Starts as NONE, so nothing is interactive until clickMenuButton picks a group.
     */
    private SlotGroup shown = SlotGroup.NONE;
    private RaceConfig config;
    private int teamMask;
    /**
     * This initializer runs before the constructor body, so each constructor's value replaces the
     * empty list.
     */
    private List<TeamPattern> customTeams = new ArrayList<>();

    // The horn's stock comes first, then the pot; every slot from HORN_SLOTS on is the player's inventory.
    private static final int STOCK_SLOTS = 18;
    /**
     * Eighteen stock slots plus nine pot slots.
     */
    private static final int HORN_SLOTS = 27;

    public RaceConfig config() { return config; }
    public int teamMask() { return teamMask; }
    public List<TeamPattern> customTeams() { return customTeams; }

    /**
     * Stores its own ArrayList of the given teams.
     */
    public void setCustomTeams(List<TeamPattern> teams) { this.customTeams = new ArrayList<>(teams); }
    public void setConfig(RaceConfig c) { this.config = c; }
    public void setTeamMask(int m) { this.teamMask = m; }

    /**
     * Closes the menu once the block at pos is no longer a horn or the player is outside the
     * squared reach of 64.
     */
    @Override    public boolean stillValid(Player player) {
        return player.level().getBlockEntity(pos) instanceof DragonHornBlockEntity
                && HornMonument.withinReach(player, pos, REACH_SQ);
    }

    public PrizeInfo prize() { return prize; }
    public BracketView bracket() { return bracket; }
    public List<BannerView> banners() { return banners; }
    public Ghosts.Info ghosts() { return ghosts; }

    /**
     * Replaces the five per-viewer views together. Position, zones, tools and the other final
     * fields keep their values from opening.
     */
    public void refresh(Perms perms, BracketView bracket, PrizeInfo prize, List<BannerView> banners, Ghosts.Info ghosts) {
        this.perms = perms;
        this.bracket = bracket;
        this.prize = prize;
        this.banners = banners;
        this.ghosts = ghosts;
    }

    public SlotGroup shown() { return shown; }

    /** A button id is the ordinal of the slot group to show. */
    @Override    public boolean clickMenuButton(Player player, int id) {
        // Id 1 shows STOCK, while 3 or -1 return false and leave shown unchanged.
        SlotGroup[] groups = SlotGroup.values();
        if (id < 0 || id >= groups.length) return false;
        this.shown = groups[id];
        return true;
    }

    /**
     * Shift-click: from the horn's slots into the player's inventory, or from the inventory into whichever
     * horn panel is shown.
     */
    @Override
    public net.minecraft.world.item.ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem() || !slot.isActive()) return ItemStack.EMPTY; // a slot that is not showing never pours
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        boolean moved;
        // Indices 0 to 26 are the horn's stock and pot.
        if (index < HORN_SLOTS) {
            if (!slot.mayPickup(player)) return ItemStack.EMPTY; // the pot's disarm, before anything moves
            // Reverse order makes moveItemStackTo try the last slots first, so the hotbar (54 to
            // 62) fills before the main inventory.
            moved = moveItemStackTo(stack, HORN_SLOTS, slots.size(), true);
        } else {
            // POT targets slots 18 to 26 and STOCK targets 0 to 17. NONE would give 0 to 17, but
            // it returns on the next line before the range is used.
            int start = shown == SlotGroup.POT ? STOCK_SLOTS : 0;
            int end = shown == SlotGroup.POT ? HORN_SLOTS : STOCK_SLOTS;
            if (shown == SlotGroup.NONE) return ItemStack.EMPTY; // no panel shown, nowhere to move to
            // moveItemStackTo merges onto a stack without asking mayPlace, so the pot's rule is asked here.
            if (!slots.get(start).mayPlace(stack)) return ItemStack.EMPTY;
            moved = moveItemStackTo(stack, start, end, false);
        }
        // If nothing merged or moved, EMPTY stops the shift-click.
        if (!moved) return ItemStack.EMPTY;
        // An emptied source slot is cleared; a partly moved one is marked changed so it syncs.
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
        // Returns the stack as it was before the move, which tells the caller that something
        // moved.
        return copy;
    }
}
