// Stand-in for net.neoforged.neoforge.network.handling.IPayloadHandler (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.network.handling;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

@FunctionalInterface
public interface IPayloadHandler<T extends CustomPacketPayload> {
    void handle(T payload, IPayloadContext context);
}
