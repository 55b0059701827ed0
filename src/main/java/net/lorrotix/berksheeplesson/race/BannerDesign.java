package net.lorrotix.berksheeplesson.race;

import java.util.ArrayList;
import java.util.List;

import net.lorrotix.berksheeplesson.util.Stacks;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.entity.BannerPattern;
import net.minecraft.world.level.block.entity.BannerPatternLayers;
import net.minecraft.world.level.block.entity.BannerPatterns;

/**
 * A team's banner design: a base colour plus up to {@link #MAX_LAYERS} pattern layers, kept by value so it can be
 * sent over the network, saved to NBT and applied to a banner item.
 */
public record BannerDesign(DyeColor base, List<Layer> layers) {

    /** An empty white design. */
    public static final BannerDesign NONE = new BannerDesign(DyeColor.WHITE, List.of());

    /** One dye in one shape. */
    public record Layer(String pattern, DyeColor colour) {
        /**
         * Must write fields in the order decode reads them: pattern id, then colour id.
         */
        public void encode(final FriendlyByteBuf buf) {
            // An id longer than MAX_HASHNAME fails to encode instead of being cut short.
            buf.writeUtf(pattern, MAX_HASHNAME);
            buf.writeVarInt(colour.getId());
        }

        public static Layer decode(final FriendlyByteBuf buf) {
            return new Layer(buf.readUtf(MAX_HASHNAME), DyeColor.byId(buf.readVarInt()));
        }
    }

    /** Most layers kept on top of the base. */
    public static final int MAX_LAYERS = 6;
    private static final String TAG_PATTERNS = "Patterns";
    private static final String TAG_PATTERN = "Pattern";
    private static final String TAG_COLOR = "Color";
    /** Longest pattern id written to or read from the network. */
    public static final int MAX_HASHNAME = 64;

    private static final String BASE = "b";

    /**
     * Keeps the first MAX_LAYERS layers, so 8 layers become layers 0 to 5. List.copyOf makes the
     * list unmodifiable and rejects null layers.
     */
    public BannerDesign {
        layers = layers.size() > MAX_LAYERS
                ? List.copyOf(layers.subList(0, MAX_LAYERS))
                : List.copyOf(layers);   // capped at MAX_LAYERS
    }

    public boolean isEmpty() {
        return layers.isEmpty();
    }

    /** Reads the design off a banner item; {@link #NONE} for anything else. */
    public static BannerDesign of(final ItemStack cloth) {
        if (cloth.getItem() instanceof BannerItem banner) {
            final List<Layer> read = new ArrayList<>();
            // A banner without the component reads as its base colour with no layers.
            final BannerPatternLayers component = cloth.getOrDefault(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY);
            // A leading base layer, as apply writes it, is the design's base colour.
            final boolean based = !component.layers().isEmpty() && component.layers().get(0).pattern().is(BannerPatterns.BASE);
            for (final BannerPatternLayers.Layer layer : component.layers().subList(based ? 1 : 0, component.layers().size())) {
                if (read.size() >= MAX_LAYERS) break;
                // Layers whose pattern has no registry key are dropped; the cap counts only the
                // layers kept.
                layer.pattern().unwrapKey().ifPresent(key ->
                        read.add(new Layer(key.location().toString(), layer.color())));
            }
            return new BannerDesign(based ? component.layers().get(0).color() : banner.getColor(), read);
        }
        return NONE;
    }

    /** A design built from a team's colours: the first as base, the second and third as middle and centre stripes. */
    public static BannerDesign fromColours(final TeamPattern team) {
        final List<DyeColor> colours = team.colours();
        // For example, [RED, BLUE] gives a red base with a blue middle stripe; any colours after
        // the third are ignored.
        if (colours.isEmpty()) return NONE;
        final List<Layer> made = new ArrayList<>();
        if (colours.size() > 1) made.add(new Layer("minecraft:stripe_middle", colours.get(1)));
        if (colours.size() > 2) made.add(new Layer("minecraft:stripe_center", colours.get(2)));
        return new BannerDesign(colours.get(0), made);
    }

    /** The given design, or one built from the team's colours if the design is blank. */
    public static BannerDesign orColours(final BannerDesign design, final TeamPattern team) {
        // Blank means no layers on a white base, so a plain white design is replaced by the team's
        // colours.
        return design.isEmpty() && design.base() == DyeColor.WHITE ? fromColours(team) : design;
    }

    /** Writes the design onto a banner item. */
    public void apply(final ItemStack cloth) {
        final HolderLookup.RegistryLookup<BannerPattern> patterns =
                Stacks.access().lookupOrThrow(Registries.BANNER_PATTERN);
        final BannerPatternLayers.Builder builder = new BannerPatternLayers.Builder();
        // The base colour goes in as the first layer.
        patterns.get(BannerPatterns.BASE).ifPresent(holder -> builder.add(holder, base));
        for (final Layer layer : layers) {
            final ResourceLocation id = ResourceLocation.tryParse(layer.pattern());
            // Malformed ids, and ids missing from the registry, are skipped without error.
            if (id == null) continue;
            patterns.get(ResourceKey.create(Registries.BANNER_PATTERN, id))
                    .ifPresent(holder -> builder.add(holder, layer.colour()));
        }
        cloth.set(DataComponents.BANNER_PATTERNS, builder.build());
    }

    /** A banner item of the base colour carrying this design. */
    public ItemStack asItem() {
        final ItemStack cloth = new ItemStack(BannerBlock.byColor(base));
        apply(cloth);
        return cloth;
    }

    private static CompoundTag layerTag(final String shape, final DyeColor colour) {
        final CompoundTag tag = new CompoundTag();
        tag.putString(TAG_PATTERN, shape);
        tag.putInt(TAG_COLOR, colour.getId());
        return tag;
    }

    public void encode(final FriendlyByteBuf buf) {
        buf.writeVarInt(base.getId());
        buf.writeVarInt(layers.size());
        layers.forEach(layer -> layer.encode(buf));
    }

    public static BannerDesign decode(final FriendlyByteBuf buf) {
        final DyeColor ground = DyeColor.byId(buf.readVarInt());
        // Cap the layer count read off the wire.
        final int count = Math.min(buf.readVarInt(), MAX_LAYERS);
        final List<Layer> read = new ArrayList<>(count);
        for (int i = 0; i < count; i++) read.add(Layer.decode(buf));
        return new BannerDesign(ground, read);
    }

    public void save(final CompoundTag tag, final String key) {
        // A blank design writes no entry; load returns NONE for the missing key, so it survives a
        // save and load unchanged.
        if (isEmpty() && base == DyeColor.WHITE) return;
        final CompoundTag design = new CompoundTag();
        design.putInt(TAG_COLOR, base.getId());
        design.put(TAG_PATTERNS, patternTagWithoutBase());
        tag.put(key, design);
    }

    private ListTag patternTagWithoutBase() {
        // the base colour is stored separately
        final ListTag patterns = new ListTag();
        layers.forEach(layer -> patterns.add(layerTag(layer.pattern(), layer.colour())));
        return patterns;
    }

    public static BannerDesign load(final CompoundTag tag, final String key) {
        // A missing key, or one that is not a compound, loads as NONE.
        if (!tag.contains(key, Tag.TAG_COMPOUND)) return NONE;
        final CompoundTag design = tag.getCompound(key);
        final ListTag patterns = design.getList(TAG_PATTERNS, Tag.TAG_COMPOUND);
        final List<Layer> read = new ArrayList<>();
        for (int i = 0; i < patterns.size() && read.size() < MAX_LAYERS; i++) {
            final CompoundTag layer = patterns.getCompound(i);
            // Pattern ids are not checked here; apply skips any it cannot find.
            read.add(new Layer(layer.getString(TAG_PATTERN), DyeColor.byId(layer.getInt(TAG_COLOR))));
        }
        return new BannerDesign(DyeColor.byId(design.getInt(TAG_COLOR)), read);
    }
}
