package net.lorrotix.berksheeplesson.paint.canvas;

import java.util.Arrays;
import java.util.function.Supplier;

import net.lorrotix.berksheeplesson.net.NetworkEvent;
import net.lorrotix.berksheeplesson.paint.PaintGrid;
import net.lorrotix.berksheeplesson.paint.PaintNetwork;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * One band of rows of a painting's picture, sent by a client to repaint it.
 */
public record PaintingImage(int entity, int width, int height, int firstRow, byte[] squeezed) {

    /**
     * Rows per band.
     */
    public static final int BAND = 16;

    /** Beyond this distance from the painting a player cannot paint it. */
    public static final double REACH = 48;

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(entity);
        buf.writeVarInt(width);
        buf.writeVarInt(height);
        buf.writeVarInt(firstRow);
        buf.writeByteArray(squeezed);
    }

    public static PaintingImage decode(FriendlyByteBuf buf) {
        // The array is capped at 30000 bytes while reading, before any unpacking.
        return new PaintingImage(buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                buf.readByteArray(30000));
    }

    public void handle(Supplier<NetworkEvent.Context> context) {
        ServerPlayer player = context.get().getSender();
        if (player == null) return;

        // Only entities in the sender's own level are looked up.
        if (!(player.serverLevel().getEntity(entity) instanceof WallPainting painting)) return;

        // The size comes from the entity; the packet's own claim must agree with it.
        int w = painting.wide() * PaintingStore.PIXELS;
        int h = painting.high() * PaintingStore.PIXELS;
        // firstRow must fall within 0 to h-1, so every band starts inside the picture.
        if (width != w || height != h || firstRow < 0 || firstRow >= h) return;

        if (distanceTo(player.getEyePosition(), painting.getBoundingBox()) > REACH) return;

        if (painting.waxed()) {
            // Only the first band reports it, so one upload gives one message.
            if (firstRow == 0) {
                player.displayClientMessage(Component.translatable("message.berksheepmod.canvas.waxed"), true);
            }
            return;
        }

        // A band covers at most BAND rows, fewer at the bottom edge.
        int rows = Math.min(BAND, h - firstRow);
        // The band must unpack to exactly rows×w×4 bytes. For example, a 2-block-wide picture (w
        // 32) with 16 rows needs 2048 bytes. Null leaves the picture unchanged.
        byte[] raw = PaintNetwork.unsqueeze(squeezed, rows * w * 4);
        if (raw == null) return;

        int[] band = PaintNetwork.ints(raw);

        // Paints onto a copy of the stored grid, or a fresh one when none of this size is stored.
        PaintGrid held = PaintingStore.get(player.server, painting.picture());
        // A stored grid of another size is replaced by a blank one matching the entity. The stored
        // grid is copied, never edited in place.
        PaintGrid grid = held != null && held.width() == w && held.height() == h ? held.copy() : new PaintGrid(w, h);

        int[] cells = new int[band.length];
        int[] colours = new int[band.length];
        int changed = 0;
        for (int i = 0; i < band.length; i++) {
            // Row-major: band[i] lands on cell firstRow×w + i.
            int cell = firstRow * w + i;
            // set reports whether the pixel actually changed.
            if (grid.set(cell, band[i])) {
                cells[changed] = cell;
                // Records the value the grid now holds rather than the value sent.
                colours[changed] = grid.at(cell);
                changed++;
            }
        }

        // An identical re-send changes nothing and is neither stored nor relayed.
        if (changed > 0) {
            // Stored before it is relayed, so watchers are only told of changes that were saved.
            PaintingStore.set(player.server, painting.picture(), grid);
            PaintingSync.changed(painting, w, h,
                    Arrays.copyOf(cells, changed), Arrays.copyOf(colours, changed));
        }

        // One sound per upload, on its first band.
        if (firstRow == 0) {
            Vec3 at = painting.position();
            player.serverLevel().playSound(null, at.x, at.y, at.z, SoundEvents.DYE_USE, SoundSource.PLAYERS,
                    0.8F, 1.0F);
        }
    }

    /** Distance from the eye to the nearest point of the box, not its middle. */
    private static double distanceTo(Vec3 eye, AABB box) {
        // The eye is clamped into the box on each axis. For example, an eye at x 5 against a box
        // from 0 to 2 gives x 2.
        double x = Math.max(box.minX, Math.min(eye.x, box.maxX));
        double y = Math.max(box.minY, Math.min(eye.y, box.maxY));
        double z = Math.max(box.minZ, Math.min(eye.z, box.maxZ));
        return eye.distanceTo(new Vec3(x, y, z));
    }
}
