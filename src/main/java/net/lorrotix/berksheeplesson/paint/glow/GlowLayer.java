/*
 * Saves an entity's glow map as one pattern layer and restores it. Capture packs the current map
 * into a tag, or gives null when there is none. Apply loads the tag, or clears the map when the
 * tag is null.
 */
package net.lorrotix.berksheeplesson.paint.glow;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.paint.PatternLayers;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

/// Glow paint's layer in [net.lorrotix.berksheeplesson.paint.PatternLayers].
final class GlowLayer implements PatternLayers.Layer {
    @Override
    public String key() {
        return "berksheepglow:glow";
    }

    @Override
    @Nullable
    public CompoundTag capture(Entity target) {
        GlowMap map = EntityGlow.of(target);
        return map == null ? null : map.savePacked();
    }

    @Override
    public void apply(Entity target, @Nullable CompoundTag tag) {
        EntityGlow holder = EntityGlow.holder(target);
        // An entity without a glow holder is left unchanged, and no sync is sent.
        if (holder == null) return;
        holder.setMap(tag == null ? null : GlowMap.load(tag));
        // Trackers still show the old glow until told of the new one.
        GlowNetwork.sync(target, holder.map());
    }
}
