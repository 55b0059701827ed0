// Stand-in for net.neoforged.neoforge.client.model.BakedModelWrapper (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.client.model;

public class BakedModelWrapper<T> {
}
