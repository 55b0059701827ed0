package net.lorrotix.berksheeplesson.block.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.lorrotix.berksheeplesson.block.CopperDragonHornBlock;
import net.lorrotix.berksheeplesson.block.DragonHornBlock;
import net.lorrotix.berksheeplesson.block.HornMaterial;
import net.lorrotix.berksheeplesson.block.entity.DragonHornBlockEntity;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Draws the dragon horn as an entity model, in a normal or a mirrored mesh.
 *
 * <p>There is one texture sheet per copper oxidation stage and one for every other
 * horn material; the block picks which sheet its state uses. The horn is drawn
 * from far away and even when its block is off screen.
 */
public class DragonHornRenderer implements BlockEntityRenderer<DragonHornBlockEntity> {
    /**
     * Both layers share one model id and differ only by layer name. The block's MIRRORED state
     * picks which baked part is drawn.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("berksheepmod", "dragon_horn"), "main");
    public static final ModelLayerLocation LAYER_MIRRORED =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("berksheepmod", "dragon_horn"), "mirrored");

    /**
     * Texture sheets keyed by name: the copper oxidation stages, then every other
     * material by its id.
     */
    private static final Map<String, ResourceLocation> TEXTURES = new HashMap<>();
    static {
        // Copper has a sheet per oxidation stage instead of one under its material id, so it is
        // skipped in the loop below.
        for (CopperDragonHornBlock.Oxidation stage : CopperDragonHornBlock.Oxidation.values()) {
            sheet(stage.getSerializedName());
        }
        for (HornMaterial material : HornMaterial.values()) {
            if (material != HornMaterial.COPPER) {
                sheet(material.id());
            }
        }
    }

    private static void sheet(String id) {
        // Each key maps to dragon_horn_monument_<key>. The block's sheet(state) must return one of
        // these keys.
        TEXTURES.put(id, ResourceLocation.fromNamespaceAndPath("berksheepmod",
                "textures/block/dragon_horn_monument_" + id + ".png"));
    }

    /** Distance in blocks at which the horn is still drawn. */
    private static final int VIEW_DISTANCE = 160;

    private final ModelPart root;
    private final ModelPart mirrored;

    public DragonHornRenderer(BlockEntityRendererProvider.Context context) {
        this.root = context.bakeLayer(LAYER);
        this.mirrored = context.bakeLayer(LAYER_MIRRORED);
    }

    @Override
    public void render(DragonHornBlockEntity horn, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        BlockState state = horn.getBlockState();
        pose.pushPose();
        // Centre on the block, turn to its facing, shift the model into place and
        // flip y and z into entity model space.
        pose.translate(0.5, 0.0, 0.5);
        // Turned the opposite way to the facing's y rotation.
        pose.mulPose(Axis.YP.rotationDegrees(-state.getValue(DragonHornBlock.FACING).toYRot()));
        // Applied before the flip, so this shift is in block units along the turned y axis.
        pose.translate(0.0, -6.5, 0.0);
        pose.scale(1F, -1F, -1F);
        // A single block state chooses both the mesh here and the sheet below.
        ModelPart model = state.getValue(DragonHornBlock.MIRRORED) ? mirrored : root;
        var buffer = buffers.getBuffer(RenderType.entityCutout(
                TEXTURES.get(((DragonHornBlock) state.getBlock()).sheet(state))));
        model.render(pose, buffer, lightAtTheBlock(horn, packedLight), packedOverlay);
        pose.popPose();
    }

    /** The light at the horn's own block, or the given light when there is no level. */
    private static int lightAtTheBlock(DragonHornBlockEntity horn, int fallback) {
        Level level = horn.getLevel();
        return level == null ? fallback : LevelRenderer.getLightColor(
                level, horn.getBlockPos());
    }

    @Override
    public int getViewDistance() {
        // Drawn out to 160 blocks.
        return VIEW_DISTANCE;
    }

    @Override
    public boolean shouldRenderOffScreen(DragonHornBlockEntity horn) {
        // The model reaches well beyond its block, so it is drawn even when the block is off screen.
        return true;
    }

    @Override
    public AABB getRenderBoundingBox(DragonHornBlockEntity be) {
        // The culling box comes from the block entity, so it can cover the model's full reach.
        return be.getRenderBoundingBox();
    }
}
