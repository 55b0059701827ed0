/*
 * Renders a wall painting entity as a board centred on its position, built from the entity's
 * facing and right directions. The front face samples the dynamic texture that ClientPaintings
 * keeps for the painting's picture id, sized from the painting's width and height in blocks, so
 * each frame also uploads any pending pixel patches. The back and four edges share one wood
 * texture. Every face goes through quad, which checks its winding against the intended normal
 * before handing each corner to vertex.
 */
package net.lorrotix.berksheeplesson.paint.canvas.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.lorrotix.berksheeplesson.paint.canvas.PaintingStore;
import net.lorrotix.berksheeplesson.paint.canvas.WallPainting;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Draws a wall painting as a thin board: the picture on the front, taken
 * from what this client knows of the bitmap, and wood on the back and edges.
 */
public class WallPaintingRenderer extends EntityRenderer<WallPainting> {

    private static final ResourceLocation BACK = ResourceLocation
            .fromNamespaceAndPath("berksheepmod", "textures/entity/wall_painting_back.png");

    /** Board thickness in blocks, centred on the entity. */
    private static final float THICK = 1 / 16f;

    public WallPaintingRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(WallPainting painting, float yaw, float partialTick,
                       PoseStack pose, MultiBufferSource buffers, int light) {
        // Facing gives the outward normal and right gives the axis across the picture; together
        // with up they form the board's local frame.
        Direction facing = painting.getDirection();
        Direction right = painting.right();

        // Only the horizontal steps are used, so the board's normal stays in the XZ plane.
        Vec3 out = new Vec3(facing.getStepX(), 0, facing.getStepZ());
        Vec3 side = new Vec3(right.getStepX(), 0, right.getStepZ());
        Vec3 up = new Vec3(0, 1, 0);

        // Half extents: a painting two blocks wide spans from -1 to +1 along side, and the front
        // and back planes sit 1/32 block either side of the centre.
        float w = painting.wide();
        float h = painting.high();
        Vec3 front = out.scale(THICK / 2);
        Vec3 back = out.scale(-THICK / 2);
        Vec3 halfW = side.scale(w / 2);
        Vec3 halfH = up.scale(h / 2);

        // The matrix places positions; the same pose entry rotates the normals in vertex.
        Matrix4f matrix = pose.last().pose();
        PoseStack.Pose normals = pose.last();

        // 16 texture pixels per block
        ResourceLocation picture = ClientPaintings.texture(painting.picture(),
                painting.wide() * PaintingStore.PIXELS, painting.high() * PaintingStore.PIXELS);

        // the picture on the front
        VertexConsumer paint = buffers.getBuffer(RenderType.entitySolid(picture));
        // Corners go top-left, bottom-left, bottom-right, top-right as seen from the front, so UV
        // (0,0) lands at the picture's top-left.
        quad(paint, matrix, normals, out, light,
                front.subtract(halfW).add(halfH), 0, 0,
                front.subtract(halfW).subtract(halfH), 0, 1,
                front.add(halfW).subtract(halfH), 1, 1,
                front.add(halfW).add(halfH), 1, 0);

        // the back of the board
        VertexConsumer wood = buffers.getBuffer(RenderType.entitySolid(BACK));
        // The back swaps left and right relative to the front, so the wood texture reads
        // unmirrored when seen from behind.
        quad(wood, matrix, normals, out.scale(-1), light,
                back.add(halfW).add(halfH), 0, 0,
                back.add(halfW).subtract(halfH), 0, 1,
                back.subtract(halfW).subtract(halfH), 1, 1,
                back.subtract(halfW).add(halfH), 1, 0);

        // the four edges: top, bottom, right, left
        edge(wood, matrix, normals, light, up, front.add(halfH), back.add(halfH), halfW);
        // Bottom and left edges use the negated up and side vectors, so each strip's normal points
        // away from the board.
        edge(wood, matrix, normals, light, up.scale(-1), front.subtract(halfH), back.subtract(halfH), halfW);
        edge(wood, matrix, normals, light, side, front.add(halfW), back.add(halfW), halfH);
        edge(wood, matrix, normals, light, side.scale(-1), front.subtract(halfW), back.subtract(halfW), halfH);

        // Lets the base renderer add its own drawing after the board.
        super.render(painting, yaw, partialTick, pose, buffers, light);
    }

    /** One edge strip, spanning from the front to the back plane along {@code along} both ways. */
    private static void edge(VertexConsumer to, Matrix4f matrix, PoseStack.Pose normals,
                             int light, Vec3 normal, Vec3 front, Vec3 back, Vec3 along) {
        // The whole wood texture is stretched across the thin strip, v running from the front
        // plane (0) to the back plane (1).
        quad(to, matrix, normals, normal, light,
                front.subtract(along), 0, 0,
                back.subtract(along), 0, 1,
                back.add(along), 1, 1,
                front.add(along), 1, 0);
    }

    /**
     * Emits a quad, reversing the vertex order when its winding does not agree
     * with the given normal, so it is not backface-culled from the side it faces.
     */
    private static void quad(VertexConsumer to, Matrix4f matrix, PoseStack.Pose normals, Vec3 normal, int light,
                             Vec3 a, float ua, float va, Vec3 b, float ub, float vb,
                             Vec3 c, float uc, float vc, Vec3 d, float ud, float vd) {
        // The sign of (b - a) × (c - a) against the normal gives the winding: if that cross
        // product points along the normal the corners go a, b, c, d, and if it points the other
        // way they go d, c, b, a, each UV staying with its corner.
        boolean flip = b.subtract(a).cross(c.subtract(a)).dot(normal) < 0;
        if (flip) {
            vertex(to, matrix, normals, normal, light, d, ud, vd);
            vertex(to, matrix, normals, normal, light, c, uc, vc);
            vertex(to, matrix, normals, normal, light, b, ub, vb);
            vertex(to, matrix, normals, normal, light, a, ua, va);
        } else {
            vertex(to, matrix, normals, normal, light, a, ua, va);
            vertex(to, matrix, normals, normal, light, b, ub, vb);
            vertex(to, matrix, normals, normal, light, c, uc, vc);
            vertex(to, matrix, normals, normal, light, d, ud, vd);
        }
    }

    private static void vertex(VertexConsumer to, Matrix4f matrix, PoseStack.Pose normals,
                               Vec3 normal, int light, Vec3 at, float u, float v) {
        // Opaque white vertex colour leaves the texture unchanged; there is no overlay tint and
        // the entity's packed light is used.
        to.addVertex(matrix, (float) at.x, (float) at.y, (float) at.z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(normals, (float) normal.x, (float) normal.y, (float) normal.z);
    }

    @Override
    public ResourceLocation getTextureLocation(WallPainting painting) {
        // The wood back serves as the entity's texture; the picture's own texture is fetched per
        // painting in render.
        return BACK;
    }
}
