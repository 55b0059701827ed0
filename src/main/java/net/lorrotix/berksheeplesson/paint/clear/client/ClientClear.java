package net.lorrotix.berksheeplesson.paint.clear.client;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.paint.PaintGrid;
import net.lorrotix.berksheeplesson.paint.clear.ClearMap;
import net.lorrotix.berksheeplesson.paint.clear.EntityClear;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

/** Applies what the server has said about clear spots. */
public final class ClientClear {

    private ClientClear() {
    }

    /** Whole payload; the map is as it should be from now on, null meaning none. */
    public static void sync(int id, @Nullable ClearMap map) {
        // Payloads for entities the client level doesn't hold are dropped.
        Entity entity = entity(id);
        if (entity == null) {
            return;
        }
        EntityClear holder = EntityClear.holder(entity);
        if (holder != null) {
            holder.setMap(map);
        }
    }

    /** Delta payload: only the listed cells changed. */
    public static void patch(int id, int width, int height, int[] cells, int[] values) {
        Entity entity = entity(id);
        // A payload with an illegal size is ignored before any map is created.
        if (entity == null || !PaintGrid.legal(width, height)) {
            return;
        }
        EntityClear holder = EntityClear.holder(entity);
        if (holder == null) {
            return;
        }
        ClearMap map = holder.map();
        // No map yet, so one is started at the sender's size.
        if (map == null) {
            map = new ClearMap(width, height);
        } else if (map.width() != width || map.height() != height) {
            // Out of step with the server; the full sync that follows puts it right.
            return;
        }
        // With arrays of unequal length, only the pairs both arrays cover are applied.
        int count = Math.min(cells.length, values.length);
        for (int i = 0; i < count; i++) {
            // Cell indices outside width*height are skipped rather than written.
            if (cells[i] >= 0 && cells[i] < width * height) {
                map.set(cells[i], values[i]);
            }
        }
        // Set back even when edited in place, so a newly started map gets stored as well.
        holder.setMap(map);
    }

    @Nullable
    private static Entity entity(int id) {
        Minecraft mc = Minecraft.getInstance();
        return mc.level == null ? null : mc.level.getEntity(id);
    }
}
