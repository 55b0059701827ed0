// Stand-in for net.neoforged.neoforge.network.handling.IPayloadContext (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {
}
