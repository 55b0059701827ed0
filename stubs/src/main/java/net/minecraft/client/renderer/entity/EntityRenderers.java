// Stand-in for Minecraft's EntityRenderers (1.21.1 API): the renderer providers of the vanilla creatures the mod paints.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

/**
 * Each vanilla creature is drawn as one plain box over the entity's size with its skin (a blank placeholder of the
 * skin's size in the stand-in's assets), not the game's own geometry.
 */
public final class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

    static {
        box(EntityType.SHEEP, "sheep/sheep");
        box(EntityType.PIG, "pig/pig");
        box(EntityType.COW, "cow/cow");
        box(EntityType.CHICKEN, "chicken");
    }

    private EntityRenderers() {
    }

    /** A plain box with the skin textures/entity/NAME.png, whose placeholders are all 64 by 32. */
    private static <T extends Mob> void box(EntityType<T> type, String name) {
        ResourceLocation skin = ResourceLocation.withDefaultNamespace("textures/entity/" + name + ".png");
        EntityRendererProvider<T> provider = c -> new BoxRenderer<T>(c, skin, 64, 32);
        PROVIDERS.put(type, provider);
    }

    /** The vanilla providers by entity type; a mod's provider for the same type takes its place. */
    public static Map<EntityType<?>, EntityRendererProvider<?>> vanillaProviders() {
        return Collections.unmodifiableMap(PROVIDERS);
    }

    private static final class BoxRenderer<T extends Mob> extends MobRenderer<T, BoxModel<T>> {
        private final ResourceLocation skin;

        BoxRenderer(EntityRendererProvider.Context context, ResourceLocation skin, int skinWidth, int skinHeight) {
            super(context, new BoxModel<>(skinWidth, skinHeight), 0.5F);
            this.skin = skin;
        }

        @Override
        public ResourceLocation getTextureLocation(T entity) {
            return skin;
        }
    }

    /**
     * One box standing on the ground. Its faces are unwrapped over the whole skin (a quarter of the skin's width wide,
     * as deep as wide, the rest of the skin's height tall); it is stretched to the entity's width and height each time
     * it is posed.
     */
    private static final class BoxModel<T extends Mob> extends EntityModel<T> {
        private final ModelPart root;
        private final ModelPart body;
        private final float side;
        private final float height;

        BoxModel(int skinWidth, int skinHeight) {
            side = skinWidth / 4.0F;
            height = skinHeight - side;
            MeshDefinition mesh = new MeshDefinition();
            mesh.getRoot().addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 0)
                    .addBox(-side / 2, -height, -side / 2, side, height, side), PartPose.offset(0.0F, 24.0F, 0.0F));
            root = LayerDefinition.create(mesh, skinWidth, skinHeight).bakeRoot();
            body = root.getChild("body");
        }

        @Override
        public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
            // model units are sixteenths of a block
            body.xScale = body.zScale = entity.getBbWidth() * 16.0F / side;
            body.yScale = entity.getBbHeight() * 16.0F / height;
        }

        @Override
        public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
            root.render(pose, buffer, packedLight, packedOverlay, color);
        }
    }
}
