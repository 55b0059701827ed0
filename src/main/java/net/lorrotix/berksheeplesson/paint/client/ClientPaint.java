package net.lorrotix.berksheeplesson.paint.client;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.paint.EntityPaint;
import net.lorrotix.berksheeplesson.paint.PaintGrid;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

/** Applies what the server has said about who wears what paint. */
public final class ClientPaint {

    private ClientPaint() {
    }

    /** Whole-grid payload: the entity now wears exactly this, or nothing. */
    public static void sync(int id, @Nullable PaintGrid grid) {
        Entity entity = entity(id);
        if (entity != null) {
            // An entity without the paint attachment ignores the payload.
            EntityPaint.PAINT.of(entity).ifPresent(paint -> paint.setGrid(grid));
        }
    }

    /**
     * Delta payload: only these cells changed. They are written onto the grid the entity already
     * has; cells outside the grid are skipped.
     */
    public static void patch(int id, int width, int height, int[] cells, int[] colours) {
        Entity entity = entity(id);
        if (entity == null || !PaintGrid.legal(width, height)) {
            return;
        }
        EntityPaint.PAINT.of(entity).ifPresent(paint -> {
            PaintGrid grid = paint.grid();
            if (grid == null) {
                // With no grid yet, one is started at the sender's size.
                grid = new PaintGrid(width, height);
            } else if (grid.width() != width || grid.height() != height) {
                // Out of step with the server; the full sync that follows puts it right.
                return;
            }
            // With arrays of unequal length, only the pairs both arrays cover are applied.
            int count = Math.min(cells.length, colours.length);
            for (int i = 0; i < count; i++) {
                // Cell indices outside width*height are skipped rather than written.
                if (cells[i] >= 0 && cells[i] < width * height) {
                    grid.set(cells[i], colours[i]);
                }
            }
            // Set back even when edited in place, so a newly started grid gets stored as well.
            paint.setGrid(grid);
        });
    }

    @Nullable
    private static Entity entity(int id) {
        Minecraft mc = Minecraft.getInstance();
        return mc.level == null ? null : mc.level.getEntity(id);
    }
}
