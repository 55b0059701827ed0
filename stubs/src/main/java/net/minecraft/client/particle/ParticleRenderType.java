// Stand-in for Minecraft's ParticleRenderType (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.client.renderer.texture.TextureManager;

public interface ParticleRenderType {
    /**
     * Only a quad buffer is begun and the texture manager is ignored; Minecraft's type also sets
     * up blending and binds the block atlas.
     */
    ParticleRenderType TERRAIN_SHEET = (tesselator, textures) ->
            tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
    ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = (tesselator, textures) ->
            tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);

    BufferBuilder begin(Tesselator tesselator, TextureManager textureManager);
}
