package net.lorrotix.berksheeplesson.race;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;

/**
 * A team's colour pattern: a sequence of dye colours, in order.
 */
public record TeamPattern(List<DyeColor> colours) {
    /**
     * The empty pattern, meaning no team.
     */
    public static final TeamPattern NONE = new TeamPattern(List.of());

    /** The longest pattern {@link #ring} generates. */
    public static final int MAX_LENGTH = 3;

    /** The limit on custom patterns. */
    public static final int MAX_CUSTOM = 16;

    public TeamPattern {
        // An unmodifiable copy, so later changes to the caller's list do not reach the pattern.
        colours = List.copyOf(colours);
    }

    public static TeamPattern of(DyeColor... colours) {
        return new TeamPattern(List.of(colours));
    }

    public boolean isEmpty() {
        return colours.isEmpty();
    }

    /** "red-red-blue": the colour names joined by dashes. */
    public String key() {
        StringJoiner key = new StringJoiner("-");
        colours.forEach(colour -> key.add(colour.getName()));
        return key.toString();
    }

    public Component display() {
        if (isEmpty()) {
            return Component.translatable("gui.berksheepmod.horn.no_team");
        }

        Component out = null;
        for (DyeColor colour : colours) {
            Component part = Component.translatable("color.minecraft." + colour.getName());
            // Colours are joined with spaces, each translated separately, under an empty literal
            // parent.
            out = out == null ? part : Component.literal("").append(out).append(" ").append(part);
        }
        return out;
    }

    /**
     * A short name for the pattern: the first colour, plus a count of the
     * remaining ones if there are more.
     */
    public Component shortDisplay() {
        if (isEmpty()) {
            return Component.translatable("gui.berksheepmod.horn.no_team");
        }
        Component first = Component.translatable("color.minecraft." + colours.get(0).getName());
        if (colours.size() == 1) {
            return first;
        }
        // For red-blue-yellow this shows red plus a count of 2.
        return Component.translatable("gui.berksheepmod.horn.team_more", first, colours.size() - 1);
    }

    /**
     * Every pattern of the palette's colours up to the given length (clamped
     * to between 1 and {@link #MAX_LENGTH}), shortest first.
     */
    public static List<TeamPattern> ring(List<DyeColor> palette, int length) {
        List<TeamPattern> rings = new ArrayList<>();
        if (palette.isEmpty()) {
            return rings;
        }

        List<List<DyeColor>> level = new ArrayList<>();
        level.add(List.of());
        // The length is clamped to 1..MAX_LENGTH: 0 acts as 1, and 5 acts as 3. A palette of 2 at
        // length 3 gives 2 + 4 + 8 = 14 patterns, ordered by length and then by palette order.
        for (int pick = 0; pick < Math.max(1, Math.min(length, MAX_LENGTH)); pick++) {
            List<List<DyeColor>> next = new ArrayList<>();
            for (List<DyeColor> base : level) {
                for (DyeColor added : palette) {
                    List<DyeColor> longer = new ArrayList<>(base);
                    longer.add(added);
                    next.add(longer);
                    rings.add(new TeamPattern(longer));
                }
            }
            level = next;
        }
        return rings;
    }

    /** {@link #ring} followed by any non-empty extras not already in it. */
    public static List<TeamPattern> ringWith(List<DyeColor> palette, int length, List<TeamPattern> extras) {
        List<TeamPattern> out = new ArrayList<>(ring(palette, length));
        for (TeamPattern extra : extras) {
            // contains compares by record equality, which compares the colour lists.
            if (!extra.isEmpty() && !out.contains(extra)) {
                out.add(extra);
            }
        }
        return out;
    }

    /**
     * The pattern after {@code current} in the ring. An empty pattern starts
     * at the first entry; the last entry, or one not in the ring, wraps to
     * {@link #NONE}.
     */
    public static TeamPattern next(List<TeamPattern> ring, TeamPattern current) {
        if (ring.isEmpty()) {
            return NONE;
        }
        if (current.isEmpty()) {
            return ring.get(0);
        }

        int at = ring.indexOf(current);
        // Repeated calls cycle NONE, first, ..., last, then NONE again. A pattern not in the ring
        // also drops back to NONE.
        if (at < 0 || at == ring.size() - 1) {
            return NONE;
        }
        return ring.get(at + 1);
    }

    /** Parses "red-blue-yellow". */
    @Nullable
    public static TeamPattern parse(String text) {
        if (text == null || text.isBlank()) {
            return null;
        }

        List<DyeColor> colours = new ArrayList<>();
        // Any unknown word, including an empty one from "red--blue", rejects the whole text.
        for (String name : text.toLowerCase().split("-")) {
            DyeColor colour = DyeColor.byName(name, null);
            if (colour == null) {
                return null;
            }
            colours.add(colour);
        }
        // Text made only of dashes splits into no words, so it gives null rather than an empty
        // pattern.
        return colours.isEmpty() ? null : new TeamPattern(colours);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(colours.size());
        colours.forEach(colour -> buf.writeVarInt(colour.getId()));
    }

    public static TeamPattern decode(FriendlyByteBuf buf) {
        int length = buf.readVarInt();
        // Every colour takes at least one byte, so the readable bytes bound the length.
        if (length < 0 || length > buf.readableBytes()) {
            throw new IllegalArgumentException("Pattern length " + length + " exceeds the packet");
        }
        List<DyeColor> colours = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            colours.add(DyeColor.byId(buf.readVarInt()));
        }
        return new TeamPattern(colours);
    }

    public void save(CompoundTag tag, String key) {
        // An empty pattern writes nothing, and load turns a missing key back into NONE.
        if (!isEmpty()) {
            tag.putString(key, key());
        }
    }

    public static TeamPattern load(CompoundTag tag, String key) {
        if (!tag.contains(key)) {
            return NONE;
        }

        TeamPattern pattern = parse(tag.getString(key));
        // Text that fails to parse loads as NONE rather than failing.
        return pattern == null ? NONE : pattern;
    }
}
