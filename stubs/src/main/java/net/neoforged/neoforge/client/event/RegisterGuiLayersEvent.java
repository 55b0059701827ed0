// Stand-in for net.neoforged.neoforge.client.event.RegisterGuiLayersEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** HUD layers in drawing order; mods insert theirs relative to the vanilla ones. */
public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    public record NamedLayer(ResourceLocation name, LayeredDraw.Layer layer) {
    }

    private final List<NamedLayer> layers;

    public RegisterGuiLayersEvent(List<NamedLayer> layers) {
        this.layers = layers;
    }

    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        for (NamedLayer l : layers) {
            if (l.name().equals(id)) throw new IllegalArgumentException("Layer already registered: " + id);
        }
        int at = -1;
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).name().equals(other)) at = i;
        }
        if (at < 0) throw new IllegalArgumentException("Attempted to order against an unregistered layer " + other);
        layers.add(at + 1, new NamedLayer(id, layer));
    }

    public List<NamedLayer> getLayers() {
        return Collections.unmodifiableList(new ArrayList<>(layers));
    }
}
