package net.lorrotix.berksheeplesson.eruption.client;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Client-only camera shake: wobbles pitch, yaw and roll for a number of ticks,
 * easing out at the end.
 */
@EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT)
public final class GroundShake {

    /** Peak tremor in degrees. */
    private static final float DEGREES = 1.6f;

    /**
     * One shake at a time, shared by all callers. left counts client ticks down and total is the
     * length of the current shake.
     */
    private static float strength;
    private static int left;
    private static int total;

    private GroundShake() {}

    /** {@code strength} 0..1 of {@link #DEGREES} for {@code ticks}. A stronger call
     *  overrides a weaker one still in its tail. */
    public static void start(float newStrength, int ticks) {
        // Zero or negative input is ignored and never cancels a running shake.
        if (newStrength <= 0f || ticks <= 0) return;
        // The new strength is compared to the current one scaled by the remaining fraction. For
        // example, 1.0 with 10 of 40 ticks left gives 0.25, so 0.3 takes over. When idle, any call
        // starts a shake.
        if (newStrength >= strength * ((float) left / Math.max(1, total)) || left <= 0) {
            strength = Math.min(1f, newStrength);
            total = ticks;
            left = ticks;
        } else {
            // A weaker call keeps the current strength and total. It only lengthens the shake.
            left = Math.max(left, ticks);
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (left > 0) left--;
    }

    @SubscribeEvent
    public static void onCamera(ViewportEvent.ComputeCameraAngles event) {
        if (left <= 0 || Minecraft.getInstance().isPaused()) return;
        // Ease out over the tail so it settles instead of stopping dead.
        float fade = Math.min(1f, left / 6f);
        float a = strength * fade * DEGREES;
        // Time in ticks plus the partial tick keeps motion smooth between ticks. It is 0 when
        // there is no level.
        double t = ((Minecraft.getInstance().level == null ? 0 : Minecraft.getInstance().level.getGameTime())
                + event.getPartialTick());
        // Layered incommensurate sines: aperiodic-looking rumble.
        event.setPitch(event.getPitch() + (float) Math.sin(t * 2.9) * a);
        event.setYaw(event.getYaw() + (float) Math.sin(t * 2.3 + 1.7) * a * 0.7f);
        event.setRoll(event.getRoll() + (float) Math.sin(t * 3.7 + 0.4) * a * 0.5f);
    }
}
