// Stand-in for net.neoforged.neoforge.client.IArmPoseTransformer (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.client;

public interface IArmPoseTransformer {
}
