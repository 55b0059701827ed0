// Stand-in for Minecraft's AttributeMap (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final AttributeSupplier supplier;

    public AttributeMap(AttributeSupplier supplier) { this.supplier = supplier; }

    @Nullable
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        // Because the dirty callback does nothing, changes are never queued; Minecraft's map
        // records each changed instance for updates and client sync.
        return attributes.computeIfAbsent(attribute, a -> supplier.createInstance(i -> { }, a));
    }
    public boolean hasAttribute(Holder<Attribute> attribute) { return attributes.get(attribute) != null || supplier.hasAttribute(attribute); }
    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance i = attributes.get(attribute);
        return i != null ? i.getValue() : supplier.getValue(attribute);
    }
    // Saved with the entity: each instance made so far, its base and its permanent modifiers.
    public net.minecraft.nbt.ListTag save() {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (AttributeInstance i : attributes.values()) list.add(i.save());
        return list;
    }
    public void load(net.minecraft.nbt.ListTag list) {
        for (int n = 0; n < list.size(); n++) {
            net.minecraft.nbt.CompoundTag tag = list.getCompound(n);
            net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation.tryParse(tag.getString("id"));
            if (id == null) continue;
            net.minecraft.core.registries.BuiltInRegistries.ATTRIBUTE.getHolder(id).ifPresent(attribute -> {
                AttributeInstance instance = getInstance(attribute);
                if (instance != null) instance.load(tag);
            });
        }
    }
    public double getBaseValue(Holder<Attribute> attribute) {
        AttributeInstance i = attributes.get(attribute);
        return i != null ? i.getBaseValue() : supplier.getBaseValue(attribute);
    }
}
