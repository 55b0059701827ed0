package net.lorrotix.berksheeplesson.race.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Renders the banner a sheep carries, as told by {@link ClientFlags}, above the sheep.
 */
public class FlagBannerLayer<T extends Sheep, M extends EntityModel<T>> extends RenderLayer<T, M> {

    /** The banner's scale, and its offset up from and back along the sheep. */
    private static final float SIZE = 0.75f;
    private static final float LIFT = -0.95f;
    private static final float BACK = 0.1f;

    public FlagBannerLayer(RenderLayerParent<T, M> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource source, int light, T sheep, float limbSwing,
            float limbSwingAmount, float partialTick, float age, float yaw, float pitch) {
        // Returns before the per-sheep lookup when ClientFlags.any() is false.
        if (!ClientFlags.any()) {
            return;
        }

        ItemStack banner = ClientFlags.flagOf(sheep.getUUID());
        // A sheep without a flag draws nothing.
        if (banner == null) {
            return;
        }

        // Pushed and popped around these changes, so the offset, rotation and scale do not leak
        // into later layers.
        pose.pushPose();
        // A negative LIFT moves the banner up, because the model space is upside down.
        pose.translate(0, LIFT, BACK);

        // Flipped upright, since the model space is upside down.
        pose.mulPose(Axis.ZP.rotationDegrees(180));
        pose.scale(SIZE, SIZE, SIZE);

        // The sheep's id is the seed, so each sheep's banner renders the same way every frame.
        Minecraft.getInstance().getItemRenderer().renderStatic(banner, ItemDisplayContext.NONE,
                light, OverlayTexture.NO_OVERLAY, pose, source, sheep.level(), sheep.getId());

        pose.popPose();
    }
}
