package net.lorrotix.berksheeplesson.paint;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/**
 * Registered rules that let a brush's aim pass through an entity.
 */
public final class BrushAim {

    private BrushAim() {}

    /**
     * Whether the brush ray may pass through the target at the given face coordinates.
     */
    @FunctionalInterface
    public interface SeeThrough {
        boolean at(Entity target, ItemStack offhand, float u, float v);
    }

    /**
     * Copy-on-write lets rules register while strokes iterate, without locking or a
     * ConcurrentModificationException.
     */
    private static final List<SeeThrough> RULES = new CopyOnWriteArrayList<>();

    public static void register(SeeThrough rule) {
        RULES.add(rule);
    }

    /**
     * Any one rule returning true is enough; with no rules registered the ray never passes
     * through.
     */
    public static boolean passesThrough(Entity target, ItemStack offhand, float u, float v) {
        for (SeeThrough rule : RULES) if (rule.at(target, offhand, u, v)) return true;
        return false;
    }
}
