/*
 * Post-filters the generation point a Structure has just chosen. When a stub was found, it is
 * handed to StructureFootings.check together with the structure and its generation context. The
 * method's return value is overwritten only when check hands back a different Optional object,
 * which can drop the stub or replace it.
 */
package net.lorrotix.berksheeplesson.mixin;

import java.util.Optional;

import net.lorrotix.berksheeplesson.worldgen.StructureFootings;
import net.minecraft.world.level.levelgen.structure.Structure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Structure.class)
public abstract class StructureFootprintMixin {

    @Inject(method = "findValidGenerationPoint", at = @At("RETURN"), cancellable = true, remap = false)
    private void berksheepmod$footings(final Structure.GenerationContext context,
                                       final CallbackInfoReturnable<Optional<Structure.GenerationStub>> cir) {
        final Optional<Structure.GenerationStub> found = cir.getReturnValue();
        // No point was found, so there is nothing to check.
        if (found.isEmpty()) {
            return;
        }
        final Optional<Structure.GenerationStub> checked =
                StructureFootings.check((Structure) (Object) this, found.get(), context);
        // The comparison is by reference, so returning the same Optional instance means "keep as
        // is"; a new Optional, even an equal one, replaces the result.
        if (checked != found) {
            cir.setReturnValue(checked);
        }
    }
}
