/*
 * Server-side handlers that change an entity's glow and keep tracking clients in step. A brush
 * stroke with glow paint or the remover in the offhand edits the cells under the brush footprint
 * and stores the map back through EntityGlow. It then sends either a full wipe or a patch of only
 * the changed cells. Starting to track an entity sends the whole map, and using the remover on an
 * entity clears all its glow at once.
 */
package net.lorrotix.berksheeplesson.paint.glow;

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

/**
 * Apply and wipe glow. Glow paint in the offhand brightens the stroked cells,
 * the remover dims them; both arrive through {@link BrushStrokeEvent}.
 */
@EventBusSubscriber(modid = "berksheepmod")
public final class GlowEvents {

    private GlowEvents() {}

    /** Brightness added by a full-strength dab. */
    static final int STEP = 25;

    /** Where a full dab tops out. */
    static int ceilingOf(ItemStack brush) {
        // Opacity 0.5 gives round(0.5 * 100) = 50, and anything at or above 1 caps at FULL, so no
        // brush pushes a cell past 100.
        float o = BrushTip.opacity(brush);
        return o >= 1.0f ? GlowMap.FULL : Math.round(o * GlowMap.FULL);
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        GlowMap map = EntityGlow.of(event.getTarget());
        // Only entities carrying a map send anything here, because a null map means no glow.
        if (map != null) GlowNetwork.sendTo(player, event.getTarget(), map);
    }

    @SubscribeEvent
    public static void onStroke(BrushStrokeEvent event) {
        ItemStack off = event.getOffhand();
        boolean glow = GlowPaint.isGlowPaint(off);
        boolean dim = DragonPaints.isRemover(off);
        // Any other offhand item returns without touching the entity.
        if (!glow && !dim) return;

        Entity target = event.getTarget();
        EntityGlow holder = EntityGlow.holder(target);
        if (holder == null) return; // not something glow paints

        GlowMap map = holder.map();
        // Dimming can only lower cells, so with no map there is nothing to change. Brightening
        // starts a fresh all-zero map sized from the stroke.
        if (map == null) {
            if (dim) return; // nothing to wipe
            map = new GlowMap(event.getWidth(), event.getHeight());
        }

        int ceiling = ceilingOf(event.getBrush());
        // The footprint is asked for in the map's own size, which can differ from the stroke's
        // when the map already existed.
        List<BrushTip.Dab> dabs = event.footprint(map.width(), map.height());
        int[] cells = new int[dabs.size()];
        int[] values = new int[dabs.size()];
        int n = 0;
        for (BrushTip.Dab dab : dabs) {
            int before = map.at(dab.cell());
            int after = glow ? brighter(before, dab.strength(), ceiling) : dimmer(before, dab.strength());
            // set reports false for unchanged or out-of-range cells, so only real changes go into
            // the patch arrays, and n counts them.
            if (map.set(dab.cell(), after)) {
                cells[n] = dab.cell();
                values[n] = after;
                n++;
            }
        }
        // No change means no store, no packet and no sound, and a freshly made map is dropped.
        if (n == 0) return;

        holder.setMap(map);
        // setMap drops a map that dimming brought to all zeros, so a full wipe goes out instead of
        // a patch.
        if (holder.map() == null) GlowNetwork.sync(target, null);
        else GlowNetwork.patch(target, map, Arrays.copyOf(cells, n),
                Arrays.copyOf(values, n));

        if (glow) {
            target.level().playSound(null, target, SoundEvents.GLOW_INK_SAC_USE,
                    SoundSource.PLAYERS, 0.3f, 1.4f);
        }
    }

    /**
     * Brighter by strength, stopping at the brush's own ceiling. A cell already at
     * or past the ceiling is left alone.
     */
    static int brighter(int v, float strength, int ceiling) {
        if (v >= ceiling) return v;
        // At strength 0.3, 25 * 0.3 = 7.5 rounds to 8, so 40 becomes 48. A faint dab that rounds
        // to 0 still adds 1, so brightening always makes progress below the ceiling.
        int step = Math.max(1, Math.round(STEP * strength));
        return Math.min(ceiling, v + step);
    }

    static int dimmer(int v, float strength) {
        // Strength is the fraction taken off: 50 at strength 0.5 gives 25, and strength 1 clears
        // the cell.
        return Math.round(v * (1.0f - strength));
    }

    /**
     * receiveCanceled lets this run even after another handler canceled the interaction, so the
     * glow is wiped either way.
     */
    @SubscribeEvent(priority = EventPriority.HIGH, receiveCanceled = true)
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().isClientSide) return;
        if (!DragonPaints.isRemover(event.getItemStack())) return;
        Entity target = event.getTarget();
        EntityGlow holder = EntityGlow.holder(target);
        if (holder == null || holder.map() == null) return;

        // Glow is cleared and synced before the cancel check, so it goes even when the event is
        // left to the entity's other paint.
        holder.setMap(null);
        GlowNetwork.sync(target, null);

        // Only take the remover over here if the entity carries no other paint.
        if (EntityPaint.of(target) == null && !event.isCanceled()) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.CONSUME);
            target.level().playSound(null, target, SoundEvents.AXE_WAX_OFF, SoundSource.PLAYERS, 1.0f, 1.0f);
        }
    }
}
