// Stand-in for net.neoforged.neoforge.client.model.pipeline.VertexConsumerWrapper (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.client.model.pipeline;

public class VertexConsumerWrapper {
}
