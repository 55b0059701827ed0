/*
 * A chest-style menu for a bracket board: it shows a snapshot of the board's bracket (pending and
 * approved races, and the teams that advanced) along with prize info, above a single nine-slot pot
 * row and the player's inventory. On the server, `viewOn` and `prizeOn` build that snapshot from
 * the `Brackets` and `PrizeClaims` data for the viewing player. `writeOpenData` sends the
 * position, view and prize, and the client constructor reads them back in that same order. Every
 * slot stays hidden until `clickMenuButton` selects the POT group, and `refresh` or `setView`
 * replace the snapshot afterwards.
 */
package net.lorrotix.berksheeplesson.race.menu;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.entity.BracketBoardBlockEntity;
import net.lorrotix.berksheeplesson.race.BannerDesign;
import net.lorrotix.berksheeplesson.race.Brackets;
import net.lorrotix.berksheeplesson.race.PrizeClaims;
import net.lorrotix.berksheeplesson.race.RaceNetwork;
import net.lorrotix.berksheeplesson.race.TeamBanners;
import net.lorrotix.berksheeplesson.race.TeamPattern;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class BracketBoardMenu extends AbstractContainerMenu {
    /**
     * 64 is 8 squared, so the menu stays open only while the player is within 8 blocks of the
     * board's centre.
     */
    private static final double REACH_SQ = 64.0D;

    /**
     * One row of the race list. `viewOn` gives pending rows section 0 and run false.
     */
    public record Race(BlockPos horn, String name, int section, boolean run, boolean pending) {
        /**
         * Writes the fields in declaration order, and `decode` reads them in that same order. Both
         * sides cap the name at 24 characters.
         */
        public void encode(FriendlyByteBuf buf) {
            buf.writeBlockPos(horn);
            buf.writeUtf(name, 24);
            buf.writeVarInt(section);
            buf.writeBoolean(run);
            buf.writeBoolean(pending);
        }

        public static Race decode(FriendlyByteBuf buf) {
            return new Race(buf.readBlockPos(), buf.readUtf(24),
                    buf.readVarInt(), buf.readBoolean(), buf.readBoolean());
        }
    }

    /** A team that advanced through a section, with its flag resolved on the server. */
    public record Qualifier(int section, TeamPattern team, int members, BannerDesign flag) {
        /**
         * Only the member count is sent, not the members themselves.
         */
        public void encode(FriendlyByteBuf buf) {
            buf.writeVarInt(section);
            team.encode(buf);
            buf.writeVarInt(members);
            flag.encode(buf);
        }

        public static Qualifier decode(FriendlyByteBuf buf) {
            return new Qualifier(buf.readVarInt(), TeamPattern.decode(buf),
                    buf.readVarInt(), BannerDesign.decode(buf));
        }
    }

    /** The badge of the team's banner, or a flag woven from the team's colours if it has none. */
    private static BannerDesign flagFor(ServerLevel level, TeamPattern team) {
        // Linear scan over every banner. The first banner whose team is equal wins.
        for (TeamBanners.Banner banner : TeamBanners.get(level).all()) {
            if (banner.team().equals(team)) return banner.badge();
        }
        return BannerDesign.fromColours(team);
    }

    /** Everything the board prints, bundled so the two construction paths can't disagree about it. */
    public record View(String name, String jarlName, boolean youAreJarl, int advancing, int sections,
                       boolean random, java.util.List<Race> races, java.util.List<Qualifier> through) {

        /**
         * Used when the block entity's level is not a `ServerLevel`. Advancing defaults to 1 and
         * sections to 2.
         */
        public static final View EMPTY = new View("", "", false, 1, 2, false,
                java.util.List.of(), java.util.List.of());

        public void encode(FriendlyByteBuf buf) {
            buf.writeUtf(name, 24);
            // The Jarl's name is passed through `fitName` before it is written. The board name is
            // not trimmed, so it must already fit within 24 characters.
            buf.writeUtf(RaceNetwork.fitName(jarlName), RaceNetwork.MAX_PLAYER_NAME);
            buf.writeBoolean(youAreJarl);
            buf.writeVarInt(advancing);
            buf.writeVarInt(sections);
            buf.writeBoolean(random);

            // Each list is prefixed with its size, and `decode` reads the count first and then
            // that many entries.
            buf.writeVarInt(races.size());
            races.forEach(race -> race.encode(buf));

            buf.writeVarInt(through.size());
            through.forEach(qualifier -> qualifier.encode(buf));
        }

        public static View decode(FriendlyByteBuf buf) {
            String name = buf.readUtf(24);
            String jarl = buf.readUtf(RaceNetwork.MAX_PLAYER_NAME);
            boolean youAreJarl = buf.readBoolean();
            int advancing = buf.readVarInt();
            int sections = buf.readVarInt();
            boolean random = buf.readBoolean();

            int races = buf.readVarInt();
            java.util.List<Race> out = new java.util.ArrayList<>(races);
            for (int i = 0; i < races; i++) out.add(Race.decode(buf));

            int qualifiers = buf.readVarInt();
            java.util.List<Qualifier> through = new java.util.ArrayList<>(qualifiers);
            for (int i = 0; i < qualifiers; i++) through.add(Qualifier.decode(buf));

            return new View(name, jarl, youAreJarl, advancing, sections, random, out, through);
        }
    }

    public static final int WIDTH = 288;
    public static final int HEIGHT = 222;
    public static final int CONTENT_TOP = 44;
    public static final int CHEST_X = 56;

    public static final int POT_ROWS = 1;
    public static final int POT_TOP = CONTENT_TOP + 20;

    public enum SlotGroup { NONE, POT }

    private final BlockPos pos;
    /** Not final: `setView()` and `refresh()` swap it. */
    private View view;
    /** The prize state as seen by the viewer of this menu. */
    private DragonHornMenu.PrizeInfo prize;
    /**
     * Captured when the menu is built. On the server, `PrizeSlot.mayPlace` checks this player,
     * while `mayPickup` checks the player it is given.
     */
    private final Player viewer;
    /** Null on the client, which has no block entity. */
    @Nullable
    private final BracketBoardBlockEntity block;

    /** Which slot group is shown; chosen through `clickMenuButton`. */
    private SlotGroup shown = SlotGroup.NONE;

    /** Server constructor. */
    public BracketBoardMenu(int id, Inventory inv, BracketBoardBlockEntity be) {
        super(ModMenus.BRACKET_BOARD.get(), id);
        this.pos = be.getBlockPos();
        Level level = be.getLevel();
        // If the level is null or not a server level, the menu falls back to `EMPTY` view and
        // prize.
        ServerLevel server = level instanceof ServerLevel l ? l : null;
        // The server recomputes the view here, separately from the one `writeOpenData` sent, so
        // both sides see data computed from the same source.
        this.view = server == null ? View.EMPTY : viewOn(server, pos, inv.player.getUUID());
        this.prize = server == null ? DragonHornMenu.PrizeInfo.EMPTY : prizeOn(server, pos, inv.player.getUUID());
        this.viewer = inv.player;
        this.block = be;
        // On the server, the pot slots are backed by the block entity's own container.
        layOutSlots(inv, be.pot());
    }

    /** Client constructor. Decodes exactly what `writeOpenData` wrote, in the same order. */
    public BracketBoardMenu(int id, Inventory inv, FriendlyByteBuf extra) {
        super(ModMenus.BRACKET_BOARD.get(), id);
        // The read order must match `writeOpenData`: position, then view, then prize.
        this.pos = extra.readBlockPos();
        this.view = View.decode(extra);
        this.prize = DragonHornMenu.PrizeInfo.decode(extra);
        this.viewer = inv.player;
        this.block = null;
        // A local nine-slot container gives the client the same slot indices as the server. Its
        // contents then arrive through normal menu syncing.
        layOutSlots(inv, new SimpleContainer(9));
    }

    public static void writeOpenData(FriendlyByteBuf buf, BracketBoardBlockEntity be, java.util.UUID viewer) {
        BlockPos pos = be.getBlockPos();
        buf.writeBlockPos(pos);
        // Same fallback as the server constructor: without a server level, empty view and prize
        // are encoded.
        ServerLevel server = be.getLevel() instanceof ServerLevel l ? l : null;
        (server == null ? View.EMPTY : viewOn(server, pos, viewer)).encode(buf);
        (server == null ? DragonHornMenu.PrizeInfo.EMPTY : prizeOn(server, pos, viewer)).encode(buf);
    }

    /**
     * Builds the viewer-specific snapshot. `youAreJarl` depends on `viewer`, so different players
     * get different views.
     */
    public static View viewOn(ServerLevel server, BlockPos board, java.util.UUID viewer) {
        Brackets.Bracket bracket = Brackets.get(server).at(board);

        // Pending races first, then approved ones ordered by section and then by name.
        java.util.List<Race> races = new java.util.ArrayList<>();
        for (Brackets.Entry entry : bracket.pending()) {
            // Pending entries have no section yet, so they are sent as section 0, not run, and
            // pending.
            races.add(new Race(entry.horn(), entry.race(), 0, false, true));
        }
        // Sorting this copy leaves the bracket's own approved list in its original order.
        java.util.List<Brackets.Entry> finished = new java.util.ArrayList<>(bracket.approved());
        // Ordered by section, then by name ignoring case. For example, (2,"Fjord"), (1,"bay"),
        // (1,"Ash") becomes (1,"Ash"), (1,"bay"), (2,"Fjord").
        finished.sort((a, b) -> a.section() != b.section()
                ? Integer.compare(a.section(), b.section())
                : String.CASE_INSENSITIVE_ORDER.compare(a.race(), b.race()));
        for (Brackets.Entry done : finished) {
            races.add(new Race(done.horn(), done.race(), done.section(), done.run(), false));
        }

        java.util.List<Qualifier> through = new java.util.ArrayList<>();
        for (Brackets.Advance advance : bracket.advanced()) {
            through.add(new Qualifier(advance.section(), advance.team(), advance.members().size(),
                    flagFor(server, advance.team())));
        }
        // `List.sort` is stable, so qualifiers in the same section keep the order returned by
        // `advanced()`.
        through.sort((a, b) -> Integer.compare(a.section(), b.section()));

        return new View(bracket.name(), bracket.jarlName(), bracket.isJarl(viewer),
                bracket.advancing(), bracket.sections(), bracket.randomDraw(), races, through);
    }

    public static DragonHornMenu.PrizeInfo prizeOn(ServerLevel server, BlockPos board, java.util.UUID viewer) {
        PrizeClaims claims = PrizeClaims.get(server);
        // A null claim means the board's prize has not been claimed.
        PrizeClaims.Claim claim = claims.claimAt(board);
        boolean youAreJarl = Brackets.get(server).at(board).isJarl(viewer);
        return new DragonHornMenu.PrizeInfo(
                claim != null,
                claim == null ? TeamPattern.NONE : claim.team(),
                // Unclaimed, only the Jarl may take; claimed, whoever the claim allows.
                claim == null ? youAreJarl : claims.mayTake(server, board, viewer),
                claims.openToAll(server, board),
                claims.secondsUntilOpen(server, board),
                // Only the Jarl may stock the pot.
                youAreJarl);
    }

    /**
     * Slots 0–8 are the pot, 9–35 the main inventory (inventory indices 9–35), and 36–44 the
     * hotbar (inventory indices 0–8). For example, r=1, c=2 gives inventory index 20 at x=100.
     * `quickMoveStack` relies on these index ranges.
     */
    private void layOutSlots(Inventory inv, Container pot) {
        for (int col = 0; col < 9; col++) {
            addSlot(new PrizeSlot(pot, col, 64 + col * 18,
                    POT_TOP + DragonHornMenu.chestRowY(0)));
        }
        // Every player-inventory slot is a `PotSlot` too, so the whole grid hides along with the
        // pot.
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) {
                addSlot(new PotSlot(inv, 9 + c + r * 9, 64 + c * 18,
                        POT_TOP + DragonHornMenu.packRowY(POT_ROWS, r)));
            }
        }
        for (int c = 0; c < 9; c++) {
            addSlot(new PotSlot(inv, c, 64 + c * 18, POT_TOP + DragonHornMenu.beltY(POT_ROWS)));
        }
    }

    /** A slot that is active only while the pot group is shown. */
    private class PotSlot extends Slot {
        PotSlot(Container container, int i, int x, int y) {
            super(container, i, x, y);
        }

        @Override
        public boolean isActive() {
            // Shared menu state: flipped by `clickMenuButton`, and checked by every slot.
            return shown == SlotGroup.POT;
        }
    }

    /** A pot slot only the Jarl may fill; taking from it follows the prize claim. */
    private class PrizeSlot extends PotSlot {
        PrizeSlot(Container container, int i, int x, int y) {
            super(container, i, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // On the client, fall back on the synced prize info.
            if (block != null && block.getLevel() instanceof ServerLevel server) {
                // On the server, placing is decided live from the bracket's Jarl, not from the
                // snapshot.
                return Brackets.get(server).at(pos).isJarl(viewer.getUUID());
            }
            return prize.youMayStock();
        }

        @Override
        public boolean mayPickup(Player player) {
            // An awarded prize follows the claim's rule. Otherwise, only the Jarl of the bracket
            // may take.
            if (block != null && block.getLevel() instanceof ServerLevel server) {
                PrizeClaims claims = PrizeClaims.get(server);
                // An awarded prize goes to whoever the claim allows; otherwise only the Jarl may take it.
                return claims.awarded(pos)
                        ? claims.mayTake(server, pos, player.getUUID())
                        : Brackets.get(server).at(pos).isJarl(player.getUUID());
            }
            // On the client, the answer comes from the last synced prize info, which `refresh`
            // updates.
            return prize.yoursToTake();
        }
    }

    public BlockPos pos() { return pos; }

    public View view() { return view; }

    /** Replaces the view the screen draws from. */
    public void setView(View view) { this.view = view; }

    /** Swaps the view and the prize info in one step. */
    public void refresh(View view, DragonHornMenu.PrizeInfo prize) {
        this.view = view;
        this.prize = prize;
    }

    public DragonHornMenu.PrizeInfo prize() { return prize; }

    public SlotGroup shown() { return shown; }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // The id is the `SlotGroup` ordinal: 0 hides the grid, 1 shows the pot. Any other id is
        // rejected by returning false.
        SlotGroup[] groups = SlotGroup.values();
        if (id < 0 || id >= groups.length) return false;
        shown = groups[id];
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        // An empty or hidden slot moves nothing, so shift-clicks have no effect while the grid is
        // closed.
        if (!slot.hasItem() || !slot.isActive()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        // Copied before moving, because `moveItemStackTo` shrinks `stack` in place. The caller
        // gets back what the slot held.
        ItemStack result = stack.copy();

        boolean movedOk;

        if (index < 9) {
            // Taking from the pot is checked here because `moveItemStackTo` does not consult
            // `mayPickup`.
            if (!slot.mayPickup(player)) return ItemStack.EMPTY;
            // The search runs in reverse, so the pot's items fill the hotbar's last slot first.
            movedOk = moveItemStackTo(stack, 9, this.slots.size(), true);
        } else {

            // Anything from the player inventory goes into the pot row, slots 0 to 8.
            // moveItemStackTo merges without asking mayPlace, so only the Jarl's shift-click stocks it.
            if (!slots.get(0).mayPlace(stack)) return ItemStack.EMPTY;
            movedOk = moveItemStackTo(stack, 0, 9, false);
        }

        // If nothing moved, returning EMPTY stops the caller from repeating the shift-click.
        if (!movedOk) return ItemStack.EMPTY;

        // A fully moved stack clears the slot. A partly moved stack only marks the slot changed.
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return result;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu closes if the board is broken or replaced, or if the player walks beyond reach.
        return player.level().getBlockEntity(pos) instanceof BracketBoardBlockEntity &&
               player.distanceToSqr(Vec3.atCenterOf(pos)) <= REACH_SQ;
    }
}
