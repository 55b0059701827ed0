package net.lorrotix.berksheeplesson.race;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.lorrotix.berksheeplesson.block.entity.SheepLauncherBlockEntity;
import net.lorrotix.berksheeplesson.util.StackTag;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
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
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Item that commands a battery: either up to MAX_LAUNCHERS launchers bound by position, or one
 * signal block whose channel names the launchers. Each bind removes the other kind of binding, so
 * a bind never leaves both stored.
 */
public class ArtillerySightItem extends Item {

    /**
     * Only launchers bound by position count against this cap; a battery taken from a signal
     * channel is not capped here.
     */
    public static final int MAX_LAUNCHERS = 5;

    private static final String LAUNCHER = "Launcher";
    private static final String SIGNAL = "Signal";

    /** How far the sight looks for a block to range on. */
    public static final int RANGE = 192;


    public ArtillerySightItem(final Properties properties) {
        super(properties);
    }

    // Clicking a block: a launcher is bound or unbound, a signal block binds its channel (or clears the binding if it is
    // the bound one), anything else becomes the target. Shift-clicking fires the battery.


    @Override
    public InteractionResult useOn(final UseOnContext ctx) {
        final Level level = ctx.getLevel();
        final Player player = ctx.getPlayer();
        if (player == null) return InteractionResult.PASS;
        // The client only reports success so the hand swings; binding, aiming and firing all
        // happen on the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;

        final ItemStack stack = ctx.getItemInHand();

        // Shift is checked before the clicked block, so shift-clicking a launcher or a signal
        // fires the battery rather than binding it.
        if (player.isShiftKeyDown()) {
            volley(level, player, stack);
            return InteractionResult.CONSUME;    // shift-click fires the battery
        }

        final BlockPos clicked = ctx.getClickedPos();
        final BlockState state = level.getBlockState(clicked);

        if (state.is(ModBlocks.SHEEP_LAUNCHER.get()))
            return bindLauncher(level, player, stack, clicked);

        if (state.is(ModBlocks.DRAGON_SIGNAL.get())) {
            // Re-clicking the bound signal lets go of it; clicking any other signal binds it.
            return clicked.equals(boundSignal(stack)) ? unbind(level, player, stack)
                    : bindSignal(level, player, stack, clicked);
        }

        // Anything else is a target. Use the exact hit point rather than the block centre.
        return range(level, player, stack, ctx.getClickLocation());
    }

    @Override
    public InteractionResultHolder<ItemStack> use(final Level level, final Player player,
                                                  final InteractionHand hand) {
        final ItemStack stack = player.getItemInHand(hand);
        if (level.isClientSide) return InteractionResultHolder.success(stack);

        // Shift-right-click ranges the battery on the player's own position.
        if (player.isShiftKeyDown())
            return rangeOnMe(level, player, stack);

        // Fluids are not hit, so the ray goes through water to the block behind it.
        final HitResult hit = player.pick(RANGE, 1f, false);
        if (hit.getType() != HitResult.Type.BLOCK) {
            player.displayClientMessage(
                    Component.translatable("message.berksheepmod.artillery.nothing_there", RANGE),
                    true);
            RaceSounds.ranged(level, player, false);
            return InteractionResultHolder.consume(stack);
        }
        range(level, player, stack, hit.getLocation());
        return InteractionResultHolder.consume(stack);
    }

    private InteractionResult bindLauncher(final Level level, final Player player,
                                            final ItemStack stack, final BlockPos at) {
        // A copy, since boundLaunchers returns an unmodifiable list.
        final List<BlockPos> bound = new ArrayList<>(boundLaunchers(stack));
        final CompoundTag tag = StackTag.getOrCreateTag(stack);

        // Clicking a bound launcher removes it instead of adding it again, so the same position is
        // never stored twice.
        if (bound.remove(at)) {                                      // click a bound launcher again to unbind that one
            writeLaunchers(tag, bound);
            RaceSounds.bound(level, player, false);
            player.displayClientMessage(bound.isEmpty()
                            ? Component.translatable("message.berksheepmod.artillery.unbound")
                            : Component.translatable("message.berksheepmod.artillery.dropped_one",
                                    at.getX(), at.getY(), at.getZ(), bound.size()),
                    true);
            return InteractionResult.CONSUME;
        }

        // This check comes after the unbind branch, so launchers can still be dropped from a full
        // battery.
        if (bound.size() >= MAX_LAUNCHERS) {                         // battery is full
            RaceSounds.bound(level, player, false);
            player.displayClientMessage(Component.translatable(
                            "message.berksheepmod.artillery.battery_full", MAX_LAUNCHERS),
                    true);
            return InteractionResult.CONSUME;
        }

        bound.add(at);
        writeLaunchers(tag, bound);
        tag.remove(SIGNAL);                                          // you can only command a battery by launcher or the signal, not both
        RaceSounds.bound(level, player, true);
        player.displayClientMessage(Component.translatable(
                        "message.berksheepmod.artillery.bound_added",
                        at.getX(), at.getY(), at.getZ(), bound.size(), MAX_LAUNCHERS),
                true);
        return InteractionResult.CONSUME;
    }

    /** Stores the bound launchers as a long array, or removes the entry when none are left. */
    private static void writeLaunchers(final CompoundTag tag, final List<BlockPos> bound) {
        if (bound.isEmpty()) {
            tag.remove(LAUNCHER);
            return;
        }
        final long[] packed = new long[bound.size()];
        // asLong packs x, y and z into one long; boundLaunchers turns each back with BlockPos.of.
        for (int i = 0; i < bound.size(); i++) packed[i] = bound.get(i).asLong();
        tag.putLongArray(LAUNCHER, packed);
    }

    private InteractionResult bindSignal(final Level level, final Player player,
                                          final ItemStack stack, final BlockPos at) {
        // Only the signal's position is stored; its channel is read again from the block every
        // time the battery is needed.
        final SignalChannel channel = SignalChannel.at(level, at);
        if (channel.isEmpty()) {
            // A blank signal has no channel to bind to.
            player.displayClientMessage(
                    Component.translatable("message.berksheepmod.artillery.blank_signal"),
                    true);
            return InteractionResult.CONSUME;
        }
        final CompoundTag tag = StackTag.getOrCreateTag(stack);
        tag.putLong(SIGNAL, at.asLong());
        tag.remove(LAUNCHER);
        RaceSounds.bound(level, player, true);
        player.displayClientMessage(
                Component.translatable("message.berksheepmod.artillery.bound_channel",
                        channel.display()),
                true);
        return InteractionResult.CONSUME;
    }

    private InteractionResult unbind(final Level level, final Player player, final ItemStack stack) {
        final CompoundTag tag = StackTag.getOrCreateTag(stack);
        tag.remove(LAUNCHER);
        tag.remove(SIGNAL);
        RaceSounds.bound(level, player, false);
        player.displayClientMessage(
                Component.translatable("message.berksheepmod.artillery.unbound"),
                true);
        return InteractionResult.CONSUME;
    }

    private InteractionResult range(final Level level, final Player player,
                                     final ItemStack stack, final Vec3 target) {
        // On any level that is not a ServerLevel nothing is aimed, but the click is still
        // consumed.
        if (level instanceof ServerLevel sl) {
            final List<BlockPos> battery = batteryOn(sl, stack);
            if (battery.isEmpty()) {
                // Either nothing is bound or no bound launcher is still there.
                player.displayClientMessage(
                        Component.translatable("message.berksheepmod.artillery.no_battery"),
                        true);
                RaceSounds.ranged(level, player, false);
                return InteractionResult.CONSUME;
            }

            int ranged = 0;
            for (final BlockPos pos : battery) {
                // batteryOn checked only the block state, so a launcher without its block entity
                // is skipped here and not counted as ranged.
                if (!(sl.getBlockEntity(pos) instanceof SheepLauncherBlockEntity launcher)) continue;

                // Each launcher is aimed from its own position; a null setting means the target is out of its reach.
                final ArtilleryAim.Setting setting = ArtilleryAim.solve(sl, launcher, target);
                if (setting == null) continue;

                // floorMod keeps the gear position in 0..7 even for negative turns: -3 gives 5, 11
                // gives 3.
                launcher.setGearDPosition(Math.floorMod(setting.turns(), 8));
                if (!setting.onTooth()) launcher.setFineYaw(setting.yaw());   // between gear positions the yaw is set finely
                launcher.setGearASteps(setting.steps());
                launcher.setTensionSteps(setting.wind());
                ranged++;
            }

            // The success sound plays if at least one launcher was aimed.
            RaceSounds.ranged(level, player, ranged > 0);
            // The total is the whole battery, including launchers skipped above; the int casts
            // round toward zero, so -2.7 shows as -2.
            player.displayClientMessage(
                    ranged == 0
                            ? Component.translatable("message.berksheepmod.artillery.out_of_reach",
                                    battery.size())
                            : Component.translatable("message.berksheepmod.artillery.ranged",
                                    ranged, battery.size(),
                                    (int) target.x, (int) target.y, (int) target.z),
                    true);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.CONSUME;
    }

    /** Ranges the battery on the player's own position. */
    private InteractionResultHolder<ItemStack> rangeOnMe(final Level level, final Player player,
                                                          final ItemStack stack) {
        // Aim slightly above the player's feet.
        final Vec3 here = new Vec3(player.getX(), player.getY() + 0.5, player.getZ());
        range(level, player, stack, here);
        return InteractionResultHolder.consume(stack);
    }

    /**
     * Fires every launcher in the battery; only those whose fire call returns true are counted.
     * Does nothing on a level that is not a ServerLevel.
     */
    private void volley(final Level level, final Player player, final ItemStack stack) {
        if (level instanceof ServerLevel sl) {
            final List<BlockPos> battery = batteryOn(sl, stack);
            int fired = 0;
            for (final BlockPos pos : battery) {
                if (sl.getBlockEntity(pos) instanceof SheepLauncherBlockEntity launcher
                        && launcher.fire(player)) {
                    fired++;
                }
            }
            player.displayClientMessage(battery.isEmpty()
                            ? Component.translatable("message.berksheepmod.artillery.no_battery")
                            : Component.translatable("message.berksheepmod.artillery.fired",
                                    fired, battery.size()),
                    true);
        }
    }

    // Left-click fires the battery. A click on a block is cancelled and handled here; a swing at air is only seen
    // on the client, which asks the server to fire.
    @EventBusSubscriber(modid = "berksheepmod")
    public static class Clicks {
        @SubscribeEvent
        public static void onLeftClick(final PlayerInteractEvent.LeftClickBlock event) {
            // Only the START action fires, so one click gives one volley rather than one per
            // action of the same click.
            if (event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START) return;
            final ItemStack stack = held(event.getEntity());
            if (stack.getItem() instanceof ArtillerySightItem sight) {
                // Cancelling keeps the block from being broken. This handler can run on both
                // sides; volley acts only on a ServerLevel.
                event.setCanceled(true);
                sight.volley(event.getLevel(), event.getEntity(), stack);
            }
        }

        @SubscribeEvent
        public static void onLeftClickEmpty(final PlayerInteractEvent.LeftClickEmpty event) {
            final ItemStack stack = held(event.getEntity());
            if (stack.getItem() instanceof ArtillerySightItem sight) {
                // The packet carries no item; the server looks up the held sight again in
                // volleyFrom.
                RaceNetwork.CHANNEL.sendToServer(new RaceNetwork.Volley());
            }
        }

        /**
         * Main hand first. When neither hand holds a sight it returns the main hand item, so
         * callers must still check the item type.
         */
        private static ItemStack held(final Player player) {
            final ItemStack main = player.getMainHandItem();
            if (main.getItem() instanceof ArtillerySightItem) return main;
            final ItemStack off = player.getOffhandItem();
            return off.getItem() instanceof ArtillerySightItem ? off : main;
        }
    }

    /** Server side of a left-click at air: fires the battery of the sight the player holds. */
    public static void volleyFrom(final Player player) {
        final ItemStack stack = Clicks.held(player);
        if (stack.getItem() instanceof ArtillerySightItem sight)
            sight.volley(player.level(), player, stack);
    }

    @Override
    public boolean canAttackBlock(final BlockState state, final Level level, final BlockPos pos,
                                  final Player player) {
        return false;            // the sight never breaks blocks
    }

    /** Every launcher bound to the sight; empty when none is bound. */
    public static List<BlockPos> boundLaunchers(final ItemStack stack) {
        final CompoundTag tag = StackTag.getTag(stack);
        if (tag == null) return List.of();
        if (tag.contains(LAUNCHER, Tag.TAG_LONG_ARRAY)) {
            final long[] packed = tag.getLongArray(LAUNCHER);
            final List<BlockPos> out = new ArrayList<>(packed.length);
            for (final long one : packed) out.add(BlockPos.of(one));
            // Unmodifiable; callers that change the list must copy it first.
            return List.copyOf(out);
        }
        // A single launcher stored as one long is still read.
        return tag.contains(LAUNCHER, Tag.TAG_LONG) ? List.of(BlockPos.of(tag.getLong(LAUNCHER))) : List.of();
    }

    @Nullable
    public static BlockPos boundSignal(final ItemStack stack) {
        final CompoundTag tag = StackTag.getTag(stack);
        return tag != null && tag.contains(SIGNAL) ? BlockPos.of(tag.getLong(SIGNAL)) : null;
    }

    /** {@link SignalChannel#NONE} if no signal is bound or its position isn't loaded. */
    public static SignalChannel channelOn(final Level level, final ItemStack stack) {
        final BlockPos signal = boundSignal(stack);
        // A signal in an unloaded chunk reads as NONE rather than being read from the level.
        return signal != null && level.isLoaded(signal)
                ? SignalChannel.at(level, signal)
                : SignalChannel.NONE;
    }

    /** The launchers the sight currently commands: the bound ones still standing, or else the launchers on the bound channel. */
    public static List<BlockPos> batteryOn(final ServerLevel level, final ItemStack stack) {
        final List<BlockPos> bound = boundLaunchers(stack);
        // Bound launchers take precedence over a bound signal if both are somehow present.
        if (!bound.isEmpty()) {
            final List<BlockPos> live = new ArrayList<>(bound.size());
            for (final BlockPos at : bound) {
                // Missing launchers are skipped but stay bound on the item.
                if (level.isLoaded(at) && level.getBlockState(at).is(ModBlocks.SHEEP_LAUNCHER.get()))
                    live.add(at);
            }
            return List.copyOf(live);
        }
        final SignalChannel channel = channelOn(level, stack);
        if (channel.isEmpty()) return List.of();
        final List<BlockPos> found = new ArrayList<>();
        // Every launcher on the channel is returned, with no MAX_LAUNCHERS limit.
        for (final SignalNetwork.Member member : SignalNetwork.get(level).membersOn(level, channel)) {
            if (member.loaded() && member.hasComponent()
                    && level.getBlockState(member.component()).is(ModBlocks.SHEEP_LAUNCHER.get()))
                found.add(member.component());
        }
        return found;
    }

    @Override
    public void appendHoverText(final ItemStack stack, final TooltipContext tooltipContext,
                                final List<Component> lines, final TooltipFlag flag) {
        // The level can be null here; then a bound signal is not shown and the sight is described
        // as loose.
        final Level level = tooltipContext.level();
        final List<BlockPos> bound = boundLaunchers(stack);
        final BlockPos signal = boundSignal(stack);
        if (bound.size() == 1) {
            final BlockPos one = bound.get(0);
            // A single launcher is shown by its position.
            lines.add(Component.translatable("item.berksheepmod.artillery_sight.launcher",
                    one.getX(), one.getY(), one.getZ()));
        } else if (!bound.isEmpty()) {
            lines.add(Component.translatable("item.berksheepmod.artillery_sight.launchers",
                    bound.size(), MAX_LAUNCHERS));
        } else if (signal != null && level != null) {
            lines.add(Component.translatable("item.berksheepmod.artillery_sight.channel",
                    channelOn(level, stack).display()));
        } else {
            lines.add(Component.translatable("item.berksheepmod.artillery_sight.loose"));
        }
        lines.add(Component.translatable("item.berksheepmod.artillery_sight.hint"));
    }
}
