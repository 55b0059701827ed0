// Stand-in for net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.event.brewing;

public class RegisterBrewingRecipesEvent {
}
