// Stand-in for net.neoforged.fml.event.IModBusEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.fml.event;

/** Marks events posted on a mod's own bus. */
public interface IModBusEvent {
}
