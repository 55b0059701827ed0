package net.lorrotix.berksheeplesson.block.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import mod.azure.azurelib.common.render.block.AzBlockEntityRenderer;
import mod.azure.azurelib.common.render.block.AzBlockEntityRendererConfig;
import mod.azure.azurelib.common.render.block.AzBlockEntityRendererPipeline;

import net.lorrotix.berksheeplesson.block.LauncherAmmo;
import net.lorrotix.berksheeplesson.block.LauncherMount;
import net.lorrotix.berksheeplesson.block.entity.SheepLauncherBlockEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/**
 * Draws the sheep launcher, posed by its mount, and the round it holds in its
 * bucket.
 *
 * <p>The bone names below are shared with {@link SheepLauncherAnimator} and
 * {@link SheepLauncherModelRenderer}.
 */
public class SheepLauncherRenderer extends AzBlockEntityRenderer<SheepLauncherBlockEntity> {

    /** The crank bone, turned about Z. */
    public static final String CRANK_D_BONE = "crank_d";

    /** The turret bone, turned in yaw and lit from above the launcher. */
    public static final String TURRET_BONE = "turret";

    /** The cog bone, turned in pitch. */
    public static final String GEAR_A_BONE = "gear_a";

    /** The bucket bone, slid along Y and drawn with the bucket's texture. */
    public static final String BUCKET_BONE = "bucket";

    public static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath(
            "berksheepmod", "geo/block/sheep_launcher.geo.json");

    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "berksheepmod", "textures/block/sheep_launcher.png");

    private static final RenderType LAUNCHER_LAYER = RenderType.entityCutout(TEXTURE);

    private static final RenderType BUCKET_LAYER = RenderType.entityCutout(SheepBucketRenderer.TEXTURE);

    /** Height of the bucket's rim, in pixels. */
    private static final float RIM = 7f;

    private static final float LUGS = 9f;

    /** One pixel, in blocks. */
    private static final float PIXEL = 0.0625f;

    /** How a round sits when its ammo kind is unknown. */
    private static final Round DEFAULT_ROUND = new Round(16f, 14f, 3f);

    /**
     * The item renderer is fetched once, when this renderer is built.
     */
    private final ItemRenderer items = Minecraft.getInstance().getItemRenderer();

    public SheepLauncherRenderer(BlockEntityRendererProvider.Context context) {
        super(config());
    }

    @Override
    public void render(SheepLauncherBlockEntity blockEntity, float partialTick, PoseStack pose,
                       MultiBufferSource buffer, int light, int overlay) {
        // One light value serves both the model and the round.
        int lit = lightFor(blockEntity, light);

        pose.pushPose();
        // The mount pose is applied here and again for the round, so both share the same frame.
        LauncherMount.pose(blockEntity.mount(), blockEntity.spin(), pose);

        super.render(blockEntity, partialTick, pose, buffer, lit, overlay);

        pose.popPose();

        // The round in the bucket: follows the turret's yaw, the cog's pitch
        // and the bucket's reach.
        ItemStack round = blockEntity.ammo();
        // The round is only drawn when there is a level, which renderStatic is given.
        if (!round.isEmpty() && blockEntity.getLevel() != null) {
            LauncherAmmo kind = LauncherAmmo.of(round);
            // An unknown ammo kind sits like the TNT group: 16 tall, drawn 14, sunk 3.
            Round set = kind == null ? DEFAULT_ROUND : roundFor(kind);

            pose.pushPose();
            LauncherMount.pose(blockEntity.mount(), blockEntity.spin(), pose);

            // The pivot sits at 27 pixels up, the point the turret yaw and cog pitch turn about.
            pose.translate(0.5f, 1.6875f, 0.5f);
            pose.mulPose(Axis.YP.rotationDegrees(blockEntity.turretYaw(partialTick)));
            // Yaw comes before pitch, so the pitch tilts within the turret's turned frame.
            pose.mulPose(Axis.XP.rotationDegrees(blockEntity.gearAPitch(partialTick)));
            // centre() is in pixels and is converted to blocks here. The default round gives 7 − 3
            // + 8 × 0.875 = 11 pixels, or 0.6875 blocks. A potion bomb gives 13 pixels; a fire
            // charge gives 12.
            pose.translate(0.0, blockEntity.shownBucketReach(partialTick) + set.centre() * PIXEL, 0.0);
            float scale = set.scale();
            pose.scale(scale, scale, scale);

            // The block position's packed long, cut to an int, gives a seed that stays fixed
            // across frames.
            items.renderStatic(round, ItemDisplayContext.NONE, lit, overlay, pose, buffer, blockEntity.getLevel(),
                    (int) blockEntity.getBlockPos().asLong());

            pose.popPose();
        }
    }

    /** The brighter of the light at the launcher and at the block it is mounted against. */
    private static int lightFor(SheepLauncherBlockEntity launcher, int light) {
        // Without a level there is nothing to sample, so the given light is kept.
        if (launcher.getLevel() == null) return light;

        // This is the block the launcher is mounted against, one step along its mount direction.
        int beyond = LevelRenderer.getLightColor(launcher.getLevel(),
                launcher.getBlockPos().relative(launcher.mount()));

        // Block and sky light are maxed separately. Block 3 / sky 15 against block 12 / sky 0
        // gives block 12 / sky 15.
        return LightTexture.pack(
                Math.max(LightTexture.block(light), LightTexture.block(beyond)),
                Math.max(LightTexture.sky(light), LightTexture.sky(beyond)));
    }

    /**
     * How a round sits in the bucket: its model's height in pixels, the height
     * it is drawn at, and how deep it sinks below the rim.
     */
    private record Round(float tall, float stand, float bury) {

        /** The scale that brings the round to its drawn height. */
        float scale() {
            // A tall of 0 would make the scale infinite; every round listed here has a tall of 9
            // or 16.
            return stand / tall;
        }

        /** Height of the round's centre, in pixels. */
        float centre() {
            // Starts at the rim, sinks by bury, then rises half a 16-pixel item scaled to its
            // drawn size.
            return RIM - bury + 8f * scale();
        }
    }

    private static Round roundFor(LauncherAmmo ammo) {
        // The switch has no default, so adding an ammo kind without a case here fails to compile.
        return switch (ammo) {
            case TNT, DRAGON_SCALE, BOULDER, FLAME_BALL -> new Round(16f, 14f, 3f);
            case POTION_BOMB, PAINT_BOMB -> new Round(9f, 9f, 2f);
            case FIRE_CHARGE -> new Round(16f, 14f, 2f);
        };
    }

    /**
     * The pipeline is cast through Object to the launcher's pipeline type, which is why the
     * unchecked warning is suppressed.
     */
    @SuppressWarnings("unchecked")
    private static AzBlockEntityRendererConfig<SheepLauncherBlockEntity> config() {
        return AzBlockEntityRendererConfig.<SheepLauncherBlockEntity>builder(MODEL, TEXTURE)
                .setAnimatorProvider(SheepLauncherAnimator::new)
                .setRenderType(LAUNCHER_LAYER)
                // The bucket bone is drawn with the bucket's own texture.
                .setBoneRenderTypeOverrideProvider(bone -> BUCKET_BONE.equals(bone.getName()) ? BUCKET_LAYER : null)
                .setModelRenderer((pipeline, layer) -> new SheepLauncherModelRenderer(
                        (AzBlockEntityRendererPipeline<SheepLauncherBlockEntity>) (Object) pipeline, layer))
                .build();
    }

    @Override
    public AABB getRenderBoundingBox(SheepLauncherBlockEntity blockEntity) {
        return blockEntity.getRenderBoundingBox();
    }
}
