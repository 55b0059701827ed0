package net.lorrotix.berksheeplesson.paint.clear;

import net.lorrotix.berksheeplesson.Item.ModItems;
import net.lorrotix.berksheeplesson.paint.BrushAim;
import net.lorrotix.berksheeplesson.paint.BrushTools;
import net.lorrotix.berksheeplesson.paint.PatternLayers;
import net.minecraft.world.item.ItemStack;

/**
 * The wiring for clear paint.
 */
public final class ClearPaint {

    private ClearPaint() {}

    public static void setup() {
        // Packets are registered with the rest of the clear paint setup.
        ClearNetwork.register();
        // Clear paint counts as a brush tool.
        BrushTools.register(ClearPaint::isClearPaint);
        // Aiming passes through cells that have been cleared.
        BrushAim.register(EntityClear::seeThrough);

        // Clear paint is also added as a pattern layer.
        PatternLayers.register(new ClearLayer());
    }

    /** Whether the stack is the clear paint item. */
    public static boolean isClearPaint(ItemStack stack) {
        return stack.is(ModItems.CLEAR_PAINT.get());
    }
}
