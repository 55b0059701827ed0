/*
 * Keeps an ordered list of up to MAX colour swatches, plus a selected index, in the stack's NBT,
 * and opens the book screen when used. Every edit reads the list with swatches(), changes that
 * Java copy, and writes the whole list back through write(), which clamps the stored selection
 * into range. Readers clamp the selection again, so a stale or out-of-range Chosen value still
 * resolves to a valid index, or to -1 when the book is empty. Colours are masked to 24 bits on
 * both read and write.
 */
package net.lorrotix.berksheeplesson.paint.mix;

import java.util.ArrayList;
import java.util.List;

import net.lorrotix.berksheeplesson.paint.mix.client.SwatchBookScreen;
import net.lorrotix.berksheeplesson.util.DistExecutor;
import net.lorrotix.berksheeplesson.util.StackTag;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;

/**
 * Holds a short list of named colour swatches.
 *
 * <p>State is just NBT on the stack, managed from one place by static
 * methods, so every caller edits swatches through the same rules.
 */
public class SwatchBookItem extends Item {

    /** Full after three rows of nine. */
    public static final int MAX = 27;
    /**
     * Longest name kept, in characters; trim() cuts names to this length and the book screen caps
     * its name field at it.
     */
    public static final int NAME_LENGTH = 24;
    /**
     * NBT keys: SWATCHES holds a list of compounds with Colour and Name entries, and CHOSEN holds
     * the selected index.
     */
    private static final String SWATCHES = "Swatches";
    private static final String CHOSEN = "Chosen";

    public SwatchBookItem(Properties props) {
        super(props);
    }

    /** One saved colour: RGB without alpha, and a short name. */
    public record Swatch(int colour, String name) {
    }

    // --- Stack-local model ---------------------------------------------------

    public static List<Swatch> swatches(ItemStack book) {
        // Returns a fresh mutable list, so callers can edit it and pass it back to write(); a
        // stack with no tag gives an empty list.
        List<Swatch> out = new ArrayList<>();
        if (!StackTag.hasTag(book)) return out;
        // A list stored with any other element type reads as empty.
        ListTag list = StackTag.getTag(book).getList(SWATCHES, Tag.TAG_COMPOUND);
        // Entries past MAX are ignored, so a tag holding 30 entries reads as 27, and the next
        // write() drops the rest.
        for (int i = 0; i < list.size() && i < MAX; i++) {
            CompoundTag tag = list.getCompound(i);
            // Masking removes any alpha byte, so a stored 0xFF112233 reads as 0x112233 and colours
            // are never negative.
            out.add(new Swatch(tag.getInt("Colour") & 0xFFFFFF, tag.getString("Name")));
        }
        return out;
    }

    /**
     * Replaces the stored list and the selection together. The selection is clamped: with 3
     * swatches, a chosen of 5 is stored as 2 and a chosen of -1 as 0, while an empty list stores
     * -1.
     */
    private static void write(ItemStack book, List<Swatch> swatches, int chosen) {
        ListTag list = new ListTag();
        for (Swatch swatch : swatches) {
            CompoundTag tag = new CompoundTag();
            tag.putInt("Colour", swatch.colour() & 0xFFFFFF);
            tag.putString("Name", swatch.name());
            list.add(tag);
        }
        CompoundTag tag = StackTag.getOrCreateTag(book);
        tag.put(SWATCHES, list);
        tag.putInt(CHOSEN, swatches.isEmpty() ? -1
                : Math.max(0, Math.min(chosen, swatches.size() - 1)));
    }

    /** The selected index, or -1 for an empty book. */
    public static int chosen(ItemStack book) {
        List<Swatch> swatches = swatches(book);
        if (swatches.isEmpty()) return -1;
        // A missing CHOSEN key means the first swatch, and any stored value outside the list is
        // clamped to its nearest end.
        int idx = StackTag.getTag(book).contains(CHOSEN) ? StackTag.getTag(book).getInt(CHOSEN) : 0;
        return Math.max(0, Math.min(idx, swatches.size() - 1));
    }

    /** The currently selected colour, or -1. */
    public static int chosenColour(ItemStack book) {
        int index = chosen(book);
        // A result of -1 cannot be mistaken for a colour, because stored colours are masked to
        // non-negative 24-bit values.
        return index < 0 ? -1 : swatches(book).get(index).colour();
    }

    /**
     * Add a saved colour. A colour already present gets matched and selected
     * rather than duplicated. Returns false only when a new entry doesn't fit.
     */
    public static boolean add(ItemStack book, int rgb, String name) {
        List<Swatch> swatches = swatches(book);
        for (int i = 0; i < swatches.size(); i++) {
            // Only the masked colour is compared, so requests that differ only in alpha match; the
            // existing name is kept and the new name is discarded.
            if (swatches.get(i).colour() == (rgb & 0xFFFFFF)) {
                write(book, swatches, i);
                return true;
            }
        }
        // The duplicate check runs first, so re-adding a known colour still succeeds on a full
        // book.
        if (swatches.size() >= MAX) return false;
        swatches.add(new Swatch(rgb & 0xFFFFFF, trim(name)));
        write(book, swatches, swatches.size() - 1);
        return true;
    }

    /** Select a swatch. Out-of-range is ignored. */
    public static void choose(ItemStack book, int index) {
        List<Swatch> swatches = swatches(book);
        if (index < 0 || index >= swatches.size()) return;
        write(book, swatches, index);
    }

    public static void rename(ItemStack book, int index, String name) {
        List<Swatch> swatches = swatches(book);
        if (index < 0 || index >= swatches.size()) return;
        // Only the name changes, and the selection is re-read from the tag so that renaming does
        // not move it.
        swatches.set(index, new Swatch(swatches.get(index).colour(), trim(name)));
        write(book, swatches, chosen(book));
    }

    public static void remove(ItemStack book, int index) {
        List<Swatch> swatches = swatches(book);
        if (index < 0 || index >= swatches.size()) return;
        // The selection is read before removal so it can be shifted. With chosen 4, removing index
        // 2 stores 3, keeping the same swatch selected. Removing the chosen swatch leaves the
        // index as it is, so it then points at the following swatch or is clamped to the last one.
        int chosen = chosen(book);
        swatches.remove(index);
        write(book, swatches, chosen > index ? chosen - 1 : chosen);
    }

    static String trim(String name) {
        // Control characters are stripped before whitespace is trimmed and the name is cut to
        // NAME_LENGTH; a null name becomes an empty one.
        String clean = name == null ? "" : name.replaceAll("[\\p{Cntrl}]", "").trim();
        return clean.length() > NAME_LENGTH ? clean.substring(0, NAME_LENGTH) : clean;
    }

    // --- Interaction ---------------------------------------------------------

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack book = player.getItemInHand(hand);
        // Only the client opens the screen; the server just reports success, and edits arrive
        // later as packets from that screen.
        if (level.isClientSide) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> SwatchBookScreen.open(hand));
        }
        return InteractionResultHolder.sidedSuccess(book, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack book, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        List<Swatch> swatches = swatches(book);
        int chosen = chosen(book);
        // A chosen index of -1 means an empty book, so only the count line and the tip are shown.
        if (chosen >= 0) {
            Swatch selected = swatches.get(chosen);
            // The square glyph is tinted with the swatch colour, and an unnamed swatch shows its
            // hex code alone.
            tooltip.add(Component.literal("■ ").withStyle(style -> style.withColor(selected.colour()))
                    .append(Component.literal(selected.name().isEmpty()
                            ? PaintMixing.hex(selected.colour())
                            : selected.name() + " " + PaintMixing.hex(selected.colour()))
                    .withStyle(ChatFormatting.GRAY)));
        }
        tooltip.add(Component.translatable("item.berksheepmod.swatch_book.count",
                        swatches.size(), MAX)
                .withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("item.berksheepmod.swatch_book.tip")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
