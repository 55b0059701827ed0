// Stand-in for net.neoforged.neoforge.client.IArmPoseTransformer (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

/** Poses an arm for an arm pose that an enum extension adds. */
@FunctionalInterface
public interface IArmPoseTransformer {
    void applyTransform(HumanoidModel<?> model, LivingEntity entity, HumanoidArm arm);
}
