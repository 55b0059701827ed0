// Stand-in for Mojang's VertexConsumer (Minecraft 1.21.1 API): only what berksheepmod calls.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.block.model.BakedQuad;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int red, int green, int blue, int alpha);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setUv1(int u, int v);

    VertexConsumer setUv2(int u, int v);

    VertexConsumer setNormal(float x, float y, float z);

    default void addVertex(float x, float y, float z, int color, float u, float v, int packedOverlay, int packedLight,
            float normalX, float normalY, float normalZ) {
        addVertex(x, y, z);
        setColor(color);
        setUv(u, v);
        setOverlay(packedOverlay);
        setLight(packedLight);
        setNormal(normalX, normalY, normalZ);
    }

    default VertexConsumer setColor(float red, float green, float blue, float alpha) {
        return setColor((int) (red * 255f), (int) (green * 255f), (int) (blue * 255f), (int) (alpha * 255f));
    }

    default VertexConsumer setColor(int argb) {
        return setColor(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, argb >>> 24);
    }

    default VertexConsumer setLight(int packedLight) {
        return setUv2(packedLight & 0xFFFF, packedLight >> 16 & 0xFFFF);
    }

    default VertexConsumer setOverlay(int packedOverlay) {
        return setUv1(packedOverlay & 0xFFFF, packedOverlay >> 16 & 0xFFFF);
    }

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f v = pose.transformPosition(x, y, z, new Vector3f());
        return addVertex(v.x(), v.y(), v.z());
    }

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        return addVertex(pose.pose(), x, y, z);
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f n = pose.normal().transform(x, y, z, new Vector3f());
        return setNormal(n.x(), n.y(), n.z());
    }

    default void putBulkData(PoseStack.Pose pose, BakedQuad quad, float red, float green, float blue, float alpha,
            int packedLight, int packedOverlay) {
        putBulkData(pose, quad, red, green, blue, alpha, packedLight, packedOverlay, false);
    }

    /**
     * The readExistingColor flag is ignored here; the real method can multiply in the color stored
     * in the quad's vertex data.
     */
    default void putBulkData(PoseStack.Pose pose, BakedQuad quad, float red, float green, float blue, float alpha,
            int packedLight, int packedOverlay, boolean readExistingColor) {
        int[] data = quad.getVertices();
        int stride = data.length / 4;
        Vector3f[] at = new Vector3f[4];
        for (int i = 0; i < 4 && stride >= 6; i++) {
            at[i] = new Vector3f(Float.intBitsToFloat(data[i * stride]), Float.intBitsToFloat(data[i * stride + 1]),
                    Float.intBitsToFloat(data[i * stride + 2]));
        }
        if (stride < 6) return;
        // Here the normal comes from the cross product of the quad's diagonals; the real method
        // takes it from the quad's face direction.
        Vector3f normal = new Vector3f(at[2]).sub(at[0]).cross(new Vector3f(at[3]).sub(at[1]));
        if (normal.lengthSquared() > 0f) normal.normalize();
        pose.normal().transform(normal);
        int color = ((int) (alpha * 255f) & 0xFF) << 24 | ((int) (red * 255f) & 0xFF) << 16
                | ((int) (green * 255f) & 0xFF) << 8 | ((int) (blue * 255f) & 0xFF);
        for (int i = 0; i < 4; i++) {
            Vector3f p = pose.pose().transformPosition(at[i], new Vector3f());
            addVertex(p.x(), p.y(), p.z(), color, Float.intBitsToFloat(data[i * stride + 4]),
                    Float.intBitsToFloat(data[i * stride + 5]), packedOverlay, packedLight, normal.x(), normal.y(),
                    normal.z());
        }
    }
}
