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

    private Map<ModelResourceLocation, BakedModel> bakedRegistry = Map.of();

    /** No model files are read in the stand-in: the bake's result holds the missing model, as the mods left or wrapped it. */
    public BakedModel getModel(ModelResourceLocation location) {
        return bakedRegistry.getOrDefault(location, missingModel);
    }

    /** Takes the bake's result (after ModifyBakingResult) and fills the block-state cache from it. */
    public void bake(Map<ModelResourceLocation, BakedModel> models) {
        bakedRegistry = Map.copyOf(models);
        Map<net.minecraft.world.level.block.state.BlockState, BakedModel> byState = new HashMap<>();
        for (net.minecraft.world.level.block.Block block : net.minecraft.core.registries.BuiltInRegistries.BLOCK) {
            for (var state : block.getStateDefinition().getPossibleStates()) {
                byState.put(state, getModel(BlockModelShaper.stateToModelLocation(state)));
            }
        }
        blockModelShaper.replaceCache(byState);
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
