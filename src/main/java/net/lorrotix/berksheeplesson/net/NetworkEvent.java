package net.lorrotix.berksheeplesson.net;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The message handlers' view of where a message came from, over NeoForge's payload context.
 */
public final class NetworkEvent {

    private NetworkEvent() {}

    public static final class Context {

        private final IPayloadContext context;

        Context(final IPayloadContext context) {
            this.context = context;
        }

        /** The sending player on the server; {@code null} for a message the client received. */
        public ServerPlayer getSender() {
            return this.context.player() instanceof ServerPlayer player ? player : null;
        }

        /** Runs the work on the receiving side's main thread. */
        public CompletableFuture<Void> enqueueWork(final Runnable work) {
            return this.context.enqueueWork(work);
        }

        /** Payloads need no acknowledgement, so there is nothing to mark. */
        @SuppressWarnings("unused")
        public void setPacketHandled(final boolean handled) {
        }
    }
}
