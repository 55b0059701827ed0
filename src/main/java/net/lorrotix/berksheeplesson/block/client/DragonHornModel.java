package net.lorrotix.berksheeplesson.block.client;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * The dragon horn's mesh: a socket on the block and a horn that tapers and curls to one side,
 * or to the other in the mirrored mesh. {@link #REACH} is worked out from the same segments, so
 * the culling box always fits the mesh.
 */
public final class DragonHornModel {
    private DragonHornModel() {}

    /**
     * One row per segment, in pixels from the horn's foot: x, y, z, width, height, depth. Y grows
     * downward, as in every entity model, so the segments climb toward negative y.
     */
    private static final int[][] SEGMENTS = {
            {-8, -16, -8, 16, 16, 16},
            {-6, -40, -6, 12, 24, 12},
            {-3, -60, -5, 10, 20, 10},
            {1, -76, -4, 8, 16, 8},
            {6, -88, -3, 6, 12, 6},
            {11, -96, -2, 4, 8, 4},
    };

    /** The renderer shifts the model 6.5 blocks down before flipping it, so the foot sits 104 pixels up. */
    private static final float FOOT = -104;

    private static final int TEXTURE_WIDTH = 64, TEXTURE_HEIGHT = 256;

    /**
     * The block space both meshes fill, in blocks from the block's corner, unturned:
     * {minX, minY, minZ, maxX, maxY, maxZ}.
     */
    public static final float[] REACH = reach();

    private static float[] reach() {
        float[] r = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int[] s : SEGMENTS) {
            // Both meshes count, so x spans the segment and its mirror image.
            float far = Math.max(Math.abs(s[0]), Math.abs(s[0] + s[3])) / 16F;
            r[0] = Math.min(r[0], 0.5F - far);
            r[3] = Math.max(r[3], 0.5F + far);
            // The flip turns model y up and model z around.
            r[1] = Math.min(r[1], -(s[1] + s[4]) / 16F);
            r[4] = Math.max(r[4], -s[1] / 16F);
            r[2] = Math.min(r[2], 0.5F - (s[2] + s[5]) / 16F);
            r[5] = Math.max(r[5], 0.5F - s[2] / 16F);
        }
        return r;
    }

    /** The normal mesh, or with {@code mirrored} the one that curls the other way. */
    public static LayerDefinition create(boolean mirrored) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition horn = root.addOrReplaceChild("horn", CubeListBuilder.create(), PartPose.offset(0, FOOT, 0));
        // Each segment's texture sits below the last one's: depth plus height rows.
        int v = 0;
        for (int i = 0; i < SEGMENTS.length; i++) {
            int[] s = SEGMENTS[i];
            float x = mirrored ? -(s[0] + s[3]) : s[0];
            horn.addOrReplaceChild("segment_" + i, CubeListBuilder.create().texOffs(0, v).mirror(mirrored)
                    .addBox(x, s[1], s[2], s[3], s[4], s[5]), PartPose.ZERO);
            v += s[5] + s[4];
        }
        return LayerDefinition.create(mesh, TEXTURE_WIDTH, TEXTURE_HEIGHT);
    }
}
