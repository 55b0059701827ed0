package net.lorrotix.berksheeplesson.paint.clear;

import java.util.Arrays;
import java.util.List;

import net.lorrotix.berksheeplesson.paint.BrushStrokeEvent;
import net.lorrotix.berksheeplesson.paint.BrushTip;
import net.lorrotix.berksheeplesson.paint.EntityPaint;
import net.lorrotix.berksheeplesson.race.DragonPaints;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "berksheepmod")
public final class ClearEvents {

    /**
     * How many percent one full-strength dab of clear paint takes off a cell, read
     * against {@link ClearMap#FULL}.
     */
    static final int STEP = 25;

    private ClearEvents() {}

    /**
     * A player who starts tracking an entity that already has a clear map is sent
     * the whole map, so they do not see it untouched until the next stroke.
     */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Only a server player can be sent a packet, so any other player starting to track is
        // skipped.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ClearMap map = EntityClear.of(event.getTarget());
        if (map != null) ClearNetwork.sendTo(player, event.getTarget(), map);
    }

    /**
     * Both directions arrive here: clear paint thins cells down to the brush's floor,
     * the remover puts the covering back.
     */
    @SubscribeEvent
    public static void onStroke(BrushStrokeEvent event) {
        ItemStack off = event.getOffhand();
        boolean clear = ClearPaint.isClearPaint(off);
        boolean restore = DragonPaints.isRemover(off);
        if (!clear && !restore) return;

        Entity target = event.getTarget();
        EntityClear holder = EntityClear.holder(target);
        if (holder == null) return;

        ClearMap map = holder.map();
        // Restoring an entity that was never thinned has nothing to do, so no map
        // is allocated for it.
        if (map == null) {
            // A remover on an entity with no map stops here, before any allocation.
            if (restore) return;
            // A fresh map starts with every cell at FULL and takes its size from the event's grid.
            map = new ClearMap(event.getWidth(), event.getHeight());
        }

        int floor = floorOf(event.getBrush());

        // Dabs are laid out on the map's own grid, which for an existing map may differ from the
        // event's size.
        List<BrushTip.Dab> dabs = event.footprint(map.width(), map.height());
        // Sized for the worst case, where every dab changes its cell; only the first changed slots
        // get filled.
        int[] cells = new int[dabs.size()];
        int[] values = new int[dabs.size()];
        int changed = 0;

        for (BrushTip.Dab dab : dabs) {
            int old = map.at(dab.cell());
            int next = clear
                    ? clearer(old, dab.strength(), floor)
                    : restored(old, dab.strength());
            // set refuses out-of-range cells and values that did not move, so those are never
            // sent.
            if (!map.set(dab.cell(), next)) continue;
            cells[changed] = dab.cell();
            values[changed] = next;
            changed++;
        }
        if (changed == 0) return;

        // The holder stores a map that is back to all FULL as no map, for example after a remover
        // has filled every cell.
        holder.setMap(map);
        // An untouched map is dropped by the holder; tell trackers there is no map then.
        if (holder.map() == null) {
            ClearNetwork.sync(target, null);
        } else {
            // Trimmed to the cells that changed so the patch carries no unused slots.
            ClearNetwork.patch(target, map, Arrays.copyOf(cells, changed), Arrays.copyOf(values, changed));
        }
        // One sound for the whole stroke.
        if (clear) target.level().playSound(null, target, SoundEvents.DYE_USE, SoundSource.PLAYERS, 0.3F, 1.8F);
    }

    /** The lowest value a brush may clear to, derived from its tip opacity. */
    static int floorOf(ItemStack brush) {
        float opacity = BrushTip.opacity(brush);
        // Opacity 1 would round to a floor of FULL and nothing could be cleared, so it maps to 0
        // instead; opacity 0.3 gives a floor of 30.
        return opacity >= 1.0f ? 0 : Math.round(opacity * ClearMap.FULL);
    }

    /** Clearing lowers a cell towards {@code floor}, so it cannot overshoot. */
    static int clearer(int old, float strength, int floor) {
        // A cell already at or below the floor is left alone, and is never raised to it.
        if (old <= floor) return old;
        // The minimum of 1 keeps a weak dab moving the cell; strength 0.5 gives round(12.5) = 13.
        int step = Math.max(1, Math.round(STEP * strength));
        return Math.max(floor, old - step);
    }

    /** Restoring closes the remaining gap to {@link ClearMap#FULL} by the dab's strength. */
    static int restored(int old, float strength) {
        // Old 40 at strength 0.5 leaves a gap of 60 * 0.5 = 30, giving 70; strength 1 gives FULL.
        return ClearMap.FULL - Math.round((ClearMap.FULL - old) * (1.0f - strength));
    }

    // --- interaction ---

    /**
     * Using a remover on an entity erases its clear map. The interaction is only
     * consumed when the entity has no paint left for other handlers to act on.
     */
    @SubscribeEvent(priority = EventPriority.HIGH, receiveCanceled = true)
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        // The map is held and synced from the server side only.
        if (event.getLevel().isClientSide) return;
        if (!DragonPaints.isRemover(event.getItemStack())) return;
        Entity target = event.getTarget();

        EntityClear holder = EntityClear.holder(target);
        // With no clear map there is nothing to erase, and the event is left to other handlers.
        if (holder == null || holder.map() == null) return;

        holder.setMap(null);
        ClearNetwork.sync(target, null);

        // receiveCanceled lets this run after another handler cancelled, so it only cancels when
        // no one else has.
        if (EntityPaint.of(target) == null && !event.isCanceled()) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.CONSUME);
            target.level().playSound(null, target, SoundEvents.AXE_WAX_OFF, SoundSource.PLAYERS, 1.0f, 1.0f);
        }
    }

}
