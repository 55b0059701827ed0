/*
 * Appends a vertical-speed override to the end of the boat's floating step. After Boat's own
 * floatBoat logic runs, BoatWaves.ride yields a new y velocity, and only that component of the
 * movement is replaced, so the horizontal motion stays as computed.
 */
package net.lorrotix.berksheeplesson.mixin;

import net.lorrotix.berksheeplesson.weather.BoatWaves;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Boat.class)
public abstract class BoatFloatMixin {

    @Inject(method = "floatBoat()V", at = @At("TAIL"), remap = false, require = 1, expect = 1)
    private void berksheepmod$rideWaves(final CallbackInfo ci) {
        final Boat boat = (Boat) (Object) this;
        final double vy = BoatWaves.ride(boat);
        // A NaN from ride leaves the boat's own vertical motion as it was.
        if (Double.isNaN(vy)) {
            return;
        }
        final Vec3 motion = boat.getDeltaMovement();
        boat.setDeltaMovement(motion.x, vy, motion.z);
    }
}
