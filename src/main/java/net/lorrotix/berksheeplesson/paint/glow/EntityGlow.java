/*
 * Attaches an optional GlowMap to entities through a registered capability and persists it: no map
 * saves as an empty tag, and an empty tag loads back as no map. setMap turns an all-zero map into
 * null, so null means no glow both in storage and in code. of returns the map itself, while holder
 * returns the attachment so callers can replace the map.
 */
package net.lorrotix.berksheeplesson.paint.glow;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.cap.Capability;
import net.lorrotix.berksheeplesson.paint.EntityPaint;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Per-entity glow map.
 */
public final class EntityGlow {

    public static final Capability<EntityGlow> GLOW = Capability.register(
            "glow", EntityGlow::new, EntityPaint::paintable,
            g -> g.map == null ? new CompoundTag() : g.map.save(),
            (g, tag) -> g.setMap(tag.isEmpty() ? null : GlowMap.load(tag)));

    static final ResourceLocation ID =
            ResourceLocation.fromNamespaceAndPath("berksheepglow", "glow");

    @Nullable private GlowMap map;

    @Nullable public GlowMap map() { return map; }

    /** An all-zero map is stored as no map at all. */
    public void setMap(@Nullable GlowMap map) {
        this.map = (map == null || map.isUntouched()) ? null : map;
    }

    @Nullable
    public static GlowMap of(Entity entity) {
        // Null when the entity lacks the capability or carries no map.
        return GLOW.of(entity).resolve().map(EntityGlow::map).orElse(null);
    }

    @Nullable
    public static EntityGlow holder(Entity entity) {
        return GLOW.of(entity).resolve().orElse(null);
    }
}
