// Stand-in for net.neoforged.neoforge.attachment.AttachmentHolder (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Keeps attachment values in a map; Entity (and other holders) extend it. */
public abstract class AttachmentHolder implements IAttachmentHolder {
    public static final String ATTACHMENTS_NBT_KEY = "neoforge:attachments";
    private Map<AttachmentType<?>, Object> attachments;

    private Map<AttachmentType<?>, Object> map() {
        if (attachments == null) attachments = new IdentityHashMap<>(4);
        return attachments;
    }

    /** The object handed to default-value factories; the holder itself unless overridden. */
    IAttachmentHolder getExposedHolder() {
        return this;
    }

    /**
     * This stub accepts any attachment type in hasData, getData and setData, while NeoForge throws
     * for a type that is not registered.
     */
    @Override
    public final boolean hasData(AttachmentType<?> type) {
        return attachments != null && attachments.containsKey(type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T> T getData(AttachmentType<T> type) {
        T value = (T) map().get(type);
        if (value == null) {
            value = type.defaultValueSupplier.apply(getExposedHolder());
            Objects.requireNonNull(value, "Default value of attachment type cannot be null.");
            map().put(type, value);
        }
        return value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) {
        Objects.requireNonNull(data);
        return (T) map().put(type, data);
    }

    /** Saves every attachment that has a serializer, keyed by its registered id; null when none saves. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public CompoundTag serializeAttachments(HolderLookup.Provider provider) {
        if (attachments == null) return null;
        CompoundTag tag = null;
        for (Map.Entry<AttachmentType<?>, Object> e : attachments.entrySet()) {
            AttachmentType type = e.getKey();
            if (type.serializer == null) continue;
            Tag saved = ((IAttachmentSerializer) type.serializer).write(e.getValue(), provider);
            if (saved == null) continue;
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
            if (id == null) continue;
            if (tag == null) tag = new CompoundTag();
            tag.put(id.toString(), saved);
        }
        return tag;
    }

    /** Reads attachments back from what serializeAttachments wrote. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            AttachmentType type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(key));
            if (type == null || type.serializer == null) continue;
            Object value = ((IAttachmentSerializer) type.serializer).read(getExposedHolder(), tag.get(key), provider);
            if (value != null) map().put(type, value);
        }
    }
}
