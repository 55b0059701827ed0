// Stand-in for Minecraft's ModelBlockRenderer (1.21.1 API, with NeoForge's model data): only what berksheepmod calls.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

/** Emits a block model's quads into a vertex consumer; there is no light smoothing in the stand-in. */
public class ModelBlockRenderer {
    private static final Direction[] SIDES = Direction.values();

    public void tesselateBlock(BlockAndTintGetter level, BakedModel model, BlockState state, BlockPos pos,
            PoseStack pose, VertexConsumer consumer, boolean checkSides, RandomSource random, long seed,
            int packedOverlay, ModelData modelData, RenderType renderType) {
        int light = net.minecraft.client.renderer.LevelRenderer.getLightColor(level, pos);
        // checkSides is ignored, so quads for every face are emitted where Minecraft skips faces
        // hidden by neighbours; light is read once at pos, with no ambient occlusion and no
        // block-colour tint.
        for (Direction side : SIDES) {
            random.setSeed(seed);
            emit(pose.last(), consumer, model.getQuads(state, side, random, modelData, renderType), 1f, 1f, 1f, light,
                    packedOverlay);
        }
        random.setSeed(seed);
        emit(pose.last(), consumer, model.getQuads(state, null, random, modelData, renderType), 1f, 1f, 1f, light,
                packedOverlay);
    }

    public void renderModel(PoseStack.Pose pose, VertexConsumer consumer, BlockState state, BakedModel model,
            float red, float green, float blue, int packedLight, int packedOverlay, ModelData modelData,
            RenderType renderType) {
        RandomSource random = RandomSource.create();
        for (Direction side : SIDES) {
            random.setSeed(42L);
            emit(pose, consumer, model.getQuads(state, side, random, modelData, renderType), red, green, blue,
                    packedLight, packedOverlay);
        }
        random.setSeed(42L);
        emit(pose, consumer, model.getQuads(state, null, random, modelData, renderType), red, green, blue, packedLight,
                packedOverlay);
    }

    private static void emit(PoseStack.Pose pose, VertexConsumer consumer, Iterable<BakedQuad> quads, float red,
            float green, float blue, int packedLight, int packedOverlay) {
        for (BakedQuad quad : quads) {
            float r = quad.isTinted() ? red : 1f;
            float g = quad.isTinted() ? green : 1f;
            float b = quad.isTinted() ? blue : 1f;
            consumer.putBulkData(pose, quad, r, g, b, 1f, packedLight, packedOverlay);
        }
    }
}
