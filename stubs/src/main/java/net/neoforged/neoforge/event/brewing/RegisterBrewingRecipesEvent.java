// Stand-in for net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.event.brewing;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.neoforged.bus.api.Event;

public class RegisterBrewingRecipesEvent extends Event {
    private final PotionBrewing.Builder builder;

    /**
     * registryAccess is dropped here; NeoForge keeps it for getRegistryAccess.
     */
    public RegisterBrewingRecipesEvent(PotionBrewing.Builder builder, RegistryAccess registryAccess) {
        this.builder = builder;
    }

    public PotionBrewing.Builder getBuilder() {
        return builder;
    }
}
