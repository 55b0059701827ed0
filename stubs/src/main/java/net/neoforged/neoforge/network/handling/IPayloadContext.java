// Stand-in for net.neoforged.neoforge.network.handling.IPayloadContext (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The direction the payload travelled. */
    PacketFlow flow();

    /** The sending player on the server, the local player on the client. */
    Player player();

    CompletableFuture<Void> enqueueWork(Runnable task);
}
