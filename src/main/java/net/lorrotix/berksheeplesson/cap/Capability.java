package net.lorrotix.berksheeplesson.cap;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * An entity state trait stored as one {@link AttachmentType} and read through a
 * {@code LazyOptional} face. Each trait registers its attachment with its own
 * CompoundTag save and load functions, and is looked up with {@link #of(Entity)}.
 */
public final class Capability<T> {
    /**
     * Every trait registers into this one register under the mod's namespace, so each trait name
     * must be unique.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "berksheepmod");

    private final DeferredHolder<AttachmentType<?>, AttachmentType<T>> type;
    private final Predicate<Entity> applies;

    private Capability(DeferredHolder<AttachmentType<?>, AttachmentType<T>> type, Predicate<Entity> applies) {
        this.type = type;
        this.applies = applies;
    }

    /**
     * Registers the trait's attachment, persisted through the trait's own CompoundTag
     * functions. It is offered only on entities {@code applies} accepts.
     */
    public static <T> Capability<T> register(String name, Supplier<T> factory, Predicate<Entity> applies,
                                             Function<T, CompoundTag> save, BiConsumer<T, CompoundTag> load) {
        // The attachment type is built only when the register fires. Until then the holder is
        // unbound.
        var type = ATTACHMENTS.register(name, () -> AttachmentType.<T>builder(factory)
                .serialize(new IAttachmentSerializer<CompoundTag, T>() {
                    @Override
                    public T read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider lookup) {
                        // Loading fills a fresh factory default, so keys missing from the tag keep
                        // their default values.
                        T data = factory.get();
                        load.accept(data, tag);
                        return data;
                    }

                    @Override
                    public @Nullable CompoundTag write(T data, HolderLookup.Provider lookup) {
                        // A null from save is treated like an empty tag, and nothing is written
                        // for this entity.
                        CompoundTag tag = save.apply(data);
                        return tag == null || tag.isEmpty() ? null : tag; // defaults cost no disk
                    }
                })
                .build());
        return new Capability<>(type, applies);
    }

    /** The single ask. Empty for a null entity or one this channel doesn't apply to. */
    public LazyOptional<T> of(@Nullable Entity entity) {
        // getData attaches a factory default on the first ask, so an accepted entity always gets a
        // value.
        if (entity == null || !applies.test(entity)) return LazyOptional.empty();
        return LazyOptional.of(entity.getData(type));
    }

    /** The registered attachment type. */
    public AttachmentType<T> type() {
        // Fails if asked before the register has fired.
        return type.get();
    }
}
