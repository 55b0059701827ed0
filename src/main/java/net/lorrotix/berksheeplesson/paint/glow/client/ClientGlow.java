package net.lorrotix.berksheeplesson.paint.glow.client;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.paint.PaintGrid;
import net.lorrotix.berksheeplesson.paint.glow.EntityGlow;
import net.lorrotix.berksheeplesson.paint.glow.GlowMap;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

/** Client apply of the server's glow data. Everything here touches the Minecraft
    client, so this class is client-only by contract. */
public final class ClientGlow {

    private ClientGlow() {}

    /** Install {@code map} on the holder entity, or clear it when {@code null}. */
    public static void sync(int entityId, @Nullable GlowMap map) {
        Entity entity = entity(entityId);
        // Without a client level, or with the entity not loaded here, the update is dropped.
        if (entity == null) return;
        EntityGlow holder = EntityGlow.holder(entity);
        if (holder != null) holder.setMap(map);
    }

    /** Apply a live edit, creating a blank buffer on the first touch when the
        mirror is still empty. A mirror of the wrong dimensions is ignored. */
    public static void patch(int entityId, int width, int height, int[] cells, int[] values) {
        Entity entity = entity(entityId);
        // Illegal dimensions drop the whole patch before any buffer is created.
        if (entity == null || !PaintGrid.legal(width, height)) return;
        EntityGlow holder = EntityGlow.holder(entity);
        if (holder == null) return;
        GlowMap map = holder.map();
        if (map == null) {
            map = new GlowMap(width, height);
        } else if (map.width() != width || map.height() != height) {
            return;
        }
        // Cells and values pair by index: each cell gets the value at the same position.
        for (int i = 0; i < cells.length; i++) map.set(cells[i], values[i]);
        // On first touch this installs the new buffer. An existing map is set again as well.
        holder.setMap(map);
    }

    private static @Nullable Entity entity(int networkId) {
        var level = Minecraft.getInstance().level;
        return level == null ? null : level.getEntity(networkId);
    }
}
