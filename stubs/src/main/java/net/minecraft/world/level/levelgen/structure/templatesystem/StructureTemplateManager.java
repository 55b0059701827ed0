// Stand-in for Minecraft's StructureTemplateManager (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructureTemplateManager {
}
