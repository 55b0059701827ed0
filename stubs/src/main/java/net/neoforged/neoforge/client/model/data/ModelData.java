// Stand-in for net.neoforged.neoforge.client.model.data.ModelData (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.client.model.data;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/** Immutable per-block data handed to models; build with {@link #builder()}. */
public final class ModelData {
    public static final ModelData EMPTY = builder().build();

    private final Map<ModelProperty<?>, Object> properties;

    private ModelData(Map<ModelProperty<?>, Object> properties) {
        this.properties = properties;
    }

    public static Builder builder() {
        return new Builder(null);
    }

    public Set<ModelProperty<?>> getProperties() {
        return Collections.unmodifiableSet(properties.keySet());
    }

    public boolean has(ModelProperty<?> property) {
        return properties.containsKey(property);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(ModelProperty<T> property) {
        return (T) properties.get(property);
    }

    /** A builder starting from this data. */
    public Builder derive() {
        return new Builder(this);
    }

    public static final class Builder {
        private final Map<ModelProperty<?>, Object> properties = new IdentityHashMap<>();

        private Builder(ModelData parent) {
            if (parent != null) properties.putAll(parent.properties);
        }

        public <T> Builder with(ModelProperty<T> property, T value) {
            if (!property.test(value)) throw new IllegalArgumentException("Value " + value + " is invalid for property " + property);
            properties.put(property, value);
            return this;
        }

        public ModelData build() {
            return new ModelData(new IdentityHashMap<>(properties));
        }
    }
}
