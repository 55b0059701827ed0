// Stand-in for net.neoforged.neoforge.client.model.data.ModelProperty (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.client.model.data;

import java.util.function.Predicate;

/** A typed key into {@link ModelData}. */
public class ModelProperty<T> implements Predicate<T> {
    private final Predicate<T> predicate;

    public ModelProperty() {
        this(t -> true);
    }

    public ModelProperty(Predicate<T> predicate) {
        this.predicate = predicate;
    }

    @Override
    public boolean test(T value) {
        return predicate.test(value);
    }
}
