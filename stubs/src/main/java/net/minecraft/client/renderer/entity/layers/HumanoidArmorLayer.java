// Stand-in for Minecraft's HumanoidArmorLayer (1.21.1 API, with NeoForge's animated pieces): only what berksheepmod's mixins target.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.armortrim.ArmorTrim;

/** Nothing is drawn in the stand-in: the piece, its texture passes and its trim pass draw nothing. */
public class HumanoidArmorLayer<T extends LivingEntity, M extends HumanoidModel<T>, A extends HumanoidModel<T>>
        extends RenderLayer<T, M> {
    public HumanoidArmorLayer(RenderLayerParent<T, M> renderer, A innerModel, A outerModel, ModelManager modelManager) {
        super(renderer);
    }

    /**
     * Empty, where the game's layer draws the worn head, chest, leg and foot pieces, each with its
     * dye and trim passes.
     */
    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffers, int packedLight, T entity, float limbSwing,
            float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
    }

    private void renderArmorPiece(PoseStack poseStack, MultiBufferSource buffers, T entity, EquipmentSlot slot,
            int packedLight, A model, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
            float netHeadYaw, float headPitch) {
    }

    private void renderModel(PoseStack poseStack, MultiBufferSource buffers, int packedLight, Model model,
            int dyeColor, ResourceLocation texture) {
    }

    private void renderTrim(Holder<ArmorMaterial> material, PoseStack poseStack, MultiBufferSource buffers,
            int packedLight, ArmorTrim trim, Model model, boolean innerTexture) {
    }
}
