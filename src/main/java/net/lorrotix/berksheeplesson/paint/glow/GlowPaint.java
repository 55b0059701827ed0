package net.lorrotix.berksheeplesson.paint.glow;

import net.lorrotix.berksheeplesson.Item.ModItems;
import net.lorrotix.berksheeplesson.paint.BrushTools;
import net.lorrotix.berksheeplesson.paint.PatternLayers;
import net.minecraft.world.item.ItemStack;

/**
 * Glow paint: puts a light on the entity a brush touches.
 */
public final class GlowPaint {

    private GlowPaint() {}

    public static void setup() {
        // The glow messages must be registered before any Sync or Patch is sent.
        GlowNetwork.register();
        // Glow paint counts as a brush tool.
        BrushTools.register(GlowPaint::isGlowPaint);
        PatternLayers.register(new GlowLayer());
    }

    public static boolean isGlowPaint(ItemStack stack) {
        return stack.is(ModItems.GLOW_PAINT.get());
    }
}
