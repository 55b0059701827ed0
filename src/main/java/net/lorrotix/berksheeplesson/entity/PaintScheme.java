package net.lorrotix.berksheeplesson.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.lorrotix.berksheeplesson.util.StackTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The paint a knife carries: for each wool area a dye colour id, {@link #BARE} or
 * {@link #LEAVE} for left alone.
 */
public final class PaintScheme {
    /** Leave the area as the sheep has it. */
    public static final int LEAVE = -2;
    /** Bare it down. */
    public static final int BARE = -1;

    /**
     * Key of the sub-tag on the knife stack that holds one int per area, keyed by area name.
     */
    public static final String TAG = "Knife";

    /** Every possible choice: leave, bare, then each dye colour. */
    public static final List<Integer> CHOICES = choices();

    /** The choice for each area. Missing ones read as leave-alone. */
    private final Map<WoolArea, Integer> wanted;

    private PaintScheme(Map<WoolArea, Integer> wanted) {
        this.wanted = wanted;
    }

    /** A scheme that touches nothing. */
    public static PaintScheme blank() {
        Map<WoolArea, Integer> wanted = new EnumMap<>(WoolArea.class);
        for (WoolArea area : WoolArea.values()) wanted.put(area, LEAVE);
        return new PaintScheme(wanted);
    }

    /**
     * Order is LEAVE (-2), BARE (-1), then dye ids in DyeColor order, so the list is ascending.
     */
    private static List<Integer> choices() {
        List<Integer> all = new ArrayList<>();
        all.add(LEAVE);
        all.add(BARE);
        for (DyeColor colour : DyeColor.values()) all.add(colour.getId());
        return List.copyOf(all);
    }

    /** Would painting this area with this choice be permitted? */
    public static boolean legal(WoolArea area, int choice) {
        if (choice == LEAVE) return true;
        // Only patches can be bared; the fleece never can.
        if (choice == BARE) return area.isPatch();
        // Anything below BARE, or at or past the dye count, is not a choice.
        if (choice < 0 || choice >= DyeColor.values().length) return false;
        // Patches take any dye; the fleece only the colours in WoolArea.FLEECE_COLOURS.
        return area.isPatch() || WoolArea.fleeceTakes(DyeColor.byId(choice));
    }

    /** The choice held for an area, defaulting to {@link #LEAVE}. */
    public int wanted(WoolArea area) {
        return wanted.getOrDefault(area, LEAVE);
    }

    /** The colour an area is to carry, or {@code null} for bare or leave-alone. */
    @Nullable
    public DyeColor colourFor(WoolArea area) {
        int choice = wanted(area);
        // Both negative choices, BARE and LEAVE, give null.
        return choice < 0 ? null : DyeColor.byId(choice);
    }

    /** Whether this scheme would change the area at all. */
    public boolean touches(WoolArea area) {
        return wanted(area) != LEAVE;
    }

    /** Whether this scheme changes nothing. */
    public boolean isBlank() {
        for (WoolArea area : WoolArea.values()) {
            if (touches(area)) return false;
        }
        return true;
    }

    /** This scheme with one area's choice changed, refused onto leave-alone if unlawful. */
    public PaintScheme with(WoolArea area, int choice) {
        // Copies the map so this scheme is left unchanged.
        Map<WoolArea, Integer> next = new EnumMap<>(wanted);
        next.put(area, legal(area, choice) ? choice : LEAVE);
        return new PaintScheme(next);
    }

    /** The scheme a knife holds; blank if it holds none or holds one carrying nothing. */
    public static PaintScheme of(ItemStack stack) {
        CompoundTag tag = StackTag.getTagElement(stack, TAG);
        if (tag == null) return blank();
        Map<WoolArea, Integer> wanted = new EnumMap<>(WoolArea.class);
        for (WoolArea area : WoolArea.values()) {
            // An area with no key reads as leave-alone.
            int choice = tag.contains(area.getName()) ? tag.getInt(area.getName()) : LEAVE;
            // Unlawful saved values become leave-alone rather than failing the load.
            wanted.put(area, legal(area, choice) ? choice : LEAVE);
        }
        return new PaintScheme(wanted);
    }

    /** Writes this scheme onto a knife, carrying every area's choice. */
    public void save(ItemStack stack) {
        CompoundTag tag = StackTag.getOrCreateTagElement(stack, TAG);
        // Every area is written, LEAVE included, so a save overwrites every key already there.
        for (WoolArea area : WoolArea.values()) tag.putInt(area.getName(), wanted(area));
    }

    /** Writes this scheme onto a packet. */
    public void encode(FriendlyByteBuf buf) {
        // The +2 shift keeps values non-negative: LEAVE goes to 0, BARE to 1 and dye 15 to 17,
        // each one VarInt byte. Areas go in WoolArea order, which decode must read in.
        for (WoolArea area : WoolArea.values()) buf.writeVarInt(wanted(area) + 2);
    }

    /** Reads a scheme back off a packet, refusing unlawful choices onto leave-alone. */
    public static PaintScheme decode(FriendlyByteBuf buf) {
        Map<WoolArea, Integer> wanted = new EnumMap<>(WoolArea.class);
        for (WoolArea area : WoolArea.values()) {
            // Undoes the +2 shift; values are read in the same area order they were written.
            int choice = buf.readVarInt() - 2;
            wanted.put(area, legal(area, choice) ? choice : LEAVE);
        }
        return new PaintScheme(wanted);
    }
}
