package net.lorrotix.berksheeplesson.race;

import java.util.List;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.HornMonument;
import net.lorrotix.berksheeplesson.util.ModTags;
import net.lorrotix.berksheeplesson.util.StackTag;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Binds a source block to a zone slot and draws that slot's zone from two corners.
 *
 * <p>The selector can be bound to any tagged zone source, or to a horn found through its monument.
 *
 * <p><b>Usage:</b>
 * <ol>
 *   <li>Click a source to bind to one of its zone slots; clicking the same source again cycles the slot.</li>
 *   <li>Left-click or shift-use a block for the first corner, use a block for the second corner.</li>
 *   <li>Shift-click a source to clear all of that source's zones.</li>
 * </ol>
 */
public class RaceSelectorItem extends Item {
    /**
     * Keys in the stack's own tag; renaming any of them makes existing selectors lose their
     * binding or corners.
     */
    private static final String SOURCE = "ZoneSource";
    private static final String SLOT = "ZoneSlot";
    private static final String FIRST = "Pos1";
    private static final String SECOND = "Pos2";

    public RaceSelectorItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        // Uses without a player, such as automated ones, are left to other handlers.
        if (player == null) return InteractionResult.PASS;

        // The client only acknowledges the click; the change is made on the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;

        ItemStack stack = context.getItemInHand();
        BlockPos clicked = context.getClickedPos();
        BlockState clickedState = level.getBlockState(clicked);
        // A tagged block is a source itself; otherwise the click may still reach a horn through
        // its monument, so the source can differ from the clicked block.
        BlockPos source = sourceAt(level, clicked, clickedState);

        if (source != null) {
            // The state is read again at the source, because it may not be the block that was
            // clicked.
            return player.isShiftKeyDown()
                    ? clear(level, source, player)
                    : bind((ServerLevel) level, stack, source, level.getBlockState(source), player);
        }

        // Plain use on a block that is not a source sets the second corner; shift-use sets the
        // first.
        boolean firstCorner = player.isShiftKeyDown();
        return corner(level, stack, clicked, player, firstCorner ? FIRST : SECOND);
    }

    /** Bind the selector to this source and the slot chosen by {@link #pickSlot}. */
    private InteractionResult bind(ServerLevel level, ItemStack stack, BlockPos source, BlockState state, Player player) {
        RaceZones zones = RaceZones.get(level);
        List<ZoneSlot> slots = ZoneSlot.of(state);
        // A source with no zone slots leaves the stack unchanged.
        if (slots.isEmpty()) return InteractionResult.PASS;

        // Must run before SOURCE is overwritten below, because it compares against the previously
        // bound source to decide whether to rotate.
        ZoneSlot pick = pickSlot(level, zones, stack, source, slots);

        CompoundTag tag = StackTag.getOrCreateTag(stack);
        tag.putLong(SOURCE, source.asLong());
        tag.putString(SLOT, pick.getName());
        // A fresh binding starts a fresh pair of corners.
        tag.remove(FIRST);
        tag.remove(SECOND);

        ping(level, player);
        boolean redrawing = zones.zoneOf(level, source, pick) != null;
        player.displayClientMessage(Component.translatable(redrawing
                ? "message.berksheepmod.selector.redraw" : "message.berksheepmod.selector.bound",
                pick.display(), state.getBlock().getName(),
                SignalChannel.under(level, source).display()), true);
        return InteractionResult.CONSUME;
    }

    /**
     * Which slot a binding should drive. Re-binding the same source rotates through its slots (wrapping);
     * binding a new source picks its first slot without a zone, or the first slot if all are drawn.
     */
    private static ZoneSlot pickSlot(ServerLevel level, RaceZones zones, ItemStack stack, BlockPos source, List<ZoneSlot> slots) {
        // With nothing bound, read returns null and this is never equal, so the first-free-slot
        // search runs.
        if (source.equals(read(stack, SOURCE))) {
            int here = slots.indexOf(slotOf(stack));
            // With three slots, index 2 wraps to 0; a stored slot not in this list (index -1) also
            // restarts at 0.
            return slots.get(here < 0 ? 0 : (here + 1) % slots.size());
        }
        for (ZoneSlot slot : slots) {
            if (zones.zoneOf(level, source, slot) == null) return slot;
        }
        return slots.get(0);
    }

    /** Forget the bound source, slot and corners. */
    private static void unbind(ItemStack stack) {
        CompoundTag tag = StackTag.getOrCreateTag(stack);
        tag.remove(SOURCE);
        tag.remove(SLOT);
        tag.remove(FIRST);
        tag.remove(SECOND);
    }

    /** Forget all of this source's zones. */
    private InteractionResult clear(Level level, BlockPos source, Player player) {
        // Only the zones are forgotten; a selector bound to this source keeps its binding.
        RaceZones.forgetAll(level, source);
        ping(level, player);
        player.displayClientMessage(Component.translatable("message.berksheepmod.selector.cleared",
                level.getBlockState(source).getBlock().getName()), true);
        return InteractionResult.CONSUME;
    }

    /** Store one corner under {@code key}, then define the zone if everything is in place. */
    private InteractionResult corner(Level level, ItemStack stack, BlockPos pos, Player player, String key) {
        // The corner is stored before checking readiness and replaces any earlier corner under the
        // same key.
        StackTag.getOrCreateTag(stack).putLong(key, pos.asLong());
        ping(level, player);

        BoundingBox zone = defineIfReady(level, stack, player);
        if (zone == null && read(stack, SOURCE) != null
                && (read(stack, FIRST) == null || read(stack, SECOND) == null)) {
            // No zone was defined yet and nothing else was reported: report the corner just stored.
            player.displayClientMessage(Component.translatable(
                    key.equals(FIRST) ? "message.berksheepmod.selector.first" : "message.berksheepmod.selector.second",
                    pos.getX(), pos.getY(), pos.getZ()), true);
        }
        return InteractionResult.CONSUME;
    }

    /** If a source and both corners are held, write that source's selected slot and clear the binding. */
    @Nullable
    private static BoundingBox defineIfReady(Level level, ItemStack stack, Player player) {
        // Zones are written only on the server.
        if (!(level instanceof ServerLevel server)) return null;
        BlockPos source = read(stack, SOURCE);
        BlockPos first = read(stack, FIRST);
        BlockPos second = read(stack, SECOND);
        if (source == null || first == null || second == null) {
            if (source == null) {
                // A corner with nothing bound: say what is missing.
                player.displayClientMessage(Component.translatable("message.berksheepmod.selector.no_source"), true);
            }
            return null;
        }

        // The source may have been broken or replaced since binding; only the source is dropped,
        // so the corners and slot survive a re-bind.
        if (!level.getBlockState(source).is(ModTags.Blocks.RACE_ZONE_SOURCES)) {
            StackTag.getOrCreateTag(stack).remove(SOURCE);
            player.displayClientMessage(Component.translatable("message.berksheepmod.selector.source_gone"), true);
            return null;
        }

        ZoneSlot slot = slotOf(stack);
        BoundingBox zone = RaceZones.boxOf(first, second);
        // Only the main zone must contain its source, with one block of slack.
        if (slot == ZoneSlot.MAIN && !zone.inflatedBy(1).isInside(source)) {
            player.displayClientMessage(Component.translatable("message.berksheepmod.selector.detached",
                    level.getBlockState(source).getBlock().getName()), true);
            return null;
        }

        RaceZones.define(server, source, slot, first, second);
        // Unbinding after a successful define means the next corner needs a fresh bind and cannot
        // redraw the same slot by accident.
        unbind(stack);
        player.displayClientMessage(Component.translatable("message.berksheepmod.selector.zone",
                slot.display(), zone.getXSpan(), zone.getYSpan(), zone.getZSpan(),
                SignalChannel.under(level, source).display()), true);
        return zone;
    }

    /** Turns a left-click on a block with the selector into the first corner instead of mining. */
    @EventBusSubscriber(modid = "berksheepmod")
    public static class Clicks {
        @SubscribeEvent
        public static void onLeftClick(PlayerInteractEvent.LeftClickBlock event) {
            // Only the start of a click counts, so held or aborted clicks do not store the corner
            // again.
            if (event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START) return;
            ItemStack stack = held(event.getEntity());
            if (!(stack.getItem() instanceof RaceSelectorItem selector)) return;

            // Cancelled on both sides so neither starts breaking the block; the corner itself is
            // stored only on the server.
            event.setCanceled(true);
            Level level = event.getLevel();
            if (level.isClientSide) return;
            // Left-click always sets the first corner.
            selector.corner(level, stack, event.getPos(), event.getEntity(), FIRST);
        }

        /**
         * The main hand wins when both hands hold a selector; with none, the main hand is returned
         * and the caller's type check rejects it.
         */
        private static ItemStack held(Player player) {
            ItemStack main = player.getMainHandItem();
            if (main.getItem() instanceof RaceSelectorItem) return main;
            ItemStack off = player.getOffhandItem();
            return off.getItem() instanceof RaceSelectorItem ? off : main;
        }
    }

    @Override
    public boolean canAttackBlock(BlockState state, Level level, BlockPos pos, Player player) {
        return false; // left-click picks a corner; it must never start mining the block
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        BlockPos source = read(stack, SOURCE);
        BlockPos first = read(stack, FIRST);
        BlockPos second = read(stack, SECOND);
        // A selector with nothing stored shows only the usage hint.
        if (source == null && first == null && second == null) {
            tooltip.add(Component.translatable("item.berksheepmod.race_selector.hint"));
            return;
        }
        if (source != null) {
            tooltip.add(Component.translatable("item.berksheepmod.race_selector.source",
                    slotOf(stack).display(), source.getX(), source.getY(), source.getZ()));
        }
        if (first != null) {
            tooltip.add(Component.translatable("item.berksheepmod.race_selector.first", first.getX(), first.getY(), first.getZ()));
        }
        if (second != null) {
            tooltip.add(Component.translatable("item.berksheepmod.race_selector.second", second.getX(), second.getY(), second.getZ()));
        }
    }

    @Nullable
    private static BlockPos sourceAt(Level level, BlockPos clicked, BlockState state) {
        if (state.is(ModTags.Blocks.RACE_ZONE_SOURCES)) return clicked;
        return HornMonument.hornFor(level, clicked);
    }

    /** The slot being drawn, defaulting to the main zone. */
    private static ZoneSlot slotOf(ItemStack stack) {
        CompoundTag tag = StackTag.getTag(stack);
        // Without any tag the slot reads as MAIN.
        return tag == null ? ZoneSlot.MAIN : ZoneSlot.byName(tag.getString(SLOT));
    }

    @Nullable
    private static BlockPos read(ItemStack stack, String key) {
        CompoundTag tag = StackTag.getTag(stack);
        // Checking for the key first lets an unset key read as null rather than as a stored
        // position.
        return tag != null && tag.contains(key) ? BlockPos.of(tag.getLong(key)) : null;
    }

    /** Audible feedback for a selector click. */
    private static void ping(Level level, Player player) {
        RaceSounds.mark(level, player, false);
    }
}
