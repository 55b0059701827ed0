// Stand-in for Minecraft's CubeDefinition (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

public final class CubeDefinition {
    private final float texU;
    private final float texV;
    private final float x;
    private final float y;
    private final float z;
    private final float width;
    private final float height;
    private final float depth;
    private final CubeDeformation grow;
    private final boolean mirror;

    CubeDefinition(float texU, float texV, float x, float y, float z, float width, float height, float depth,
            CubeDeformation grow, boolean mirror) {
        this.texU = texU;
        this.texV = texV;
        this.x = x;
        this.y = y;
        this.z = z;
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.grow = grow;
        this.mirror = mirror;
    }

    public ModelPart.Cube bake(int texWidth, int texHeight) {
        return new ModelPart.Cube((int) texU, (int) texV, x, y, z, width, height, depth, grow.growX, grow.growY,
                grow.growZ, mirror, texWidth, texHeight);
    }
}
