package net.lorrotix.berksheeplesson.Item.client;

import java.util.List;
import java.util.Map;

import net.lorrotix.berksheeplesson.Item.DragonTargetItem;
import net.lorrotix.berksheeplesson.Item.ModItems;
import net.lorrotix.berksheeplesson.Item.PotionBombItem;
import net.lorrotix.berksheeplesson.Item.PotionBombs;
import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.lorrotix.berksheeplesson.block.entity.DragonTargetBlockEntity;
import net.lorrotix.berksheeplesson.block.entity.PotionBombBlockEntity;
import net.lorrotix.berksheeplesson.paint.bomb.PaintBombItem;
import net.lorrotix.berksheeplesson.paint.mix.MixedPaintItem;
import net.lorrotix.berksheeplesson.paint.mix.SwatchBookItem;
import net.lorrotix.berksheeplesson.race.RacingSilksItem;
import net.lorrotix.berksheeplesson.race.SignalChannel;
import net.lorrotix.berksheeplesson.util.Colours;
import net.lorrotix.berksheeplesson.util.PotionUtils;
import net.lorrotix.berksheeplesson.worldgen.BiomePalettes;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Registers the colour handlers for the mod's tinted items and blocks.
 *
 * Block colours are read from the block entity where one holds the colour, and fall back to
 * white (or a palette colour) where there is no level or position to read from.
 */
@EventBusSubscriber(modid = "berksheepmod", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ModColours {

    /**
     * White leaves the texture's own colour unchanged. Block handlers return it as is, and item
     * handlers get full alpha added in item().
     */
    private static final int UNTINTED = 0xFFFFFF;

    // ---------------------------------------------------------------- items

    @SubscribeEvent
    public static void onItemColours(RegisterColorHandlersEvent.Item event) {
        // Only layer 1 carries the paint colour; layer 0 and any other layer stay untinted.
        item(event, (stack, tintIndex) ->
                        tintIndex == 1 ? MixedPaintItem.colourOf(stack) : UNTINTED,
                ModItems.MIXED_PAINT.get());

        item(event, (stack, tintIndex) ->
                        tintIndex == 1 ? PaintBombItem.colourOf(stack) : UNTINTED,
                ModItems.PAINT_BOMB.get());

        // A swatch book with no colour chosen yet shows a plain paper tone.
        item(event, (stack, tintIndex) -> {
            if (tintIndex != 1) return UNTINTED;
            int chosen = SwatchBookItem.chosenColour(stack);
            // A negative value means no colour has been chosen yet, so the paper tone is shown in
            // its place.
            return chosen < 0 ? 0xC9B48E : chosen;
        }, ModItems.SWATCH_BOOK.get());

        // This handler decides per tint index itself, so no index check is made here.
        item(event, RacingSilksItem::tintOf, ModItems.RACING_SILKS.get());

        // Every bomb in the ordered list shares one handler; GENERIC is registered with the same
        // handler as well.
        for (DeferredHolder<Item, Item> bomb : PotionBombs.ordered())
            item(event, ModColours::tintOf, bomb.get());
        item(event, ModColours::tintOf, PotionBombs.GENERIC.get());

        // Algae moss and its cobble, held as items, show the middle of the algae palette.
        item(event, (stack, tintIndex) -> tintIndex == 0
                        ? BiomePalettes.ALGAE.middle()
                        : UNTINTED,
                ModBlocks.ALGAE_MOSS_BLOCK.get(), ModBlocks.ALGAE_MOSSY_COBBLESTONE.get(), ModBlocks.ALGAE_MOSS_CARPET.get());

        // The fixed-palette moss items show the middle of their own palette.
        FIXED_MOSS.forEach((deco, palette) ->
                item(event, (stack, tintIndex) -> tintIndex == 0
                                ? palette.middle()
                                : UNTINTED,
                        deco.get()));

        // Tints 0 to 3 show the colours drawn on the target.
        item(event, (stack, tintIndex) -> tintIndex < 0 || tintIndex > 3
                        ? UNTINTED
                        : paint(DragonTargetItem.drawn(stack, tintIndex)),
                ModBlocks.DRAGON_TARGET.get());
    }

    /**
     * Wraps each handler so its RGB result gets full alpha: 0xC9B48E becomes 0xFFC9B48E. Handlers
     * therefore return plain RGB and must keep the top byte clear.
     */
    private static void item(RegisterColorHandlersEvent.Item event, ItemColor colour, ItemLike... items) {
        event.register((stack, tintIndex) -> 0xFF000000 | colour.getColor(stack, tintIndex), items);
    }

    // ---------------------------------------------------------------- blocks

    @SubscribeEvent
    public static void onBlockColours(RegisterColorHandlersEvent.Block event) {
        // The bomb's painted wool shows the potion's colour. Read it back off the BlockEntity;
        // with no entity it stays white.
        event.register((state, level, pos, tintIndex) -> {
                    // Without a level or position there is no block entity to read, so the colour
                    // stays white.
                    if (tintIndex != 0 || level == null || pos == null) return UNTINTED;
                    BlockEntity entity = level.getBlockEntity(pos);
                    return entity instanceof PotionBombBlockEntity bomb ? bomb.colour() : UNTINTED;
                },
                ModBlocks.POTION_BOMB.get());

        // The target standing in the world: tints 0 to 3 read the colours drawn on it off its
        // block entity.
        event.register((state, level, pos, tintIndex) -> {
                    // Only tints 0 to 3 reach board.drawn; any other index, or no level or
                    // position, stays white.
                    if (tintIndex < 0 || tintIndex > 3 || level == null || pos == null) return UNTINTED;
                    BlockEntity entity = level.getBlockEntity(pos);
                    return entity instanceof DragonTargetBlockEntity board
                            ? paint(board.drawn(tintIndex)) : UNTINTED;
                },
                ModBlocks.DRAGON_TARGET.get());

        // The core block's strip takes the first colour of its channel.
        event.register((state, level, pos, tintIndex) -> {
                    if (tintIndex != 0 || level == null || pos == null) return UNTINTED;
                    // Only the first colour of the channel is used, and an empty channel gives
                    // white rather than failing on get(0).
                    List<DyeColor> channel = SignalChannel.at(level, pos).colours();
                    return channel.isEmpty() ? UNTINTED : channel.get(0).getTextColor();
                },
                ModBlocks.CHECKPOINT_CORE.get());

        // A stand's disc takes the first colour of its channel too.
        event.register((state, level, pos, tintIndex) -> {
                    // Kept the same as the checkpoint core: first channel colour, or white when
                    // the channel is empty.
                    if (tintIndex != 0 || level == null || pos == null) return UNTINTED;
                    List<DyeColor> channel = SignalChannel.at(level, pos).colours();
                    return channel.isEmpty() ? UNTINTED : channel.get(0).getTextColor();
                },
                ModBlocks.DRAGON_STAND.get());

        // Algae moss and the cobble it grows on take the grass colour where they stand, or the
        // middle of the algae palette without a level.
        event.register((state, level, pos, tintIndex) -> tintIndex != 0
                        ? UNTINTED
                        : level == null || pos == null
                        ? BiomePalettes.ALGAE.middle()
                        : BiomeColors.getAverageGrassColor(level, pos),
                ModBlocks.ALGAE_MOSS_BLOCK.get(), ModBlocks.ALGAE_MOSSY_COBBLESTONE.get(), ModBlocks.ALGAE_MOSS_CARPET.get());

        // The fixed-palette moss is mottled across its palette by position.
        FIXED_MOSS.forEach((deco, palette) ->
                event.register((state, level, pos, tintIndex) -> tintIndex != 0
                                ? UNTINTED
                                : pos == null
                                ? palette.middle()
                                : BiomePalettes.mottled(palette, pos.getX(), pos.getZ()),
                        deco.get()));
    }

    /** The moss blocks that keep one palette wherever they stand. */
    private static final Map<DeferredHolder<Block, Block>, BiomePalettes.Palette> FIXED_MOSS = Map.of(
            ModBlocks.TEAL_ALGAE_MOSS_BLOCK,             BiomePalettes.ALGAE,
            ModBlocks.SAGE_ALGAE_MOSS_BLOCK,     BiomePalettes.GREEN,
            ModBlocks.ICY_ALGAE_MOSS_BLOCK,       BiomePalettes.ICE,
            ModBlocks.DEAD_ALGAE_MOSS_BLOCK,            BiomePalettes.GRAY,
            ModBlocks.TEAL_ALGAE_MOSSY_COBBLESTONE,      BiomePalettes.ALGAE,
            ModBlocks.SAGE_ALGAE_MOSSY_COBBLESTONE, BiomePalettes.GREEN,
            ModBlocks.ICY_ALGAE_MOSSY_COBBLESTONE,   BiomePalettes.ICE,
            ModBlocks.DEAD_ALGAE_MOSSY_COBBLESTONE,         BiomePalettes.GRAY);

    /**
     * Only layer 0 is tinted, and only for a PotionBombItem; the colour comes from the potion on
     * the stack as the item reads it.
     */
    private static int tintOf(ItemStack stack, int tintIndex) {
        if (tintIndex != 0) return UNTINTED;
        return stack.getItem() instanceof PotionBombItem bomb
                ? PotionUtils.getColor(bomb.withPotion(stack))
                : UNTINTED;
    }

    /**
     * Packs 0..1 float components into RGB with no alpha, truncating each one. {1.0, 0.5, 0.0}
     * gives 0xFF7F00, because 0.5 * 255 = 127.5 becomes 127.
     */
    private static int paint(DyeColor colour) {
        float[] rgb = Colours.dye(colour);
        return ((int) (rgb[0] * 255) << 16) | ((int) (rgb[1] * 255) << 8) | (int) (rgb[2] * 255);
    }
}
