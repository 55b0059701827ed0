package net.lorrotix.berksheeplesson.paint.bomb;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.lorrotix.berksheeplesson.net.NetworkEvent;
import net.lorrotix.berksheeplesson.paint.bomb.client.SplatTracer;
import net.lorrotix.berksheeplesson.util.DistExecutor;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;

/**
 * The two messages a splat on a creature costs.
 *
 * <p>{@link Request}: the server asks the nearest client where a burst hit a
 * creature, addressed by entity id and sent only to the player allowed to
 * answer.
 *
 * <p>{@link Result}: the answer: the grid size the client worked against and
 * a list of UV points.
 */
public final class SplatMessages {

    private SplatMessages() {
    }

    public record Request(int id, int entity, double x, double y, double z, float closeness) {

        /**
         * Read order must match encode exactly.
         */
        public Request(FriendlyByteBuf buf) {
            this(buf.readVarInt(), buf.readVarInt(), buf.readDouble(), buf.readDouble(),
                    buf.readDouble(), buf.readFloat());
        }

        public void encode(FriendlyByteBuf buf) {
            buf.writeVarInt(id);
            buf.writeVarInt(entity);
            buf.writeDouble(x);
            buf.writeDouble(y);
            buf.writeDouble(z);
            buf.writeFloat(closeness);
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            // The trace runs only on the client side. On a server the message does nothing.
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> SplatTracer.trace(this)));
            ctx.get().setPacketHandled(true);
        }

        public Vec3 burst() {
            return new Vec3(x, y, z);
        }
    }

    public record Result(int id, int entity, int width, int height, float[] uvs) {

        /** The most UV pairs one answer carries. */
        public static final int MOST = 256;

        public Result(FriendlyByteBuf buf) {
            this(buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), readUvs(buf));
        }

        private static float[] readUvs(FriendlyByteBuf buf) {
            // Clamped on the way in, so a client cannot make the server
            // allocate whatever it asks for.
            int n = Math.min(MOST, buf.readVarInt());
            float[] uvs = new float[n * 2];
            for (int i = 0; i < uvs.length; i++) {
                uvs[i] = buf.readFloat();
            }
            return uvs;
        }

        public void encode(FriendlyByteBuf buf) {
            buf.writeVarInt(id);
            buf.writeVarInt(entity);
            buf.writeVarInt(width);
            buf.writeVarInt(height);
            // At most MOST pairs are written. Extra pairs are dropped, as is an odd trailing
            // float.
            int n = Math.min(MOST, uvs.length / 2);
            buf.writeVarInt(n);
            for (int i = 0; i < n * 2; i++) {
                buf.writeFloat(uvs[i]);
            }
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                // An answer with no sending player is ignored.
                if (player != null) {
                    PaintSplat.answered(player, this);
                }
            });
            context.setPacketHandled(true);
        }

        public List<float[]> pairs() {
            List<float[]> out = new ArrayList<>();
            // i + 1 < length drops a trailing unpaired value.
            for (int i = 0; i + 1 < uvs.length; i += 2) {
                out.add(new float[] { uvs[i], uvs[i + 1] });
            }
            return out;
        }
    }
}
