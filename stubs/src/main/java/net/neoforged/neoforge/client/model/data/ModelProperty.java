// Stand-in for net.neoforged.neoforge.client.model.data.ModelProperty (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.client.model.data;

public class ModelProperty<T> {
}
