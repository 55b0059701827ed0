// Stand-in for net.neoforged.neoforge.client.model.data.ModelData (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.client.model.data;

public class ModelData {
}
