// Stand-in for net.minecraft.world.level.levelgen.structure.Structure (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen.structure;

public class Structure {
    public static class GenerationContext {
    }
    public static class GenerationStub {
    }
}
