package net.lorrotix.berksheeplesson.paint.mask;

import java.util.Arrays;
import java.util.List;

import net.lorrotix.berksheeplesson.paint.BrushStrokeEvent;
import net.lorrotix.berksheeplesson.paint.BrushTip;
import net.lorrotix.berksheeplesson.paint.glow.GlowMap;
import net.lorrotix.berksheeplesson.race.DragonPaints;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Mask events: catch-up on tracking, brush strokes with a pot or remover in the offhand, and the
 * remover clearing every mask at once.
 */
@EventBusSubscriber(modid = "berksheepmod")
public final class MaskEvents {
    /** Brightness added per full-strength dab. */
    static final int STEP = 25;

    private MaskEvents() {}

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        EntityMasks masks = EntityMasks.of(event.getTarget());
        if (masks != null) {
            MaskNetwork.sendAll(player, event.getTarget(), masks);
        }
    }

    @SubscribeEvent
    public static void onStroke(BrushStrokeEvent event) {
        ItemStack off = event.getOffhand();
        MaskKind pot = MaskKind.potOf(off);
        boolean remover = DragonPaints.isRemover(off);
        // With neither a pot nor the remover in the offhand, the stroke belongs to some other
        // tool.
        if (pot == null && !remover) {
            return;
        }

        Entity target = event.getTarget();
        EntityMasks masks = EntityMasks.of(target);
        if (masks == null) {
            return;
        }

        // A pot touches only its own kind; the remover sweeps every kind.
        for (MaskKind kind : MaskKind.values()) {
            if (pot != null && kind != pot) {
                continue;
            }
            GlowMap map = masks.map(kind);
            if (map == null) {
                if (remover) {
                    continue; // nothing of this kind to scrub
                }
                // A fresh map takes the event's size. It is kept only if some dab changes a cell.
                map = new GlowMap(event.getWidth(), event.getHeight());
            }

            int ceiling = ceilingOf(event.getBrush());
            // The footprint is laid over the map's own size, which may differ from the event's for
            // an older map.
            List<BrushTip.Dab> dabs = event.footprint(map.width(), map.height());
            int[] cells = new int[dabs.size()];
            int[] values = new int[dabs.size()];
            int changed = 0;
            for (BrushTip.Dab dab : dabs) {
                int old = map.at(dab.cell());
                // Painting example: STEP 25 at strength 0.5 adds round(12.5) = 13. Any strength
                // still adds at least 1. Old 90 with ceiling 100 gives 100. Removing example: old
                // 80 at strength 0.25 gives 60, and strength 1 gives 0.
                int next;
                if (remover) {
                    next = Math.round(old * (1F - dab.strength()));
                } else {
                    // Never lower a cell already at or above the ceiling; dimming is the remover's job.
                    next = old >= ceiling ? old : Math.min(ceiling, old + Math.max(1, Math.round(STEP * dab.strength())));
                }
                // set reports whether the cell actually changed, so only real changes go into the
                // patch.
                if (map.set(dab.cell(), next)) {
                    cells[changed] = dab.cell();
                    values[changed] = next;
                    changed++;
                }
            }
            if (changed == 0) {
                continue;
            }

            masks.setMap(kind, map); // setMap drops an untouched map, which is then synced as null
            // Once the remover empties every cell, the entry is gone and clients get a full clear
            // instead of a patch.
            if (masks.map(kind) == null) {
                MaskNetwork.sync(target, kind, null);
            } else {
                MaskNetwork.patch(target, kind, map, Arrays.copyOf(cells, changed), Arrays.copyOf(values, changed));
            }
            if (pot != null) {
                target.level().playSound(null, target, kind.sound, SoundSource.PLAYERS, 0.3F, 1.4F);
            }
        }
    }

    /** A stroke's ceiling: the brush's opacity as a 0–100 mask value. */
    static int ceilingOf(ItemStack brush) {
        float opacity = BrushTip.opacity(brush);
        // Example: opacity 0.42 gives 42. Anything at or above 1 caps at 100.
        return opacity >= 1F ? GlowMap.FULL : Math.round(opacity * GlowMap.FULL);
    }

    /** Using the remover on an entity clears all its masks and its wax. */
    @SubscribeEvent(priority = EventPriority.HIGH, receiveCanceled = true)
    public static void onRemover(PlayerInteractEvent.EntityInteract event) {
        // Server only. This runs even after another handler cancels, and it does not cancel the
        // click itself. Weathering is left as it is.
        if (event.getLevel().isClientSide || !DragonPaints.isRemover(event.getItemStack())) {
            return;
        }
        Entity target = event.getTarget();
        EntityMasks masks = EntityMasks.of(target);
        if (masks == null) {
            return;
        }
        for (MaskKind kind : MaskKind.values()) {
            if (masks.map(kind) != null) {
                masks.setMap(kind, null);
                // Each cleared kind is synced to trackers on its own.
                MaskNetwork.sync(target, kind, null);
            }
        }
        if (masks.waxed()) {
            masks.setWaxed(false);
            MaskNetwork.wax(target, false);
        }
    }
}
