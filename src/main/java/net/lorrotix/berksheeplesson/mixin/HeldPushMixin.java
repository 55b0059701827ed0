package net.lorrotix.berksheeplesson.mixin;

import net.lorrotix.berksheeplesson.paint.PaintHold;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stops a held entity from pushing others.
 */
@Mixin(LivingEntity.class)
public abstract class HeldPushMixin {

    // Remapping is off, so the method is named as it stands at run time.
    @Inject(method = "pushEntities()V", at = @At("HEAD"), cancellable = true,
            remap = false, require = 1, expect = 1)
    private void berksheepmod$noPushing(CallbackInfo ci) {
        // Cancelling at the head skips the whole push step for a held entity; others may still
        // push into it.
        if (PaintHold.still((LivingEntity) (Object) this)) ci.cancel();
    }
}
