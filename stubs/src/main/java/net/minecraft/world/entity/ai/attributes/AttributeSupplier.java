// Stand-in for Minecraft's AttributeSupplier (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, AttributeInstance> instances;

    AttributeSupplier(Map<Holder<Attribute>, AttributeInstance> instances) { this.instances = Map.copyOf(instances); }

    public static Builder builder() { return new Builder(); }

    public double getValue(Holder<Attribute> attribute) { return getAttributeInstance(attribute).getValue(); }
    public double getBaseValue(Holder<Attribute> attribute) { return getAttributeInstance(attribute).getBaseValue(); }
    public boolean hasAttribute(Holder<Attribute> attribute) { return instances.containsKey(attribute); }
    private AttributeInstance getAttributeInstance(Holder<Attribute> attribute) {
        AttributeInstance i = instances.get(attribute);
        if (i == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return i;
    }
    @Nullable
    public AttributeInstance createInstance(Consumer<AttributeInstance> onDirty, Holder<Attribute> attribute) {
        AttributeInstance base = instances.get(attribute);
        if (base == null) return null;
        AttributeInstance copy = new AttributeInstance(attribute, onDirty);
        copy.setBaseValue(base.getBaseValue());
        for (AttributeModifier m : base.getModifiers()) copy.addTransientModifier(m);
        return copy;
    }

    public static class Builder {
        private final Map<Holder<Attribute>, AttributeInstance> builder = new HashMap<>();

        public Builder() { }
        public Builder(AttributeSupplier from) { builder.putAll(from.instances); }

        public Builder add(Holder<Attribute> attribute) { return add(attribute, attribute.value().getDefaultValue()); }
        public Builder add(Holder<Attribute> attribute, double value) {
            AttributeInstance i = new AttributeInstance(attribute, x -> { });
            i.setBaseValue(value);
            builder.put(attribute, i);
            return this;
        }
        public boolean hasAttribute(Holder<Attribute> attribute) { return builder.containsKey(attribute); }
        /**
         * Minecraft freezes the builder on build and throws if it is changed afterwards; this stub
         * does not.
         */
        public AttributeSupplier build() { return new AttributeSupplier(builder); }
    }
}
