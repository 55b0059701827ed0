// Stand-in for net.neoforged.neoforge.client.event.ModelEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.client.event;

import java.util.Map;
import java.util.Set;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ModelEvent extends Event {
    /** The baked models, which listeners may wrap or replace. */
    public static class ModifyBakingResult extends ModelEvent implements IModBusEvent {
        private final Map<ModelResourceLocation, BakedModel> models;

        public ModifyBakingResult(Map<ModelResourceLocation, BakedModel> models) {
            this.models = models;
        }

        public Map<ModelResourceLocation, BakedModel> getModels() {
            return models;
        }
    }

    public static class BakingCompleted extends ModelEvent implements IModBusEvent {
        private final Map<ModelResourceLocation, BakedModel> models;

        public BakingCompleted(Map<ModelResourceLocation, BakedModel> models) {
            this.models = models;
        }

        public Map<ModelResourceLocation, BakedModel> getModels() {
            return models;
        }
    }

    /** Extra models to load and bake though no block state names them. */
    public static class RegisterAdditional extends ModelEvent implements IModBusEvent {
        private final Set<ModelResourceLocation> models;

        public RegisterAdditional(Set<ModelResourceLocation> models) {
            this.models = models;
        }

        /**
         * This stub adds any location it is given, while NeoForge 21.1 throws
         * IllegalArgumentException for a location whose variant is not
         * ModelResourceLocation.STANDALONE_VARIANT.
         */
        public void register(ModelResourceLocation model) {
            models.add(model);
        }
    }
}
