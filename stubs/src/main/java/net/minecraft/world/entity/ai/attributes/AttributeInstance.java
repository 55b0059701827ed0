// Stand-in for Minecraft's AttributeInstance (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Map<ResourceLocation, AttributeModifier> permanent = new LinkedHashMap<>();
    private final Consumer<AttributeInstance> onDirty;
    private double baseValue;

    public AttributeInstance(Holder<Attribute> attribute, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.baseValue = attribute.value().getDefaultValue();
    }

    public Holder<Attribute> getAttribute() { return attribute; }
    public double getBaseValue() { return baseValue; }
    public void setBaseValue(double value) { if (value != baseValue) { baseValue = value; onDirty.accept(this); } }
    public Set<AttributeModifier> getModifiers() { return Set.copyOf(modifiers.values()); }
    @Nullable public AttributeModifier getModifier(ResourceLocation id) { return modifiers.get(id); }
    public boolean hasModifier(ResourceLocation id) { return modifiers.containsKey(id); }
    public void addTransientModifier(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        onDirty.accept(this);
    }
    public void addPermanentModifier(AttributeModifier modifier) { addTransientModifier(modifier); permanent.put(modifier.id(), modifier); }
    public void removeModifier(AttributeModifier modifier) { removeModifier(modifier.id()); }
    public boolean removeModifier(ResourceLocation id) {
        permanent.remove(id);
        boolean had = modifiers.remove(id) != null;
        if (had) onDirty.accept(this);
        return had;
    }
    public net.minecraft.nbt.CompoundTag save() {
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        tag.putString("id", attribute.unwrapKey().orElseThrow().location().toString());
        tag.putDouble("base", baseValue);
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (AttributeModifier m : permanent.values()) {
            net.minecraft.nbt.CompoundTag saved = new net.minecraft.nbt.CompoundTag();
            saved.putString("id", m.id().toString());
            saved.putDouble("amount", m.amount());
            saved.putString("operation", m.operation().name().toLowerCase(java.util.Locale.ROOT));
            list.add(saved);
        }
        if (!list.isEmpty()) tag.put("modifiers", list);
        return tag;
    }
    public void load(net.minecraft.nbt.CompoundTag tag) {
        baseValue = tag.getDouble("base");
        // All permanent modifiers are dropped before the tag is read, so any that are not in the
        // tag are lost; Minecraft's load keeps existing modifiers and only overwrites those with
        // the same id.
        modifiers.keySet().removeAll(permanent.keySet());
        permanent.clear();
        net.minecraft.nbt.ListTag list = tag.getList("modifiers", net.minecraft.nbt.Tag.TAG_COMPOUND);
        for (int n = 0; n < list.size(); n++) {
            net.minecraft.nbt.CompoundTag saved = list.getCompound(n);
            // An unknown operation name makes valueOf throw here; Minecraft logs such an entry and
            // skips it.
            AttributeModifier m = new AttributeModifier(ResourceLocation.parse(saved.getString("id")), saved.getDouble("amount"),
                    AttributeModifier.Operation.valueOf(saved.getString("operation").toUpperCase(java.util.Locale.ROOT)));
            modifiers.remove(m.id());
            addPermanentModifier(m);
        }
        onDirty.accept(this);
    }
    public double getValue() {
        double base = baseValue;
        Collection<AttributeModifier> all = modifiers.values();
        for (AttributeModifier m : all) if (m.operation() == AttributeModifier.Operation.ADD_VALUE) base += m.amount();
        double value = base;
        for (AttributeModifier m : all) if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) value += base * m.amount();
        for (AttributeModifier m : all) if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) value *= 1.0 + m.amount();
        return attribute.value().sanitizeValue(value);
    }
}
