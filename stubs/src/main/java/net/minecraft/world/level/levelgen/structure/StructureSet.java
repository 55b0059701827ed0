// Stand-in for net.minecraft.world.level.levelgen.structure.StructureSet (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen.structure;

public class StructureSet {
    public static class StructureSelectionEntry {
    }
}
