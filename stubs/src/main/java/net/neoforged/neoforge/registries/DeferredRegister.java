// Stand-in for net.neoforged.neoforge.registries.DeferredRegister (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.registries;

public class DeferredRegister<T> {
}
