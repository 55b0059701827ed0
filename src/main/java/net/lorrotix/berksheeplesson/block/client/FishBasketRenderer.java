/*
 * Draws the stacks held by an open fish basket as small flat items arranged in rings inside the
 * basket. render exits unless the block is a FishBasketBlock with OPEN set and the basket holds
 * something. It then sizes the rings from the block's width and tall values. A SIDEWAYS basket
 * gets its whole layout turned by FACING. Each item's small random offsets come from the block
 * position and the item's index.
 */
package net.lorrotix.berksheeplesson.block.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.lorrotix.berksheeplesson.block.FishBasketBlock;
import net.lorrotix.berksheeplesson.block.entity.FishBasketBlockEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Draws the catch of an open basket. Fish sit in rings, each further ring a layer
 * higher, and all placement jitter is seeded off the position so nothing flickers.
 */
public class FishBasketRenderer implements BlockEntityRenderer<FishBasketBlockEntity> {

    private final ItemRenderer items;

    @SuppressWarnings("unused")
    public FishBasketRenderer(BlockEntityRendererProvider.Context context) {
        this.items = Minecraft.getInstance().getItemRenderer();
    }

    @Override
    public void render(FishBasketBlockEntity basket, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        BlockState state = basket.getBlockState();
        // The pattern binding gives access to the block's width and tall fields, which size the
        // layout below.
        if (!(state.getBlock() instanceof FishBasketBlock block)
                || !state.getValue(FishBasketBlock.OPEN)) return;

        List<ItemStack> fish = basket.all();
        if (fish.isEmpty()) return;

        // wide baskets hold more fish per ring and draw them larger
        boolean big = block.width >= 16;
        int perRing = big ? 8 : 6;
        float scale = big ? 0.45F : 0.34F;

        float r = block.width / 2f - 1f;        // the "-1" keeps the items off the lip
        float halfFish = scale * 8.5F;
        // The fish is treated as a half-length of 8.5 pixels times the scale, and Pythagoras keeps
        // its far end inside the rim. For example, width 16 gives scale 0.45, halfFish 3.825 and r
        // 7, so sqrt(36 - 14.63) ≈ 4.62 pixels, or about 0.289 blocks.
        float outer = (float) Math.sqrt(Math.max(0f, (r - 1f) * (r - 1f) - halfFish * halfFish)) / 16f;
        float inner = outer * 0.35F;            // alternate items sit in the middle, so it fills

        // This is ceiling division, so a partly filled last ring still counts as a ring.
        int rings = (FishBasketBlockEntity.CAPACITY + perRing - 1) / perRing;
        // The height left after three pixels is split evenly between the rings.
        float ringGap = (block.tall - 3f) / rings;
        // Seeding from the position gives each basket its own jitter, and that jitter stays the
        // same from frame to frame.
        long seed = basket.getBlockPos().asLong();

        pose.pushPose();
        // The basket is turned about its centre: first by FACING, then tipped -90° about X. The
        // translates before and after make the pivot the block centre rather than its corner.
        if (state.getValue(FishBasketBlock.SIDEWAYS)) {
            float yaw = switch (state.getValue(FishBasketBlock.FACING)) {
                case EAST -> -90F;
                case SOUTH -> 180F;
                case WEST -> 90F;
                default -> 0F;
            };
            pose.translate(0.5F, 0.5F, 0.5F);
            pose.mulPose(Axis.YP.rotationDegrees(yaw));
            pose.mulPose(Axis.XP.rotationDegrees(-90F));
            pose.translate(-0.5F, -0.5F, -0.5F);
        }
        // Every ring is laid out from the block's horizontal centre at floor level.
        pose.translate(0.5F, 0F, 0.5F);

        for (int i = 0; i < fish.size(); i++) {
            int ring = i / perRing;             // fish past a full ring pile on the next
            int on = i % perRing;

            // Each item's random source is fixed by its index. Taking the four nextFloat calls in
            // a different order would move every fish.
            RandomSource jitter = RandomSource.create(seed * 31L + i);
            // angle runs the whole way round
            float angle = (on + .5F) / perRing * (float) (Math.PI * 2)
                    + ring * 2.39996F               // turn each ring so they don't stack
                    + (jitter.nextFloat() - 0.5F) * 0.5F;
            // Even slots use the outer radius and odd slots the inner one, each shortened randomly
            // to between 85% and 100%.
            float reach = (on % 2 == 0 ? outer : inner) * (0.85F + jitter.nextFloat() * 0.15F);
            // The radians are converted to degrees with an extra 135° turn and up to ±7° of
            // jitter.
            float facing = -angle * Mth.RAD_TO_DEG + 90F + 45F
                    + (jitter.nextFloat() - 0.5F) * 14F;
            float bank = (jitter.nextFloat() - 0.5F) * 16F;
            // Height is in pixels: 1.2 plus one ringGap per ring, plus up to 60% of a gap at
            // random. It is divided by 16 when translated.
            float height = 1.2F + ringGap * ring + jitter.nextFloat() * ringGap * 0.6F;

            pose.pushPose();
            pose.translate(Mth.cos(angle) * reach, height / 16F, Mth.sin(angle) * reach);
            pose.mulPose(Axis.YP.rotationDegrees(facing));
            // Adding 90° about X lays the item flat, with up to ±8° of roll.
            pose.mulPose(Axis.XP.rotationDegrees(90F + bank));
            pose.scale(scale, scale, scale);
            this.items.renderStatic(fish.get(i), ItemDisplayContext.NONE, light, overlay,
                    pose, buffers, basket.getLevel(), i);
            pose.popPose();
        }
        pose.popPose();
    }

    @Override
    public AABB getRenderBoundingBox(FishBasketBlockEntity basket) {
        return basket.getRenderBoundingBox();
    }
}
