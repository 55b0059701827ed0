// Stand-in for Minecraft's GameRenderer (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

/** No shaders are ever loaded in the stand-in, so every shader getter gives none; the pick, the camera and the fog are real. */
public class GameRenderer {
    private static ShaderInstance positionColorShader;
    private static ShaderInstance positionTexColorShader;
    private static ShaderInstance particleShader;
    private static ShaderInstance rendertypeTranslucentShader;
    private static ShaderInstance rendertypeEntityTranslucentShader;
    private static ShaderInstance rendertypeLinesShader;
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    /** How far the level is drawn, in blocks: the render distance's chunks. */
    public float getRenderDistance() {
        return minecraft.options.getEffectiveRenderDistance() * 16;
    }

    /**
     * A frame: with a level, the pick of what the player aims at, the camera at the player's eyes (its angles as
     * ViewportEvent.ComputeCameraAngles leaves them) and the fog's end (as ViewportEvent.RenderFog leaves it, when
     * cancelled) into the renderer; the level's render stages are not drawn. Then the HUD: the Gui's layers, then the open
     * screen, draw into the client's buffer source, whose text is the frame's.
     */
    public void render(DeltaTracker deltaTracker, boolean renderLevel) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        buffers.drawnText().clear();
        if (renderLevel && minecraft.level != null && minecraft.player != null) {
            pick(partialTick);
            Entity eyes = minecraft.getCameraEntity();
            mainCamera.setPosition(eyes.getEyePosition(partialTick));
            ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(mainCamera,
                    partialTick, eyes.getViewYRot(partialTick), eyes.getViewXRot(partialTick), 0.0F));
            mainCamera.setRotation(angles.getYaw(), angles.getPitch());
            FluidState fluid = minecraft.level.getFluidState(mainCamera.getBlockPosition());
            FogType type = fluid.is(FluidTags.WATER) ? FogType.WATER : fluid.is(FluidTags.LAVA) ? FogType.LAVA : FogType.NONE;
            float far = getRenderDistance();
            ViewportEvent.RenderFog fog = NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(mainCamera, partialTick, type, far, far * 0.9F));
            RenderSystem.setShaderFogEnd(fog.isCanceled() ? fog.getFarPlaneDistance() : far);
        }
        GuiGraphics graphics = new GuiGraphics(minecraft, buffers);
        minecraft.gui.render(graphics, deltaTracker);
        if (minecraft.screen != null) minecraft.screen.render(graphics, 0, 0, partialTick); // no mouse here: at 0, 0
        buffers.endBatch();
    }

    /**
     * What the player aims at: the first block along the look within the block reach, or a nearer pickable entity
     * within the entity reach, else a miss; kept in the client's hitResult (and crosshairPickEntity).
     */
    public void pick(float partialTick) {
        Entity camera = minecraft.getCameraEntity();
        if (camera == null || minecraft.level == null || minecraft.player == null) return;
        double blockRange = minecraft.player.blockInteractionRange();
        double entityRange = minecraft.player.entityInteractionRange();
        double range = Math.max(blockRange, entityRange);
        Vec3 eye = camera.getEyePosition(partialTick);
        Vec3 look = camera.getViewVector(partialTick);
        HitResult block = camera.pick(range, partialTick, false);
        double limitSqr = block.getType() == HitResult.Type.MISS ? range * range : block.getLocation().distanceToSqr(eye);
        AABB sweep = camera.getBoundingBox().expandTowards(look.scale(range)).inflate(1.0);
        EntityHitResult entity = ProjectileUtil.getEntityHitResult(camera, eye, eye.add(look.scale(range)), sweep,
                e -> !e.isSpectator() && e.isPickable(), limitSqr);
        HitResult hit;
        if (entity != null && entity.getLocation().distanceToSqr(eye) <= entityRange * entityRange) {
            hit = entity;
        } else if (block.getType() != HitResult.Type.MISS && block.getLocation().distanceToSqr(eye) <= blockRange * blockRange) {
            hit = block;
        } else {
            // Nothing within reach: a miss at the reach's end, facing back along the look.
            Vec3 end = eye.add(look.scale(entity != null ? entityRange : blockRange));
            hit = BlockHitResult.miss(end, Direction.getNearest(-look.x, -look.y, -look.z), BlockPos.containing(end));
        }
        minecraft.hitResult = hit;
        minecraft.crosshairPickEntity = hit instanceof EntityHitResult e
                && (e.getEntity() instanceof LivingEntity || e.getEntity() instanceof ItemFrame) ? e.getEntity() : null;
    }

    public static ShaderInstance getPositionColorShader() {
        return positionColorShader;
    }

    public static ShaderInstance getPositionTexColorShader() {
        return positionTexColorShader;
    }

    public static ShaderInstance getParticleShader() {
        return particleShader;
    }

    public static ShaderInstance getRendertypeTranslucentShader() {
        return rendertypeTranslucentShader;
    }

    public static ShaderInstance getRendertypeEntityTranslucentShader() {
        return rendertypeEntityTranslucentShader;
    }

    public static ShaderInstance getRendertypeLinesShader() {
        return rendertypeLinesShader;
    }
}
