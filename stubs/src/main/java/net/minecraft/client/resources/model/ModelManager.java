// Stand-in for Minecraft's ModelManager (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** Holds the atlases and the block model cache. No model files are loaded: an unknown model is the missing one. */
public class ModelManager {
    private final Map<ResourceLocation, TextureAtlas> atlases = new HashMap<>();
    private final BlockModelShaper blockModelShaper = new BlockModelShaper(this);
    private final BakedModel missingModel = new Missing(getAtlas(TextureAtlas.LOCATION_BLOCKS)
            .getSprite(ResourceLocation.withDefaultNamespace("missingno")));

    public TextureAtlas getAtlas(ResourceLocation location) {
        return atlases.computeIfAbsent(location, TextureAtlas::new);
    }

    /** No model files are baked in the stand-in: every model asked for is the missing one. */
    public BakedModel getModel(ModelResourceLocation location) {
        return missingModel;
    }

    public BakedModel getMissingModel() {
        return missingModel;
    }

    public BlockModelShaper getBlockModelShaper() {
        return blockModelShaper;
    }

    private record Missing(TextureAtlasSprite particle) implements BakedModel {
        @Override
        public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
            return List.of();
        }

        @Override
        public boolean useAmbientOcclusion() {
            return true;
        }

        @Override
        public boolean isGui3d() {
            return false;
        }

        @Override
        public boolean usesBlockLight() {
            return true;
        }

        @Override
        public boolean isCustomRenderer() {
            return false;
        }

        @Override
        public TextureAtlasSprite getParticleIcon() {
            return particle;
        }

        @Override
        public ItemOverrides getOverrides() {
            return ItemOverrides.EMPTY;
        }
    }
}
