/*
 * Looks up an entity in the current client level by its network id and applies mask updates to its
 * EntityMasks. The updates are a whole map replacement, a sparse patch of cells, or the wax flag.
 * Each handler does nothing when there is no client level or no entity with that id.
 */
package net.lorrotix.berksheeplesson.paint.mask.client;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.paint.PaintGrid;
import net.lorrotix.berksheeplesson.paint.glow.GlowMap;
import net.lorrotix.berksheeplesson.paint.mask.EntityMasks;
import net.lorrotix.berksheeplesson.paint.mask.MaskKind;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

/** Applies synced mask data to entities in the client level. */
public final class ClientMasks {
    private ClientMasks() {
    }

    public static void sync(int id, MaskKind kind, @Nullable GlowMap map) {
        EntityMasks masks = masks(id);
        if (masks != null) {
            masks.setMap(kind, map);
        }
    }

    public static void patch(int id, MaskKind kind, int width, int height, int[] cells, int[] values) {
        EntityMasks masks = masks(id);
        // A patch is dropped when the entity is missing or when PaintGrid.legal rejects the
        // dimensions.
        if (masks == null || !PaintGrid.legal(width, height)) {
            return;
        }
        GlowMap map = masks.map(kind);
        // With no map yet, the patch starts a fresh map of the patch's size, so cells not listed
        // keep whatever a new GlowMap holds.
        if (map == null) {
            map = new GlowMap(width, height);
        } else if (map.width() != width || map.height() != height) {
            return; // patch sized for a different map
        }
        // cells[i] and values[i] are paired by index, and each listed cell is set to its value.
        for (int i = 0; i < cells.length; i++) {
            map.set(cells[i], values[i]);
        }
        // Storing the map again attaches the map newly created above.
        masks.setMap(kind, map);
    }

    public static void wax(int id, boolean waxed) {
        EntityMasks masks = masks(id);
        if (masks != null) {
            masks.setWaxed(waxed);
        }
    }

    @Nullable
    private static EntityMasks masks(int id) {
        Minecraft mc = Minecraft.getInstance();
        // getEntity gives null for ids not loaded on the client, and each caller treats that as a
        // no-op.
        Entity entity = mc.level == null ? null : mc.level.getEntity(id);
        return entity == null ? null : EntityMasks.of(entity);
    }
}
