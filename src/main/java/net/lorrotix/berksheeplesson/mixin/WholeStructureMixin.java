/*
 * Turns a successful structure attempt in a chunk into a failure when the structure's bounding box
 * meets the condition tested by WholeStructures.reachesFinishedChunks. It runs after
 * tryGenerateStructure returns true, reads the start the call just stored on the chunk, and checks
 * its box against the chunk position. On a hit it overwrites the stored start with INVALID_START
 * and makes the method return false, so the structure is dropped as a whole rather than kept in
 * part.
 */
package net.lorrotix.berksheeplesson.mixin;

import net.lorrotix.berksheeplesson.worldgen.WholeStructures;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ChunkGenerator.class)
public abstract class WholeStructureMixin {

    @Inject(method = "tryGenerateStructure", at = @At("RETURN"), cancellable = true, remap = false)
    private void berksheepmod$wholeOrNothing(final StructureSet.StructureSelectionEntry entry,
                                             final StructureManager manager, final RegistryAccess access,
                                             final RandomState random, final StructureTemplateManager templates,
                                             final long seed, final ChunkAccess chunk, final ChunkPos pos,
                                             final SectionPos section, final CallbackInfoReturnable<Boolean> cir) {
        // A false return means no start was placed, so there is nothing to undo.
        if (!cir.getReturnValueZ()) {
            return;
        }
        final Structure structure = entry.structure().value();
        final StructureStart start = chunk.getStartForStructure(structure);
        // No valid start is stored for this structure in the chunk, so the bounding-box test has
        // nothing to work on.
        if (start == null || !start.isValid()) {
            return;
        }
        if (WholeStructures.reachesFinishedChunks(manager, start.getBoundingBox(), pos)) {
            // The stored start must be cleared as well as the return value, or the chunk would
            // still carry the start even though the caller was told generation failed.
            chunk.setStartForStructure(structure, StructureStart.INVALID_START);
            cir.setReturnValue(false);
        }
    }
}
