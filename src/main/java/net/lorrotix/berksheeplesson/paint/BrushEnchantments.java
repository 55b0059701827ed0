package net.lorrotix.berksheeplesson.paint;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AnvilUpdateEvent;

/**
 * The Brush's enchantment keys, the lookups that read them off a brush, and the anvil recipe that makes a
 * Translucency book.
 */
public final class BrushEnchantments {
    /** A {@link Supplier} of a brush enchantment's resource key. */
    public record Key(ResourceKey<Enchantment> key) implements Supplier<ResourceKey<Enchantment>> {
        /**
         * Returns the same key as key(), so X.get() and X.key() are interchangeable.
         */
        @Override
        public ResourceKey<Enchantment> get() {
            return this.key;
        }
    }

    /**
     * Every brush enchantment lives under the "berksheepmod" namespace, the same mod id the anvil
     * handler subscribes with. A registry with no entry under that id makes holder return null.
     */
    private static Key key(final String path) {
        return new Key(ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath("berksheepmod", path)));
    }

    /** Widens the round footprint: +1 radius per 2 levels. */
    public static final Key BRUSH_SIZE = key("brush_size");
    /** Feathers the dab edge instead of a hard-edged disc. */
    public static final Key SOFTNESS = key("softness");
    /** Lightens or darkens painted cells. */
    public static final Key SHADING = key("shading");
    /** Mixes the brush colour into painted cells. */
    public static final Key TINTING = key("tinting");
    /** Blurs each dabbed cell with its neighbours. */
    public static final Key SMOOTHING = key("smoothing");
    /** Blends between two colours along a line. */
    public static final Key GRADIENT = key("gradient");
    /** Fills the whole struck face. */
    public static final Key BUCKET = key("bucket");
    public static final Key EDGING = key("edging");
    /** Lowers the opacity of a stroke; every level up to three takes another quarter off. */
    public static final Key TRANSLUCENCY = key("translucency");

    private BrushEnchantments() {}

    /** Nothing to wire up here: the anvil handler subscribes itself. */
    public static void register(final IEventBus bus) {}

    // ------------------------------------------------------------------- APPLICATION

    /** The level of {@code enchantment} on a brush, or 0 when it is absent. */
    public static int level(final ItemStack brush, final ResourceKey<Enchantment> enchantment) {
        // A one-slot array, because the lambda cannot assign a local. If several entries match,
        // the last one seen wins.
        final int[] found = {0};
        brush.getTagEnchantments().entrySet().forEach(entry -> {
            if (entry.getKey().is(enchantment)) {
                found[0] = entry.getIntValue();
            }
        });
        return found[0];
    }

    /** The lookup holder for a brush enchantment, for building an enchanted book; null without a level. */
    @Nullable
    public static Holder<Enchantment> holder(@Nullable final Level level, final ResourceKey<Enchantment> key) {
        if (level == null) {
            return null;
        }
        // This is also null when the enchantment registry holds no entry for the key, so callers
        // must check before building a book.
        return level.registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolder(key).orElse(null);
    }

    // ------------------------------------------------------------------- ANVIL

    /**
     * Where the Translucency book is made: a single book on the left and an Air Track on the right yield a
     * Translucency I book.
     */
    @EventBusSubscriber(modid = "berksheepmod")
    public static final class Anvil {
        private static final int COST = 5;

        private Anvil() {}

        @SubscribeEvent
        public static void onAnvil(final AnvilUpdateEvent event) {
            final ItemStack left = event.getLeft();
            final ItemStack right = event.getRight();
            // The left slot must hold exactly one book, because the output is a single enchanted
            // book. A stack of books produces nothing.
            if (!left.is(Items.BOOK) || left.getCount() != 1) {
                return;
            }
            if (!right.is(ModBlocks.AIR_TRACK.get().asItem())) {
                return;
            }
            // The player supplies the level for the registry lookup, so without a player the
            // recipe is skipped.
            if (event.getPlayer() == null) {
                return;
            }
            final Holder<Enchantment> translucency = holder(event.getPlayer().level(), TRANSLUCENCY.get());
            // If Translucency is not registered, no output is set.
            if (translucency == null) {
                return;
            }
            event.setOutput(EnchantedBookItem.createForEnchantment(new EnchantmentInstance(translucency, 1)));
            // The cost is five experience levels, and one Air Track is taken from the right slot.
            event.setCost(COST);
            event.setMaterialCost(1);
        }
    }
}
