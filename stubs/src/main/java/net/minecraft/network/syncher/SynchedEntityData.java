// Stand-in for Minecraft's SynchedEntityData (1.21.1 API): only what berksheepmod calls.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** An entity's synced fields by id, with dirty tracking; changes are reported to the owner. */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();
    private final SyncedDataHolder entity;
    private final DataItem<?>[] items;
    private boolean dirty;

    private SynchedEntityData(SyncedDataHolder entity, DataItem<?>[] items) { this.entity = entity; this.items = items; }

    /** Ids follow on from the superclasses' ids, so a subclass never reuses one. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> clazz, EntityDataSerializer<T> serializer) {
        int id = -1;
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            Integer last = LAST_ID.get(c);
            if (last != null) { id = last; break; }
        }
        id++;
        if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        LAST_ID.put(clazz, id);
        return serializer.createAccessor(id);
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(EntityDataAccessor<T> accessor) {
        DataItem<?> i = accessor.id() < items.length ? items[accessor.id()] : null;
        if (i == null) throw new IllegalArgumentException("Unknown data id " + accessor.id() + " for " + entity);
        return (DataItem<T>) i;
    }
    public <T> T get(EntityDataAccessor<T> accessor) { return item(accessor).value; }
    public <T> void set(EntityDataAccessor<T> accessor, T value) { set(accessor, value, false); }
    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        DataItem<T> i = item(accessor);
        if (force || !Objects.equals(value, i.value)) {
            i.value = value;
            i.dirty = true;
            // Nothing here ever clears these flags, so isDirty stays true after the first change;
            // Minecraft clears them when packDirty collects the changes to send.
            dirty = true;
            entity.onSyncedDataUpdated(accessor);
        }
    }
    public boolean isDirty() { return dirty; }

    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {}

    static final class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        T value;
        boolean dirty;

        DataItem(EntityDataAccessor<T> accessor, T value) { this.accessor = accessor; this.value = value; }
        DataValue<T> value() { return new DataValue<>(accessor.id(), accessor.serializer(), value); }
    }

    public static class Builder {
        private final SyncedDataHolder entity;
        /**
         * Always 255 slots, and build never checks that every id is defined; Minecraft sizes the
         * array by the class's id count and fails the build on a gap.
         */
        private final DataItem<?>[] items = new DataItem<?>[255];

        public Builder(SyncedDataHolder entity) { this.entity = entity; }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (items[accessor.id()] != null) throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            items[accessor.id()] = new DataItem<>(accessor, value);
            return this;
        }
        public SynchedEntityData build() { return new SynchedEntityData(entity, items.clone()); }
    }
}
