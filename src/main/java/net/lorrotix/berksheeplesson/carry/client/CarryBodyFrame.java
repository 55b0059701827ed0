package net.lorrotix.berksheeplesson.carry.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.joml.Matrix4f;

/**
 * Player render layer that draws carried entities in the player's body frame while the player
 * is lying down (gliding, spin attacking or swimming).
 */
@EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class CarryBodyFrame<M extends PlayerModel<AbstractClientPlayer>> extends RenderLayer<AbstractClientPlayer, M> {
    /**
     * Built only in onAddLayers.
     */
    private CarryBodyFrame(RenderLayerParent<AbstractClientPlayer, M> parent) {
        super(parent);
    }

    @SubscribeEvent
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        // Adds one layer for each player skin model.
        for (PlayerSkin.Model model : event.getSkins()) {
            LivingEntityRenderer renderer = event.getSkin(model);
            // Skin models without a renderer are skipped.
            if (renderer == null) continue;
            renderer.addLayer(new CarryBodyFrame<>(renderer));
        }
    }

    /** Gliding, spin attacking, or any swim amount. */
    private static boolean laidDown(AbstractClientPlayer player, float partialTick) {
        // Any swim amount above zero counts, including the transition into swimming.
        return player.isFallFlying()
            || player.isAutoSpinAttack()
            || player.getSwimAmount(partialTick) > 0f;
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick, float age, float headYaw, float headPitch) {
        // Draws only while the first slot is held, even though drawHeld then draws both slots.
        if (ClientCarryState.heldBy(player.getId()) == null || !laidDown(player, partialTick)) return;
        // Rebuild the player's feet frame from the model pose, then turn it by the body yaw.
        Matrix4f frame = new Matrix4f(pose.last().pose())
            .translate(0f, 1.501f, 0f)
            .scale(1.6f / 1.5f) // undoes the player renderer's 0.9375 model scale
            .scale(-1f, -1f, 1f);
        // The same body-yaw turn that BoneSeats applies to rider frames.
        frame.rotate(Axis.YP.rotationDegrees(Mth.rotLerp(partialTick, player.yBodyRotO, player.yBodyRot) - 180f));
        // The player's own position serves as the feet, so anchors are placed relative to the
        // player.
        BoneSeats.drawHeld(player, player.getPosition(partialTick), frame, pose, buffers, partialTick);
    }
}
