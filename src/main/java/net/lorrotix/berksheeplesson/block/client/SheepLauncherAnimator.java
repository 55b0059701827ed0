package net.lorrotix.berksheeplesson.block.client;

import mod.azure.azurelib.common.animation.AzAnimatorConfig;
import mod.azure.azurelib.common.animation.controller.AzAnimationControllerContainer;
import mod.azure.azurelib.common.animation.impl.AzBlockAnimator;
import mod.azure.azurelib.common.model.AzBakedModel;
import mod.azure.azurelib.common.model.AzBone;

import net.lorrotix.berksheeplesson.block.entity.SheepLauncherBlockEntity;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

/**
 * Animates the sheep launcher.
 *
 * <p>There are no animation controllers: every moving bone is posed by hand on
 * each frame from the block entity's state.
 */
public class SheepLauncherAnimator extends AzBlockAnimator<SheepLauncherBlockEntity> {

    private static final ResourceLocation ANIMATIONS = ResourceLocation.fromNamespaceAndPath(
            "berksheepmod", "animations/block/sheep_launcher.animation.json");

    public SheepLauncherAnimator() {
        super(AzAnimatorConfig.defaultConfig());
    }

    public void registerControllers(AzAnimationControllerContainer<SheepLauncherBlockEntity> controllers) {
        // No controllers: the bones are posed in setCustomAnimations.
    }

    @Override
    public @NotNull ResourceLocation getAnimationLocation(SheepLauncherBlockEntity animatable) {
        return ANIMATIONS;
    }

    @Override
    public void setCustomAnimations(SheepLauncherBlockEntity launcher, float partialTick) {
        // The bones are posed on every frame from the launcher's state, so nothing carries over
        // between frames.
        AzBakedModel model = context().boneCache().getBakedModel();

        // The cog turns about X, the crank about Z and the turret about Y. Each call sets all
        // three axes, so any earlier rotation on that bone is replaced, zeros included.
        setRotation(model, SheepLauncherRenderer.GEAR_A_BONE, launcher.gearAPitch(partialTick), 0, 0);

        setRotation(model, SheepLauncherRenderer.CRANK_D_BONE, 0, 0, launcher.crankDAngle(partialTick));

        setRotation(model, SheepLauncherRenderer.TURRET_BONE, 0, launcher.turretYaw(partialTick), 0);

        // The bucket slides rather than turns; a missing bone is skipped.
        AzBone bucket = model.getBoneOrNull(SheepLauncherRenderer.BUCKET_BONE);
        if (bucket != null) {
            // The slide is in model pixels, the unit bone positions use.
            bucket.setPosY(launcher.bucketSlidePixels(partialTick));
        }
    }

    /**
     * A bone missing from the model is skipped silently, so renaming a bone in the model file
     * stops that part moving without any error.
     */
    private static void setRotation(AzBakedModel model, String name, float x, float y, float z) {
        AzBone bone = model.getBoneOrNull(name);
        if (bone == null) return;

        // Angles are given in degrees; bones store radians.
        bone.setRotX((float) Math.toRadians(x));
        bone.setRotY((float) Math.toRadians(y));
        bone.setRotZ((float) Math.toRadians(z));
    }
}
