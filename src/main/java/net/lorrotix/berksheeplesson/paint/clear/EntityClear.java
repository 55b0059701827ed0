package net.lorrotix.berksheeplesson.paint.clear;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.cap.Capability;
import net.lorrotix.berksheeplesson.paint.EntityPaint;
import net.lorrotix.berksheeplesson.race.DragonPaints;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/**
 * Which of an entity's paintwork is still there, kept as its own capability on
 * paintable entities.
 */
public final class EntityClear {

    /**
     * The capability is attached only to entities that EntityPaint::paintable accepts, and no map
     * is saved as an empty tag.
     */
    public static final Capability<EntityClear> CLEAR = Capability.register("clear",
            EntityClear::new,
            EntityPaint::paintable,
            c -> c.map == null ? new CompoundTag() : c.map.save(),
            // An empty tag means no map.
            (c, tag) -> c.setMap(tag.isEmpty() ? null : ClearMap.load(tag)));

    static final ResourceLocation ID =
            ResourceLocation.fromNamespaceAndPath("berksheepclear", "clear");

    @Nullable
    private ClearMap map;

    /** Null until a stroke takes something off. */
    @Nullable
    public ClearMap map() { return map; }

    /** Replaces the map wholesale; an untouched map is stored as none. */
    public void setMap(@Nullable ClearMap map) {
        // Storing an untouched map as null means a non-null map always has at least one cell below
        // FULL.
        this.map = map == null || map.isUntouched() ? null : map;
    }

    /** The map of an entity, or null if nothing has been thinned off it. */
    @Nullable
    public static ClearMap of(Entity entity) {
        // Null both when the entity lacks the capability and when it holds no map.
        return CLEAR.of(entity).resolve().map(EntityClear::map).orElse(null);
    }

    // --- seeing through it ---

    /** Cells below this percentage count as see-through. */
    static final int INVISIBLE = 10;

    /**
     * The hook {@link BrushAim} reads: whether the spot at {@code u, v} has been
     * cleared enough to aim through it.
     */
    public static boolean seeThrough(Entity target, ItemStack offhand, float u, float v) {
        // A remover has to hit the cleared cells, so it never aims through them.
        if (DragonPaints.isRemover(offhand)) return false;
        ClearMap map = of(target);
        if (map == null) return false;
        // u and v scale to grid cells and are clamped: u = 1.0 on width 16 gives 16, clamped to
        // 15.
        int x = Mth.clamp((int) (u * map.width()), 0, map.width() - 1);
        int y = Mth.clamp((int) (v * map.height()), 0, map.height() - 1);
        // A cell at 9 is see-through; one at 10 is not.
        return map.at(x, y) < INVISIBLE;
    }

    @Nullable
    public static EntityClear holder(Entity entity) {
        // Null for entities without the capability.
        return CLEAR.of(entity).resolve().orElse(null);
    }
}
