// Stand-in for net.minecraft.world.item.Item (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.item;

public class Item {
    public static class Properties {
    }
    public static class TooltipContext {
    }
}
