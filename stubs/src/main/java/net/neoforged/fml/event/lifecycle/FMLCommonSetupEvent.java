// Stand-in for net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
    public FMLCommonSetupEvent() {
    }
}
