// Stand-in for Minecraft's StructurePieceSerializationContext (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public record StructurePieceSerializationContext(RegistryAccess registryAccess, StructureTemplateManager structureTemplateManager) {
}
