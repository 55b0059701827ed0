package net.lorrotix.berksheeplesson.race;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.util.StackTag;
import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

/**
 * Links banner items to the {@linkplain TeamBanners team banner} they were stamped with.
 */
public final class BannerStamp {

    /**
     * Key of the compound in the stack's tag that holds the saved team banner.
     */
    private static final String TAG = "BerksheepTeam";

    private BannerStamp() {}

    /** Whether the stack is any banner item. */
    public static boolean isCloth(final ItemStack stack) {
        return !stack.isEmpty() && stack.is(ItemTags.BANNERS);
    }

    /** The banner in either hand, main hand first.
     *
     * <p>Returns {@link ItemStack#EMPTY} rather than null when neither hand holds one.
     */
    public static ItemStack inHand(final Player player) {
        // InteractionHand.values() lists the main hand before the off hand.
        for (final InteractionHand hand : InteractionHand.values()) {
            final ItemStack stack = player.getItemInHand(hand);
            if (isCloth(stack)) return stack;
        }
        return ItemStack.EMPTY;
    }

    /**
     * The team banner this item was stamped with, or null if it was not stamped for a team.
     *
     * <p>The name also rides in the item's custom name, but that can be changed at an anvil; the stamp is what counts.
     */
    @Nullable
    public static TeamBanners.Banner read(final ItemStack stack) {
        if (!isCloth(stack)) return null;
        final CompoundTag tag = StackTag.getTag(stack);
        // Unstamped banners, and stamps without a team, read as no team.
        if (tag == null || !tag.contains(TAG, Tag.TAG_COMPOUND)) return null;
        final TeamBanners.Banner banner = TeamBanners.Banner.load(tag.getCompound(TAG));
        return banner.team().isEmpty() ? null : banner;
    }

    /**
     * Stamp a banner.
     *
     * <p>Applies the team's design, stores the team data, sets a non-italic custom name and writes the lore.
     */
    public static void stamp(final ItemStack stack, final TeamBanners.Banner banner) {
        // apply replaces the item's whole pattern component, so any earlier design on the banner
        // is lost.
        banner.badge().apply(stack);
        StackTag.getOrCreateTag(stack).put(TAG, banner.save());
        // Custom names render in italics unless told otherwise.
        stack.set(DataComponents.CUSTOM_NAME,
                Component.literal(banner.name()).withStyle(Style.EMPTY.withItalic(false)));
        describe(stack, banner);
    }

    /**
     * The design a banner item is wearing, read off the item itself; {@link BannerDesign#NONE} for anything else.
     */
    public static BannerDesign designOf(final ItemStack stack) {
        return isCloth(stack) ? BannerDesign.of(stack) : BannerDesign.NONE;
    }

    /**
     * Writes the team, member count, openness, victory text and a hint into the item's lore.
     */
    private static void describe(final ItemStack stack, final TeamBanners.Banner banner) {
        final List<Component> lore = new ArrayList<>();
        lore.add(line(Component.translatable("item.berksheepmod.banner.team", banner.team().display()), ChatFormatting.GRAY));
        lore.add(line(Component.translatable("item.berksheepmod.banner.members", banner.members().size()), ChatFormatting.DARK_GRAY));
        lore.add(line(Component.translatable(banner.open()
                        ? "item.berksheepmod.banner.open"
                        : "item.berksheepmod.banner.private"),
                ChatFormatting.DARK_GRAY));
        // The victory line is added only when the text is not blank.
        if (!banner.victory().isBlank())
            lore.add(line(Component.translatable("item.berksheepmod.banner.victory", banner.victory()), ChatFormatting.DARK_GRAY));
        lore.add(line(Component.translatable("item.berksheepmod.banner.hint"), ChatFormatting.DARK_GRAY));
        // The lore is replaced, not appended, so stamping again rewrites it.
        stack.set(DataComponents.LORE, new ItemLore(lore));
    }

    /** A lore line in the given colour, not italic. */
    private static Component line(final Component text, final ChatFormatting colour) {
        // Copied so the caller's component keeps its own style.
        return text.copy().withStyle(Style.EMPTY.withColor(colour).withItalic(false));
    }
}
