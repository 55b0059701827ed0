// Stand-in for net.neoforged.neoforge.event.entity.living.LivingDamageEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.event.entity.living;

public class LivingDamageEvent {
    public static class Pre {
    }
}
