package net.lorrotix.berksheeplesson.paint;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * A brush stroke on an entity. It carries the player, the target, the brush and the offhand stack, and the hit as
 * the target's unit coordinate plus the struck face's span {@code faceU0, faceV0, faceU1, faceV1} in that same
 * unit. Cancelling it prevents the stroke.
 */
public class BrushStrokeEvent extends Event implements ICancellableEvent {
    private final ServerPlayer player;
    private final Entity target;
    private final ItemStack brush;
    private final ItemStack offhand;
    private final float u;
    private final float v;
    private final int width;
    private final int height;
    /**
     * Holds faceU0, faceV0, faceU1, faceV1 in that order, and footprint reads the first four
     * entries.
     */
    private final float[] face;
    private final float reach;

    public BrushStrokeEvent(
            final ServerPlayer player,
            final Entity target,
            final ItemStack brush,
            final ItemStack offhand,
            final float u,
            final float v,
            final int width,
            final int height,
            final float[] face) {
        // A reach of -1 sets no cap beyond the brush's own reach.
        this(player, target, brush, offhand, u, v, width, height, face, -1.0F);
    }

    /** A negative {@code reach} leaves the brush's own reach unlimited. */
    public BrushStrokeEvent(
            final ServerPlayer player,
            final Entity target,
            final ItemStack brush,
            final ItemStack offhand,
            final float u,
            final float v,
            final int width,
            final int height,
            final float[] face,
            final float reach) {
        this.reach = reach;
        this.player = player;
        this.target = target;
        this.brush = brush;
        this.offhand = offhand;
        this.u = u;
        this.v = v;
        this.width = width;
        this.height = height;
        // Copied so that a caller changing its array afterwards cannot move the struck face under
        // listeners.
        this.face = face.clone();
    }

    public ServerPlayer getPlayer() {
        return this.player;
    }

    public Entity getTarget() {
        return this.target;
    }

    public ItemStack getBrush() {
        return this.brush;
    }

    public ItemStack getOffhand() {
        return this.offhand;
    }

    public float getU() {
        return this.u;
    }

    public float getV() {
        return this.v;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    /** The struck face's span, as a copy. */
    public float[] getFace() {
        // Copied again so that one listener cannot alter the span another listener or footprint
        // sees.
        return this.face.clone();
    }

    /** The dab this stroke lays on a {@code w} by {@code h} map, by the shared {@link BrushTip#footprint} rules. */
    public List<BrushTip.Dab> footprint(final int w, final int h) {
        // w and h must match the map the returned indices are applied to, since each index is cy *
        // w + cx.
        return BrushTip.footprint(w, h, this.brush, this.u, this.v, this.face[0], this.face[1], this.face[2], this.face[3], this.reach);
    }
}
