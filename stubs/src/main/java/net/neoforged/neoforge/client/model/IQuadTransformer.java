// Stand-in for net.neoforged.neoforge.client.model.IQuadTransformer (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.client.model;

public interface IQuadTransformer {
}
