// Stand-in for Minecraft's BoatRenderer (1.21.1 API): only what berksheepmod's mixins target.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.vehicle.Boat;

public class BoatRenderer extends EntityRenderer<Boat> {
    public BoatRenderer(EntityRendererProvider.Context context, boolean chestBoat) {
        super(context);
    }

    /** Nothing is drawn in the stand-in. */
    @Override
    public void render(Boat boat, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers,
            int packedLight) {
    }

    /** The stand-in's boats have no wood type: every boat is oak (as it drops an oak boat). */
    @Override
    public ResourceLocation getTextureLocation(Boat boat) {
        return ResourceLocation.withDefaultNamespace("textures/entity/boat/oak.png");
    }
}
