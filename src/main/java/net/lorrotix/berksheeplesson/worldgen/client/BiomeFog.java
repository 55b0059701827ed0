package net.lorrotix.berksheeplesson.worldgen.client;

import net.lorrotix.berksheeplesson.util.ModTags;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.material.FogType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Thickens the fog around the camera in foggy biomes, fading in and out as the player
 * moves between them.
 */
@EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT)
public final class BiomeFog {
    /** Fog plane distances at full thickness. */
    private static final float NEAR = 12.0f;
    private static final float FAR = 128.0f;

    /**
     * A full fade from 0 to 1 takes 50 ticks.
     */
    private static final float STEP = 0.02f;
    /** Distance in blocks between the biome samples around the camera. */
    private static final int SPREAD = 16;

    /**
     * Stays between 0 and 1; client-only state, reset when no level is loaded.
     */
    private static float thickness;

    private BiomeFog() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            thickness = 0.0f;
            return;
        }
        // The share of the nine samples around the camera that are foggy sets the target,
        // which the thickness moves toward by at most STEP each tick.
        BlockPos origin = mc.gameRenderer.getMainCamera().getBlockPosition();
        int inside = 0;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // A 3 by 3 grid 16 blocks apart, at the camera's height.
                if (mc.level.getBiome(origin.offset(dx * SPREAD, 0, dz * SPREAD))
                        .is(ModTags.Biomes.FOGGY)) {
                    inside++;
                }
            }
        }
        // Three foggy samples of nine give a target of about 0.33.
        float target = inside / 9.0f;
        thickness += Mth.clamp(target - thickness, -STEP, STEP);
    }

    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        // Only normal air fog is changed, not fog under water, lava or powder snow.
        if (thickness <= 0.0f || event.getType() != FogType.NONE) {
            return;
        }
        float near = event.getNearPlaneDistance();
        float far = event.getFarPlaneDistance();
        // Min means the fog only ever comes closer, never pushed further out.
        float capNear = Math.min(near, NEAR);
        float capFar = Math.min(far, FAR);

        // At thickness 0.5 with far 256, the far plane becomes 192.
        event.setNearPlaneDistance(Mth.lerp(thickness, near, capNear));
        event.setFarPlaneDistance(Mth.lerp(thickness, far, capFar));
        // The new distances take effect only if the event is cancelled.
        event.setCanceled(true);
    }
}
