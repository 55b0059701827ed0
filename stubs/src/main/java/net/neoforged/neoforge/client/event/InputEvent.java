// Stand-in for net.neoforged.neoforge.client.event.InputEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
    /** A use/attack/pick key was pressed; cancel it to stop the vanilla handling. */
    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        private final InteractionHand hand;
        private final boolean useItem;

        public InteractionKeyMappingTriggered(InteractionHand hand, boolean useItem) {
            this.hand = hand;
            this.useItem = useItem;
        }

        public boolean isUseItem() {
            return useItem;
        }

        public InteractionHand getHand() {
            return hand;
        }
    }
}
