/*
 * Saves an entity's clear map as a packed tag under a fixed key, and on apply replaces the
 * holder's map and syncs it.
 */
package net.lorrotix.berksheeplesson.paint.clear;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.paint.PatternLayers;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

/**
 * Carries an entity's clear grid through {@link PatternLayers}' capture and apply.
 */
final class ClearLayer implements PatternLayers.Layer {

    @Override
    public String key() { return "berksheepclear:clear"; }

    @Override
    public @Nullable CompoundTag capture(Entity entity) {
        ClearMap map = EntityClear.of(entity);
        // Entities without a clear map yield null here.
        return map == null ? null : map.savePacked();
    }

    @Override
    public void apply(Entity entity, @Nullable CompoundTag tag) {
        EntityClear holder = EntityClear.holder(entity);
        if (holder == null) return; // not paintable
        // A null tag removes the existing map rather than keeping it.
        holder.setMap(tag == null ? null : ClearMap.load(tag));
        // Runs after setMap so it sends the stored map, possibly null.
        ClearNetwork.sync(entity, holder.map());
    }
}
