// Stand-in for net.neoforged.neoforge.client.model.BakedModelWrapper (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.client.model;

import java.util.List;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.common.util.TriState;

/** A baked model that hands every question to the model it wraps; subclasses change some answers. */
public abstract class BakedModelWrapper<T extends BakedModel> implements BakedModel {
    protected final T originalModel;

    /**
     * Unlike NeoForge's BakedModelWrapper, which also forwards applyTransform to the wrapped
     * model, this stub has no applyTransform override, so a held or displayed item does not get
     * the wrapped model's display transform through the wrapper.
     */
    public BakedModelWrapper(T originalModel) {
        this.originalModel = originalModel;
    }

    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource rand) {
        return originalModel.getQuads(state, side, rand);
    }

    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource rand, ModelData extraData, RenderType renderType) {
        return originalModel.getQuads(state, side, rand, extraData, renderType);
    }

    public boolean useAmbientOcclusion() {
        return originalModel.useAmbientOcclusion();
    }

    public TriState useAmbientOcclusion(BlockState state, ModelData data, RenderType renderType) {
        return originalModel.useAmbientOcclusion(state, data, renderType);
    }

    public boolean isGui3d() {
        return originalModel.isGui3d();
    }

    public boolean usesBlockLight() {
        return originalModel.usesBlockLight();
    }

    public boolean isCustomRenderer() {
        return originalModel.isCustomRenderer();
    }

    public TextureAtlasSprite getParticleIcon() {
        return originalModel.getParticleIcon();
    }

    public TextureAtlasSprite getParticleIcon(ModelData data) {
        return originalModel.getParticleIcon(data);
    }

    public ItemTransforms getTransforms() {
        return originalModel.getTransforms();
    }

    public ItemOverrides getOverrides() {
        return originalModel.getOverrides();
    }

    public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData modelData) {
        return originalModel.getModelData(level, pos, state, modelData);
    }

    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
        return originalModel.getRenderTypes(state, rand, data);
    }

    public List<RenderType> getRenderTypes(ItemStack itemStack, boolean fabulous) {
        return originalModel.getRenderTypes(itemStack, fabulous);
    }

    public List<BakedModel> getRenderPasses(ItemStack itemStack, boolean fabulous) {
        return originalModel.getRenderPasses(itemStack, fabulous);
    }
}
