package net.lorrotix.berksheeplesson.paint.mask;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.cap.Capability;
import net.lorrotix.berksheeplesson.paint.EntityPaint;
import net.lorrotix.berksheeplesson.paint.glow.GlowMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Per-entity mask maps, one per {@link MaskKind}, plus the wax flag and weathering stage.
 */
public final class EntityMasks {
    /**
     * Attached with a fresh empty instance to entities that pass EntityPaint::paintable; saveTag
     * and loadTag persist it.
     */
    public static final Capability<EntityMasks> MASKS = Capability.register(
            "masks", EntityMasks::new,
            EntityPaint::paintable,
            EntityMasks::saveTag, EntityMasks::loadTag);
    static final ResourceLocation ID =
            ResourceLocation.fromNamespaceAndPath("berksheepmod", "masks");

    /**
     * Holds only touched maps (setMap enforces this), so a missing entry means that kind is
     * unpainted.
     */
    private final Map<MaskKind, GlowMap> maps = new EnumMap<>(MaskKind.class);
    private boolean waxed;
    /** Weathering stage; reset when the wax is scraped off. */
    int weathering;

    /** The live map for a kind, or null if that kind was never painted. */
    @Nullable
    public GlowMap map(MaskKind kind) {
        return this.maps.get(kind);
    }

    /** Swap in a map; null or an untouched map removes the entry. */
    public void setMap(MaskKind kind, @Nullable GlowMap map) {
        // Keeping untouched maps out means a fully scrubbed kind saves no key and syncs as null.
        if (map == null || map.isUntouched()) {
            this.maps.remove(kind);
        } else {
            this.maps.put(kind, map);
        }
    }

    public boolean waxed() {
        return this.waxed;
    }

    public void setWaxed(boolean waxed) {
        this.waxed = waxed;
    }

    @Nullable
    public static EntityMasks of(Entity entity) {
        return MASKS.of(entity).resolve().orElse(null);
    }

    /** The map for this kind on this entity, or null if there is none. */
    @Nullable
    public static GlowMap map(Entity entity, MaskKind kind) {
        EntityMasks masks = of(entity);
        return masks == null ? null : masks.map(kind);
    }

    public static boolean isWaxed(Entity entity) {
        EntityMasks masks = of(entity);
        return masks != null && masks.waxed;
    }

    CompoundTag saveTag() {
        CompoundTag tag = new CompoundTag();
        // EnumMap iterates in MaskKind order. Only touched maps are present, so unpainted kinds
        // write no key.
        this.maps.forEach((kind, map) -> tag.put(kind.key, map.save()));
        if (this.waxed) {
            tag.putBoolean("Waxed", true);
        }
        // Zero and false are left out; loadTag's getInt and getBoolean read a missing key back as
        // 0 and false.
        if (this.weathering > 0) {
            tag.putInt("Weathering", this.weathering);
        }
        return tag;
    }

    void loadTag(CompoundTag tag) {
        // Clear first so a kind absent from the tag does not keep an older map. setMap also drops
        // a loaded map that comes back untouched.
        this.maps.clear();
        for (MaskKind kind : MaskKind.values()) {
            if (tag.contains(kind.key)) {
                this.setMap(kind, GlowMap.load(tag.getCompound(kind.key)));
            }
        }
        this.waxed = tag.getBoolean("Waxed");
        this.weathering = tag.getInt("Weathering");
    }
}
