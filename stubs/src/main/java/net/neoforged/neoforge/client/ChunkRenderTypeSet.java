// Stand-in for net.neoforged.neoforge.client.ChunkRenderTypeSet (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.client;

public class ChunkRenderTypeSet {
}
