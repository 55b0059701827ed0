/*
 * Draws a carried basket entity as a closed basket block facing south. render first drops states
 * that are not baskets, the camera's own basket in first person, and baskets the carrier draws on
 * its bones when this call is outside that bone pass. For a held basket it finds the carrier and
 * the matching hold through ClientCarryState and moves the pose from the entity's position to the
 * carry anchor. It then turns the block by the interpolated yaw, scales it, and lays it on its
 * side, lifting it on top when the hold slot has no arm.
 */
package net.lorrotix.berksheeplesson.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.FishBasketBlock;
import net.lorrotix.berksheeplesson.carry.CarryAnchor;
import net.lorrotix.berksheeplesson.carry.CarryOffsets;
import net.lorrotix.berksheeplesson.carry.client.BoneSeats;
import net.lorrotix.berksheeplesson.carry.client.ClientCarryHandler;
import net.lorrotix.berksheeplesson.carry.client.ClientCarryState;
import net.lorrotix.berksheeplesson.entity.CarriedBasket;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * 運ばれる {@link CarriedBasket} を, 閉じた {@link FishBasketBlock} のブロックとして描く.
 * 運び手に持たれているときは, 運び手の持ち位置に合わせて描く.
 */
public class CarriedBasketRenderer extends EntityRenderer<CarriedBasket> {

    // 腕で抱えない持ち位置で, バスケットを持ち上げる量.
    private static final double MOUNT_LIFT = 0.1;

    public CarriedBasketRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.35F;
    }

    @Override
    public void render(CarriedBasket entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        BlockState state = entity.state();
        if (!(state.getBlock() instanceof FishBasketBlock)) {
            return;
        }

        // 一人称視点では, 自分が運んでいるバスケットを描かない.
        if (Minecraft.getInstance().options.getCameraType().isFirstPerson()
                && ClientCarryHandler.carriedByCamera(entity)) {
            return;
        }
        // 運び手のボーンに合わせて描かれるものは, ボーン描画中にだけ描く.
        boolean onBone = BoneSeats.isDrawing();
        // isDrawing tells whether this call comes from the carrier's bone pass; a basket the
        // carrier draws itself is skipped on the normal pass, so it shows only once.
        if (!onBone && BoneSeats.drawnByCarrier(entity)) {
            return;
        }

        // Facing and lid are fixed so the block always looks the same; the orientation comes from
        // the yaw rotation below instead.
        state = state.setValue(FishBasketBlock.FACING, Direction.SOUTH)
                .setValue(FishBasketBlock.OPEN, false);

        // Paired with the popPose before super.render, so none of the moves below reach the base
        // renderer.
        poseStack.pushPose();

        // No-gravity is what marks a basket as held; only then is a carrier looked up.
        boolean held = entity.isNoGravity();
        LivingEntity carrier = held ? carrierOf(entity) : null;
        ClientCarryState.Held hold = carrier == null ? null : ClientCarryState.heldBy(carrier.getId());
        // 一つ目の持ち物でなければ, 二つ目の持ち物を見る.
        if (hold != null && hold.carriedId() != entity.getId()) {
            hold = ClientCarryState.secondBy(carrier.getId());
        }
        // True when no hold was found or the hold's slot has an arm; only false, an armless slot
        // with a hold, takes the lay-on-top branch.
        boolean tucked = hold == null || CarryOffsets.slot(carrier, hold.slot(), partialTick).arm() != null;
        // 持ち位置へ移す (ボーン描画中はボーン側で位置が決まる).
        if (hold != null && !onBone) {
            // The pose already sits at the interpolated entity position, so translating by anchor
            // minus that position puts the block on the anchor this frame; an anchor at y 65.2
            // with the entity at 64.9 moves it up 0.3.
            Vec3 offset = CarryAnchor.anchorFor(carrier, entity, hold.slot(), partialTick)
                    .subtract(entity.getPosition(partialTick));
            poseStack.translate(offset.x, offset.y, offset.z);
        }

        float scale = held ? CarriedBasket.HELD_SCALE : 1.0F;
        // rotLerp interpolates across the ±180° wrap, so yaw going from 179 to -179 turns 2°, not
        // 358°.
        float bodyYaw = Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());
        poseStack.mulPose(Axis.YP.rotationDegrees(-bodyYaw));
        poseStack.scale(scale, scale, scale);
        if (held && !tucked && state.getBlock() instanceof FishBasketBlock block) {
            // 腕で抱えない持ち位置では, その上に寝かせて載せる.
            poseStack.translate(0.0F, (float) (entity.heldRadius() / CarriedBasket.HELD_SCALE + MOUNT_LIFT), 0.0F);
            poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
            // After the 90° tip about X, the -0.5 in X and Z centres the unit block on the pivot,
            // and the tall / 32 shift runs along the block's own Y axis, which now lies
            // horizontal.
            poseStack.translate(-0.5F, -block.tall / 32.0F, -0.5F);
        } else if (held && state.getBlock() instanceof FishBasketBlock basketBlock) {
            poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
            poseStack.translate(-0.5F, -basketBlock.tall / 32.0F, -0.5F);
        } else {
            // On the ground the block is only centred in X and Z, with its bottom at the entity's
            // position.
            poseStack.translate(-0.5F, 0.0F, -0.5F);
        }
        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(state, poseStack, buffer, packedLight,
                OverlayTexture.NO_OVERLAY, ModelData.EMPTY, null);
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    /** 運び手を返す. いなければ null. */
    @Nullable
    private static LivingEntity carrierOf(CarriedBasket entity) {
        // A negative id means no carrier is recorded; an id with no entity in this level, or one
        // that is not living, also yields null.
        int id = ClientCarryState.carrierOf(entity.getId());
        return id >= 0 && entity.level().getEntity(id) instanceof LivingEntity living ? living : null;
    }

    @Override
    public ResourceLocation getTextureLocation(CarriedBasket entity) {
        // The block model samples the block atlas, so that atlas is reported as the texture.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
