package net.lorrotix.berksheeplesson.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.lorrotix.berksheeplesson.entity.MrsMildew;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.EnergySwirlLayer;
import net.minecraft.resources.ResourceLocation;

/**
 * The charged shell for an {@link MrsMildew}: a second pass of her model in the creeper's charge texture, drawn a fraction larger and drifting.
 * It only draws while she is powered.
 */
public class MrsMildewPowerLayer extends EnergySwirlLayer<MrsMildew, MrsMildewModel> {

    /**
     * With no namespace given, this names the vanilla creeper charge texture.
     */
    private static final ResourceLocation POWER = ResourceLocation.parse("textures/entity/creeper/creeper_armor.png");
    /** How much larger the shell draws than her, so it reads as a layer over her rather than as her. */
    private static final float GROW = 1.06F;
    /** Where, up the model, that growth is anchored. */
    private static final float CENTRE = -0.40625F;
    /**
     * This is its own instance, baked from the renderer's layer, so the shell is posed apart from
     * the main model.
     */
    private final MrsMildewModel model;

    public MrsMildewPowerLayer(final RenderLayerParent<MrsMildew, MrsMildewModel> renderer, final EntityModelSet models) {
        super(renderer);
        this.model = new MrsMildewModel(models.bakeLayer(MrsMildewRenderer.LAYER));
    }

    /** Grows the shell about {@link #CENTRE} rather than about the model's origin. */
    @Override
    public void render(final PoseStack poseStack, final MultiBufferSource buffers, final int packedLight, final MrsMildew entity, final float limbSwing, final float limbSwingAmount, final float partialTick, final float age, final float headYaw, final float headPitch) {
        // This returns before pushPose, so an unpowered mob never leaves the pose stack
        // unbalanced.
        if (!entity.isPowered()) {
            return;
        }
        poseStack.pushPose();
        // Translate, scale, translate back grows about y = CENTRE. A point p moves to CENTRE +
        // 1.06 * (p - CENTRE), so y = 0 shifts to about 0.024.
        poseStack.translate(0.0F, CENTRE, 0.0F);
        poseStack.scale(GROW, GROW, GROW);
        poseStack.translate(0.0F, -CENTRE, 0.0F);
        super.render(poseStack, buffers, packedLight, entity, limbSwing, limbSwingAmount, partialTick, age, headYaw, headPitch);
        // Popping keeps the growth from reaching later layers.
        poseStack.popPose();
    }

    @Override
    protected float xOffset(final float ticks) {
        // The texture scrolls 0.01 per tick, a full 1.0 every 100 ticks.
        return ticks * 0.01F;
    }

    @Override
    protected ResourceLocation getTextureLocation() {
        return POWER;
    }

    @Override
    protected EntityModel<MrsMildew> model() {
        return this.model;
    }
}
