package net.lorrotix.berksheeplesson.paint.canvas;

import java.util.Arrays;
import java.util.function.Supplier;

import net.lorrotix.berksheeplesson.net.NetworkEvent;
import net.lorrotix.berksheeplesson.net.PacketDistributor;
import net.lorrotix.berksheeplesson.paint.PaintGrid;
import net.lorrotix.berksheeplesson.paint.PaintNetwork;
import net.lorrotix.berksheeplesson.paint.canvas.client.ClientPaintings;
import net.lorrotix.berksheeplesson.util.DistExecutor;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Paintings stream to the players who are tracking them, server to client.
 */
@EventBusSubscriber(modid = "berksheepmod")
public final class PaintingSync {
    /**
     * Only static event handlers and helpers; never instantiated.
     */
    private PaintingSync() {}

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Only wall paintings tracked by a server-side player get a snapshot.
        if (!(event.getTarget() instanceof WallPainting painting)
                || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // A picture id with no grid in the store sends nothing, so the client never learns this
        // canvas until something sends it.
        PaintGrid grid = PaintingStore.get(player.server, painting.picture());
        if (grid == null) {
            return;
        }
        // Goes to this one player only, since players already tracking the painting have the grid.
        PaintNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new Whole(painting.picture(), grid));
    }

    /** Sends the parts of a canvas that have changed, as edits rather than as the whole
     *  thing. */
    public static void changed(WallPainting painting, int wide, int high,
                               int[] index, int[] colour) {
        // Sends in chunks of Patch.MOST edits, because decode reads no more than that many;
        // 10000 edits go as 4096, 4096 and 1808. An empty index sends nothing. index and colour
        // are read at the same positions.
        for (int at = 0; at < index.length; at += Patch.MOST) {
            int end = Math.min(index.length, at + Patch.MOST);
            PaintNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> painting),
                    new Patch(painting.picture(), wide, high, Arrays.copyOfRange(index, at,
                            end), Arrays.copyOfRange(colour, at, end)));
        }
    }

    /** A whole canvas, to anyone who is watching it. */
    public record Whole(int picture, PaintGrid grid) {
        /**
         * Field order here must match decode.
         */
        public void encode(FriendlyByteBuf buffer) {
            buffer.writeVarInt(picture);
            grid.encode(buffer);
        }

        /**
         * Reads in the order encode writes.
         */
        public static Whole decode(FriendlyByteBuf buffer) {
            int picture = buffer.readVarInt();
            PaintGrid grid = PaintGrid.decode(buffer);
            // A grid that fails to decode is replaced by a 1x1 one.
            return new Whole(picture, grid == null ? new PaintGrid(1, 1) : grid);
        }

        /**
         * The handler runs only on the client.
         */
        public void handle(Supplier<NetworkEvent.Context> context) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPaintings.accept(picture,
                    grid));
        }
    }

    /** Edits to a canvas that is already known to the player. */
    public record Patch(int picture, int width, int height, int[] cells, int[] colours) {
        // One packet is at most this many cells wide.
        static final int MOST = 4096;

        public void encode(FriendlyByteBuf buffer) {
            buffer.writeVarInt(picture);
            buffer.writeVarInt(width);
            buffer.writeVarInt(height);
            // The count goes first so decode can size its arrays.
            buffer.writeVarInt(cells.length);
            // Each edit is a varint cell index followed by a fixed four-byte colour; colours needs
            // at least as many entries as cells.
            for (int i = 0; i < cells.length; i++) {
                buffer.writeVarInt(cells[i]);
                buffer.writeInt(colours[i]);
            }
        }

        public static Patch decode(FriendlyByteBuf buffer) {
            int picture = buffer.readVarInt();
            int width = buffer.readVarInt();
            int height = buffer.readVarInt();
            // The length prefix is capped at MOST, so a large count cannot allocate huge arrays.
            int length = Math.min(buffer.readVarInt(), MOST);
            int[] cells = new int[length];
            int[] colours = new int[length];
            for (int i = 0; i < length; i++) {
                cells[i] = buffer.readVarInt();
                colours[i] = buffer.readInt();
            }
            return new Patch(picture, width, height, cells, colours);
        }

        public void handle(Supplier<NetworkEvent.Context> context) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPaintings.patch(picture,
                    width, height, cells, colours));
        }
    }
}
