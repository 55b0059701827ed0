/*
 * Keeps a client-visible copy of the bracket registered at the board's position, plus a nine-slot
 * pot opened through BracketBoardMenu. Every REFRESH_TICKS server ticks, serverTick calls reread.
 * reread rebuilds the name, section count and sorted placard list from the world's Brackets data
 * and sends a block update only when one of them changed. getUpdateTag packs those three fields.
 * loadAdditional reads them back only when the rounds entry is present, which tells an update tag
 * apart from saved data.
 */
package net.lorrotix.berksheeplesson.block.entity;

import java.util.ArrayList;
import java.util.List;

import net.lorrotix.berksheeplesson.race.Brackets;
import net.lorrotix.berksheeplesson.race.menu.BracketBoardMenu;
import net.lorrotix.berksheeplesson.util.Stacks;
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
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * A board showing the bracket at its position: the bracket's name, its number
 * of rounds and its approved entries. It also holds a nine-slot pot.
 */
public class BracketBoardBlockEntity extends BlockEntity implements MenuProvider {

    public static final int POT_SIZE = 9;

    /**
     * At 20 ticks per second this is one second; because serverTick tests game time modulo this
     * value, every board rereads on the same ticks.
     */
    private static final int REFRESH_TICKS = 20;
    /** Most placards one board will show. */
    private static final int MAX_SHOWN = 48;

    /**
     * These keys name the update-tag fields; loadAdditional treats the presence of ROUNDS_KEY as
     * the sign of an update tag rather than a saved one.
     */
    private static final String NAME_KEY = "Board";
    private static final String ROUNDS_KEY = "Rounds";
    private static final String RACES_KEY = "Placards";

    private final SimpleContainer pot = new SimpleContainer(POT_SIZE);

    /** Synced to clients along with the rounds and placards. */
    private String boardName = "";
    /**
     * Until the first reread finds a bracket, the board shows the default section count.
     */
    private int rounds = Brackets.DEFAULT_SECTIONS;

    /** Approved entries shown on the board, sorted by section. */
    private List<Placard> placards = List.of();

    public BracketBoardBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BRACKET_BOARD.get(), pos, state);
        // Any pot change marks the block entity dirty, so the pot contents are saved with the
        // chunk.
        pot.addListener(container -> setChanged());
    }

    public SimpleContainer pot() {
        return pot;
    }

    public String boardName() {
        return boardName;
    }

    public int rounds() {
        return rounds;
    }

    public List<Placard> placards() {
        return placards;
    }

    /** Rereads the bracket every {@link #REFRESH_TICKS} ticks and syncs any change to clients. */
    public static void serverTick(Level level, BlockPos pos, BlockState state, BracketBoardBlockEntity board) {
        // Client levels are skipped; the pattern match also supplies the ServerLevel that the
        // Brackets lookup needs.
        if (!(level instanceof ServerLevel server)) return;
        if (level.getGameTime() % REFRESH_TICKS != 0) return;
        board.reread(server);
    }

    private void reread(ServerLevel level) {
        Brackets brackets = Brackets.get(level);
        // exists is checked first, so a position with no bracket yields an empty name, the default
        // rounds and no placards.
        Brackets.Bracket bracket = brackets.exists(getBlockPos()) ? brackets.at(getBlockPos()) : null;

        String name = bracket == null ? "" : bracket.name();
        int sections = bracket == null ? Brackets.DEFAULT_SECTIONS : bracket.sections();

        List<Placard> drawn = new ArrayList<>();
        if (bracket != null) {
            // Sort by section, then by race name.
            List<Brackets.Entry> approved = new ArrayList<>(bracket.approved());
            // Equal sections fall back to a case-insensitive race name order, so "alpha" sorts
            // before "Beta".
            approved.sort((a, b) -> a.section() != b.section()
                    ? Integer.compare(a.section(), b.section())
                    : String.CASE_INSENSITIVE_ORDER.compare(a.race(), b.race()));
            for (Brackets.Entry entry : approved) {
                // The cap applies after sorting, so when more than 48 entries are approved, the
                // ones in the highest sections are left off.
                if (drawn.size() >= MAX_SHOWN) break;
                drawn.add(new Placard(entry.race(), entry.section(), entry.run()));
            }
        }

        // Compare before storing, so an unchanged bracket sends no packet.
        if (name.equals(boardName) && sections == rounds && drawn.equals(placards)) return;

        boardName = name;
        rounds = sections;
        // Stored as an unmodifiable copy, so callers of placards() cannot change the board's list.
        placards = List.copyOf(drawn);

        // Old and new state are the same, so this only resends block entity data; the client
        // receives getUpdateTag through getUpdatePacket.
        level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    /**
     * Looks the bracket up directly by position, without the exists check that reread makes;
     * getDisplayName uses it for the menu title.
     */
    public Brackets.Bracket bracket(ServerLevel level) {
        return Brackets.get(level).at(getBlockPos());
    }

    /** One approved entry as shown on the board. */
    public record Placard(String race, int section, boolean run) {

        /**
         * These field names apply only inside each placard compound and are separate from the
         * board-level keys.
         */
        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putString("Race", race);
            tag.putInt("Section", section);
            tag.putBoolean("Run", run);
            return tag;
        }

        static Placard load(CompoundTag tag) {
            return new Placard(tag.getString("Race"), tag.getInt("Section"), tag.getBoolean("Run"));
        }
    }

    public AABB getRenderBoundingBox() {
        // The board reaches past its own block.
        return RENDER_BOX.move(getBlockPos());
    }

    /**
     * Spans 4 blocks along x, 3.5 up and 2 along z, offset from the block's corner; move shifts it
     * to the block's position.
     */
    private static final AABB RENDER_BOX = new AABB(-1.5, 0, -0.5, 2.5, 3.5, 1.5);

    @Override
    public Component getDisplayName() {
        // Off the server the bracket cannot be looked up, so the block's own name is used; a blank
        // bracket name on the server falls back the same way.
        if (level instanceof ServerLevel server) {
            String name = bracket(server).name();
            if (!name.isBlank()) return Component.literal(name);
        }
        return getBlockState().getBlock().getName();
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return new BracketBoardMenu(id, inventory, this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Only the pot is saved; the rest is reread from the bracket.
        tag.put("Pot", pot.createTag(Stacks.access()));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);

        // When the tag has no pot entry, the pot keeps its current contents.
        if (tag.contains("Pot")) pot.fromTag(tag.getList("Pot", Tag.TAG_COMPOUND), Stacks.access());

        // Saved tags hold only the pot and no Rounds, so a load from disk stops here and keeps the
        // defaults until the next reread.
        if (!tag.contains(ROUNDS_KEY)) return;

        boardName = tag.getString(NAME_KEY);
        rounds = tag.getInt(ROUNDS_KEY);

        List<Placard> drawn = new ArrayList<>();
        ListTag list = tag.getList(RACES_KEY, Tag.TAG_COMPOUND);
        // Placards are rebuilt in tag order, which is the sorted order that reread produced.
        for (int i = 0; i < list.size(); i++) drawn.add(Placard.load(list.getCompound(i)));
        placards = List.copyOf(drawn);
    }

    // Board name, rounds and placards are sent to clients for drawing.

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Built by hand rather than from the saved data, so the pot contents are not sent to
        // clients.
        CompoundTag tag = new CompoundTag();
        tag.putString(NAME_KEY, boardName);
        tag.putInt(ROUNDS_KEY, rounds);
        ListTag list = new ListTag();
        for (Placard placard : placards) list.add(placard.save());
        tag.put(RACES_KEY, list);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet body comes from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
