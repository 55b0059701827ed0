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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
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

// Race zone editor. Clicking a zone source binds the tuner to it and one of
// its slots; two corners then expand or shrink that slot's region.
//
//   * right click on a source binds it (again: steps to the next slot).
//   * sneak + right click on a source flattens its shaped regions to their hull.
//   * right click on any other block sets the second corner, sneak + right
//     click the first; left click on a block sets the first corner.
//   * right click in the air toggles between expand and shrink.
public class RaceTunerItem extends Item {

    public RaceTunerItem(Properties properties) { super(properties); }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        final Level level = context.getLevel();
        final Player player = context.getPlayer();
        if (player == null) return InteractionResult.PASS;
        // Only the server changes the stack and zones. The client reports success without acting,
        // so the hand swing plays and the click is not passed on.
        if (level.isClientSide) return InteractionResult.SUCCESS;

        final ItemStack stack = context.getItemInHand();
        final BlockPos clicked = context.getClickedPos();
        final BlockState state = level.getBlockState(clicked);
        // This can be a horn position rather than the clicked block, so source and clicked may
        // differ.
        final BlockPos source = sourceAt(level, clicked, state);
        if (source != null) {
            final BlockState marker = level.getBlockState(source);
            return player.isShiftKeyDown()
                    ? flatten((ServerLevel) level, source, marker, player)
                    : bind((ServerLevel) level, stack, source, marker, player);
        }
        // Any block that is not a source sets a corner: sneaking sets the first corner, otherwise
        // the second.
        return corner(level, stack, clicked, player, player.isShiftKeyDown() ? FIRST : SECOND);
    }

    // Toggles between expand and shrink mode; the mode is stored on the stack.
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        final ItemStack stack = player.getItemInHand(hand);
        if (level.isClientSide) return InteractionResultHolder.success(stack);
        final CompoundTag tag = StackTag.getOrCreateTag(stack);
        // A stack without the key reads as expanding, so the first toggle switches to shrinking.
        final boolean flipped = !tag.getBoolean(SHRINKING);
        tag.putBoolean(SHRINKING, flipped);
        ping(level, player, flipped ? 0.8F : 1.4F);
        player.displayClientMessage(
            Component.translatable("message.berksheepmod.tuner.mode", mode(flipped)), true);
        return InteractionResultHolder.success(stack);
    }

    // Binds the tuner to the first slot of the source that has a zone.
    // Re-clicking the already bound source continues after the bound slot.
    // If no slot has a zone, the tuner is unbound.
    private InteractionResult bind(ServerLevel level, ItemStack stack, BlockPos source,
                                   BlockState marker, Player player) {
        final RaceZones zones = RaceZones.get(level);
        final List<ZoneSlot> slots = ZoneSlot.of(marker);
        ZoneSlot chosen = null;
        // For the bound source, the search starts after the bound slot. For example, with three
        // slots and index 2 bound, start is 3, which wraps to 0. If the slot is not in the list,
        // indexOf gives -1 and the search starts at 0.
        final int start = source.equals(read(stack, SOURCE))
                ? slots.indexOf(slotOf(stack)) + 1 : 0;
        // Each slot is visited once. If only the bound slot has a zone, it is chosen again. An
        // empty slot list leaves chosen null.
        for (int i = 0; i < slots.size(); i++) {
            final ZoneSlot slot = slots.get(Math.floorMod(start + i, slots.size()));
            if (zones.zoneOf(level, source, slot) != null) { chosen = slot; break; }
        }
        if (chosen == null) {
            unbind(stack);
            ping(level, player, 0.7F);
            player.displayClientMessage(
                Component.translatable("message.berksheepmod.tuner.no_zone",
                        marker.getBlock().getName()), true);
            return InteractionResult.CONSUME;
        }
        final CompoundTag tag = StackTag.getOrCreateTag(stack);
        // Changing the source or the slot drops the stored corners.
        final boolean switched = !source.equals(read(stack, SOURCE))
                || !chosen.getName().equals(tag.getString(SLOT));
        tag.putLong(SOURCE, source.asLong());
        tag.putString(SLOT, chosen.getName());
        if (switched) { tag.remove(FIRST); tag.remove(SECOND); }
        // Zone lookups are repeated here, and the piece count falls back to 0 if this one comes
        // back null.
        final RaceZones.Region region = zones.zoneOf(level, source, chosen);
        ping(level, player, 1.4F);
        player.displayClientMessage(Component.translatable("message.berksheepmod.tuner.bound",
            chosen.display(), marker.getBlock().getName(),
            region == null ? 0 : region.pieces(), mode(shrinking(stack))), true);
        return InteractionResult.CONSUME;
    }

    // Redefines every shaped region of the source as its plain hull box.
    private InteractionResult flatten(ServerLevel level, BlockPos source, BlockState marker,
                                      Player player) {
        final RaceZones zones = RaceZones.get(level);
        int flatted = 0;
        for (ZoneSlot slot : ZoneSlot.of(marker)) {
            final RaceZones.Region zone = zones.zoneOf(level, source, slot);
            // Missing and unshaped zones are left as they are and do not count toward the message.
            if (zone == null || !zone.shaped()) continue;
            final BoundingBox hull = zone.hull();
            // The hull's min and max corners become the two corners of a single box.
            RaceZones.define(level, source, slot,
                    new BlockPos(hull.minX(), hull.minY(), hull.minZ()),
                    new BlockPos(hull.maxX(), hull.maxY(), hull.maxZ()));
            flatted++;
        }
        ping(level, player, flatted > 0 ? 1.0F : 0.7F);
        player.displayClientMessage(Component.translatable(
            flatted > 0 ? "message.berksheepmod.tuner.flattened"
                        : "message.berksheepmod.tuner.nothing_shaped",
            marker.getBlock().getName()), true);
        return InteractionResult.CONSUME;
    }

    // The clicked block if it is a zone source, otherwise the horn the
    // clicked block belongs to, if any.
    @Nullable
    private static BlockPos sourceAt(Level level, BlockPos clicked, BlockState state) {
        // A tagged source wins over a horn lookup when the clicked block is both.
        if (state.is(ModTags.Blocks.RACE_ZONE_SOURCES)) return clicked;
        return HornMonument.hornFor(level, clicked);
    }

    private static void unbind(ItemStack stack) {
        final CompoundTag tag = StackTag.getOrCreateTag(stack);
        tag.remove(SOURCE);
        tag.remove(SLOT);
        tag.remove(FIRST);
        tag.remove(SECOND);
    }

    // Stores a corner and applies the shape once a source and both corners are set.
    private InteractionResult corner(Level level, ItemStack stack, BlockPos pos, Player player, String key) {
        // The corner is stored before the check, so the click that completes the pair applies it
        // at once.
        StackTag.getOrCreateTag(stack).putLong(key, pos.asLong());
        ping(level, player, 1.4F);
        // On success, applyIfReady has already sent its own message, so the corner message is
        // skipped.
        if (applyIfReady(level, stack, player)) return InteractionResult.CONSUME;
        player.displayClientMessage(Component.translatable(
                key.equals(FIRST) ? "message.berksheepmod.tuner.first" : "message.berksheepmod.tuner.second",
                pos.getX(), pos.getY(), pos.getZ()), true);
        if (read(stack, SOURCE) == null) {
            // Sent to chat rather than the action bar, so it is not replaced by the corner message
            // above.
            player.displayClientMessage(Component.translatable("message.berksheepmod.tuner.no_source"), false);
        }
        return InteractionResult.CONSUME;
    }

    // Expands or shrinks the bound region by the corner box, depending on the mode.
    private static boolean applyIfReady(Level level, ItemStack stack, Player player) {
        // Only a ServerLevel can be reshaped; on the client nothing is applied.
        if (!(level instanceof ServerLevel serverLevel)) return false;
        final BlockPos source = read(stack, SOURCE);
        final BlockPos first = read(stack, FIRST);
        final BlockPos second = read(stack, SECOND);
        if (source == null || first == null || second == null) return false;
        if (!level.getBlockState(source).is(ModTags.Blocks.RACE_ZONE_SOURCES)) {
            // The marker was broken out from under the selection.
            StackTag.getOrCreateTag(stack).remove(SOURCE);
            player.displayClientMessage(Component.translatable("message.berksheepmod.tuner.source_gone"), true);
            return false;
        }

        final ZoneSlot slot = slotOf(stack);
        final boolean shrinking = shrinking(stack);
        final BoundingBox box = RaceZones.boxOf(first, second);
        // The last argument is true to expand and false to shrink.
        final RaceZones.Region region = RaceZones.reshape(serverLevel, source, slot, box, !shrinking);
        if (region == null) {
            // The corners are kept, so nothing is lost when the region could not be reshaped.
            player.displayClientMessage(Component.translatable("message.berksheepmod.tuner.zone_gone"), true);
            return false;
        }

        final CompoundTag tag = StackTag.getOrCreateTag(stack);
        // Clearing the corners makes the next pair start fresh, while the source and slot stay
        // bound.
        tag.remove(FIRST);
        tag.remove(SECOND);

        final BoundingBox hull = region.hull();
        player.displayClientMessage(Component.translatable("message.berksheepmod.tuner.shaped",
            mode(shrinking), slot.display(), region.pieces(),
            hull.getXSpan(), hull.getYSpan(), hull.getZSpan()), true);
        return true;
    }

    /**
     * These keys are what existing stacks hold in their tags. Renaming one leaves stored values
     * unread.
     */
    private static final String SOURCE = "ZoneSource";
    private static final String SLOT   = "ZoneSlot";
    private static final String FIRST  = "Pos1";
    private static final String SECOND = "Pos2";
    private static final String SHRINKING = "Shrinking";

    private static Component mode(boolean shrinking) { return Component.translatable(shrinking
            ? "gui.berksheepmod.tuner.shrink" : "gui.berksheepmod.tuner.expand"); }

    private static boolean shrinking(ItemStack stack) {
        final CompoundTag tag = StackTag.getTag(stack);
        return tag != null && tag.getBoolean(SHRINKING);
    }

    // A stack without a tag reads as the main slot.
    private static ZoneSlot slotOf(ItemStack stack) {
        final CompoundTag tag = StackTag.getTag(stack);
        return tag == null ? ZoneSlot.MAIN : ZoneSlot.byName(tag.getString(SLOT));
    }

    @Nullable
    private static BlockPos read(ItemStack stack, String key) {
        final CompoundTag tag = StackTag.getTag(stack);
        // Without the contains check, a missing key would still decode to a position.
        return tag != null && tag.contains(key) ? BlockPos.of(tag.getLong(key)) : null;
    }

    private static void ping(Level level, Player player, float pitch) {
        RaceSounds.tuner(level, player, pitch);
    }

    // Left clicking a block with a tuner in either hand sets the first corner
    // instead of starting to break the block.
    @EventBusSubscriber(modid = "berksheepmod")
    public static class Clicks {

        @SubscribeEvent
        public static void onLeftClick(PlayerInteractEvent.LeftClickBlock event) {
            // Only the start of a click sets a corner, so the later actions of the same click do
            // not repeat it.
            if (event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START) return;
            final ItemStack stack = held(event.getEntity());
            if (!(stack.getItem() instanceof RaceTunerItem tuner)) return;

            // The event is cancelled on both sides before the client return, so neither side
            // starts breaking the block.
            event.setCanceled(true);
            final Level level = event.getLevel();
            if (level.isClientSide) return;

            tuner.corner(level, stack, event.getPos(), event.getEntity(), FIRST);
        }

        // The tuner in the main hand, else the one in the off hand, else the main hand item.
        private static ItemStack held(Player player) {
            final ItemStack main = player.getMainHandItem();
            if (main.getItem() instanceof RaceTunerItem) return main;
            final ItemStack off = player.getOffhandItem();
            // If neither hand holds a tuner, the main hand item is returned, and the caller's
            // instanceof check rejects it.
            return off.getItem() instanceof RaceTunerItem ? off : main;
        }

    }

    // The tuner never breaks blocks.
    @Override
    public boolean canAttackBlock(BlockState state, Level level, BlockPos pos, Player player) {
        return false;
    }

    // Shows the mode, then either a hint or the bound source and stored corners.
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext tooltipContext, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.berksheepmod.race_tuner.mode", mode(shrinking(stack))));

        final BlockPos source = read(stack, SOURCE);
        final BlockPos first = read(stack, FIRST);
        final BlockPos second = read(stack, SECOND);

        // The hint appears only when nothing is stored. A lone corner still shows its coordinates.
        if (source == null && first == null && second == null) {
            tooltip.add(Component.translatable("item.berksheepmod.race_tuner.hint"));
            return;
        }

        if (source != null) {
            tooltip.add(Component.translatable("item.berksheepmod.race_tuner.source",
                    slotOf(stack).display(), source.getX(), source.getY(), source.getZ()));
        }
        if (first != null) tooltip.add(Component.translatable("item.berksheepmod.race_selector.first", first.getX(), first.getY(), first.getZ()));
        if (second != null) tooltip.add(Component.translatable("item.berksheepmod.race_selector.second", second.getX(), second.getY(), second.getZ()));
    }

}
