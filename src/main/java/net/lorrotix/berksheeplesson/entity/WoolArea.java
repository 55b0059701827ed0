package net.lorrotix.berksheeplesson.entity;

import java.util.List;
import java.util.Locale;

import net.lorrotix.berksheeplesson.util.Colours;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;

/**
 * The areas of a berkian's wool that can be painted: the fleece and three patches.
 */
public enum WoolArea {
    /**
     * Declaration order sets values() and ordinal(), which packet layout and unpainted() indexing
     * rely on; reordering changes the packet format.
     */
    FLEECE(0),
    /**
     * Listed highest rank first, so values() runs fleece then PATCH_3 down to PATCH_1.
     */
    PATCH_3(3),
    PATCH_2(2),
    PATCH_1(1);

    /** The patches, highest rank first. */
    public static final List<WoolArea> PATCHES = List.of(PATCH_3, PATCH_2, PATCH_1);

    /** The colours a fleece may take. */
    public static final List<DyeColor> FLEECE_COLOURS = List.of(DyeColor.WHITE, DyeColor.BLACK);

    /** Whether this colour is one a fleece will carry. */
    public static boolean fleeceTakes(DyeColor colour) {
        return FLEECE_COLOURS.contains(colour);
    }

    /**
     * Lower-cased constant name, e.g. "patch_3"; renaming a constant changes save keys and lang
     * keys.
     */
    private final String id = name().toLowerCase(Locale.ROOT);
    private final int rank;

    WoolArea(int rank) {
        this.rank = rank;
    }

    /** The area's rank; zero for the fleece. */
    public int rank() {
        return rank;
    }

    /** Whether the area is a patch rather than the fleece. */
    public boolean isPatch() {
        // Only the fleece has rank zero.
        return rank != 0;
    }

    /** The area's name in lang and save data, lower case. */
    public String getName() {
        return id;
    }

    /** The area's translated name. */
    public Component display() {
        return Component.translatable("gui.berksheepmod.wool." + id);
    }

    /** The area a saved name names, falling to the fleece for one it does not know. */
    public static WoolArea byName(String name) {
        for (WoolArea area : values()) if (area.id.equals(name)) return area;
        // Unknown or null-free but unmatched names fall to FLEECE instead of throwing.
        return FLEECE;
    }

    /**
     * A blank's worth of tint, indexed by {@link #ordinal()}: the fleece white, every
     * patch {@code null}.
     */
    public static float[][] unpainted() {
        // Patch slots stay null; only the fleece gets a tint.
        float[][] tint = new float[WoolArea.values().length][];
        tint[FLEECE.ordinal()] = Colours.dye(DyeColor.WHITE);
        return tint;
    }
}
