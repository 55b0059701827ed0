package net.lorrotix.berksheeplesson.paint;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;

/**
 * The brush-tool registry: predicates that recognise brush-like tools, so code asking "is this a paint tool?" does
 * not have to name each one.
 */
public final class BrushTools {
    /**
     * Copy-on-write, so a predicate can be registered while another thread is iterating in isTool.
     */
    private static final List<Predicate<ItemStack>> TOOLS = new CopyOnWriteArrayList<>();

    private BrushTools() {}

    /** Adds a predicate that decides whether a stack is a brush tool. */
    public static void register(final Predicate<ItemStack> tool) {
        BrushTools.TOOLS.add(tool);
    }

    public static boolean isTool(final ItemStack stack) {
        // An empty stack is never a tool, whatever predicates are registered. Otherwise the first
        // predicate that matches decides.
        if (stack.isEmpty()) return false;
        for (final Predicate<ItemStack> tool : BrushTools.TOOLS) {
            if (tool.test(stack)) return true;
        }
        return false;
    }
}
