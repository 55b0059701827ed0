package net.lorrotix.berksheeplesson.paint.client;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;

/**
 * Takes the equipment (saddles, harness lines, chests) off a model while its paint is drawn, so
 * the pattern is not applied to the equipment as well. Equipment parts are found by name among
 * the children of the model parts held in the model's fields.
 */
final class PaintEquipment {
    /**
     * The child part names treated as equipment.
     */
    private static final String[] NAMES = {
            "saddle", "head_saddle", "mouth_saddle_wrap",
            "left_saddle_mouth", "right_saddle_mouth", "left_saddle_line", "right_saddle_line",
            "left_chest", "right_chest"
    };

    /**
     * Weak keys: the cache must not keep a model alive after the game has thrown it away.
     */
    private static final Map<EntityModel<?>, List<ModelPart>> FOUND = new WeakHashMap<>();

    private PaintEquipment() {
    }

    /**
     * Hide every equipment part the model wears, and hand back what must be shown again.
     * Parts that were already hidden are left alone and not returned.
     */
    static List<ModelPart> hide(EntityModel<?> model) {
        List<ModelPart> hidden = new ArrayList<>();
        // The part list is found once per model instance and cached. Parts added to the model
        // afterwards are never hidden.
        for (ModelPart part : FOUND.computeIfAbsent(model, PaintEquipment::find)) {
            // Only parts this call turns off are returned, so restore() never shows a part the
            // game had hidden itself.
            if (!part.visible) {
                continue;
            }
            part.visible = false;
            hidden.add(part);
        }
        return hidden;
    }

    /**
     * Must follow every hide() once drawing is done, or the equipment stays invisible in normal
     * rendering.
     */
    static void restore(List<ModelPart> hidden) {
        for (ModelPart part : hidden) {
            part.visible = true;
        }
    }

    /**
     * The equipment parts that are direct children of the model parts reachable through the
     * model's instance fields, including inherited ones.
     */
    private static List<ModelPart> find(EntityModel<?> model) {
        // An identity set, so a part reached through two fields is searched once.
        Set<ModelPart> parts = Collections.newSetFromMap(new IdentityHashMap<>());
        Class<?> type = model.getClass();
        // Walks superclasses too, so parts held in inherited model fields are found.
        while (type != null && type != Object.class) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    // Can throw a RuntimeException for an inaccessible field; the catch below
                    // skips that field.
                    field.setAccessible(true);
                    collect(field.get(model), parts);
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                    // A field that cannot be read is skipped.
                }
            }
            type = type.getSuperclass();
        }
        List<ModelPart> equipment = new ArrayList<>();
        // Only direct children with one of the listed names count; deeper descendants are not
        // searched.
        for (ModelPart part : parts) {
            for (String name : NAMES) {
                if (part.hasChild(name)) {
                    equipment.add(part.getChild(name));
                }
            }
        }
        return equipment;
    }

    private static void collect(Object value, Set<ModelPart> into) {
        // Only plain parts, arrays and iterables of parts are followed. Maps and other holders are
        // ignored.
        if (value instanceof ModelPart part) {
            into.add(part);
        } else if (value instanceof ModelPart[] array) {
            Collections.addAll(into, array);
        } else if (value instanceof Iterable<?> list) {
            for (Object item : list) {
                if (item instanceof ModelPart part) {
                    into.add(part);
                }
            }
        }
    }
}
