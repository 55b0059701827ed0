// Stand-in for net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingKnockBackEvent extends LivingEvent implements ICancellableEvent {
    private final float originalStrength;
    private final float strength;

    public LivingKnockBackEvent(LivingEntity target, float strength) {
        super(target);
        this.originalStrength = strength;
        this.strength = strength;
    }

    public float getOriginalStrength() {
        return originalStrength;
    }

    /**
     * Always equals getOriginalStrength here; NeoForge lets listeners change it via setStrength.
     */
    public float getStrength() {
        return strength;
    }
}
