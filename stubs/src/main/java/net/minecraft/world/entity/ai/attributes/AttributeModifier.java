// Stand-in for net.minecraft.world.entity.ai.attributes.AttributeModifier (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.ai.attributes;

public class AttributeModifier {
    public static class Operation {
    }
}
