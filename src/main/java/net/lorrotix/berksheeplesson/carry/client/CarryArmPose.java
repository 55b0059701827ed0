/*
 * Poses a player's arm for carrying. Before each player render, each filled carry slot sets the
 * arm on that slot's side to a custom arm pose. The pose's transformer holds that arm out sideways
 * with no yaw and tilts it back while crouching.
 */
package net.lorrotix.berksheeplesson.carry.client;

import net.lorrotix.berksheeplesson.carry.CarryOffsets;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.asm.enumextension.EnumProxy;
import net.neoforged.neoforge.client.IArmPoseTransformer;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

/**
 * While a player carries something, the arm on the carry slot's side is held out sideways,
 * tilted back a little when crouching.
 */
@EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT)
public final class CarryArmPose {
    private CarryArmPose() {
    }

    // Sideways arm angle in radians, a little short of 90 degrees.
    private static final float OUT = 1.5207964f;
    /** Arm pitch while crouching. */
    private static final float CROUCH_TILT = 0.4f;

    public static final EnumProxy<HumanoidModel.ArmPose> PERCH_PROXY =
        new EnumProxy<>(HumanoidModel.ArmPose.class,
            false,
            (IArmPoseTransformer) (model, entity, arm) -> {
                ModelPart part = arm == HumanoidArm.RIGHT ? model.rightArm : model.leftArm;
                // Crouching pitches the arm by -0.4 radians, about 23 degrees.
                part.xRot = model.crouching ? -CROUCH_TILT : 0f;
                part.yRot = 0f;
                // The right arm rolls by +OUT and the left by -OUT, so either one swings away from
                // the body, by about 87 degrees.
                part.zRot = arm == HumanoidArm.RIGHT ? OUT : -OUT;
            });

    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        perch(event, ClientCarryState.heldBy(event.getEntity().getId()));
        // Runs after the first slot; if both slots name the same arm, it just sets the same pose
        // again.
        perch(event, ClientCarryState.secondBy(event.getEntity().getId()));
    }

    private static void perch(RenderPlayerEvent.Pre event, ClientCarryState.Held held) {
        // An empty slot leaves the model's arm pose as the renderer set it.
        if (held == null) return;
        // The slot decides the hand.
        HumanoidArm arm = CarryOffsets.slot(event.getEntity().getType(), held.slot()).arm();
        HumanoidModel.ArmPose pose = PERCH_PROXY.getValue();
        // An arm other than RIGHT or LEFT changes nothing.
        if (arm == HumanoidArm.RIGHT) {
            event.getRenderer().getModel().rightArmPose = pose;
        } else if (arm == HumanoidArm.LEFT) {
            event.getRenderer().getModel().leftArmPose = pose;
        }
    }
}
