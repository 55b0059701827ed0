/*
 * Hides the cloud-cube quads of the mist block models while the mist is drawn as terrain, so chunk
 * meshes keep only the fog quads. The nested Baking subscriber swaps each matching block model for
 * a wrapper during model baking. The wrapper's constructor filters the wrapped model's quads once
 * per side and once unsided, and caches the results. The data-aware getQuads then picks either the
 * cached lists or the full wrapped output on every call, depending on TrackBlock.mistInTerrain().
 * keeps grades the same texture test by quality level, and all other methods delegate to the
 * wrapped model.
 */
package net.lorrotix.berksheeplesson.block.client;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.TrackBlock;
import net.lorrotix.berksheeplesson.util.MistConfig;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.common.util.TriState;

/**
 * Wraps the mist block models. While the mist is drawn as terrain, the quads textured with the
 * cube skins are left out and only the rest is returned; otherwise the wrapped model answers.
 */
public final class MistPuffs implements BakedModel {

    /** The textures of a puff's own cube faces. */
    private static final Set<ResourceLocation> CUBE_SKINS = Set.of(
        ResourceLocation.fromNamespaceAndPath("berksheepmod", "block/track_air"),
        ResourceLocation.fromNamespaceAndPath("berksheepmod", "block/storm_cloud"));

    private final BakedModel wrapped;
    /**
     * The constructor fills this for every Direction, so get never returns null for a non-null
     * side.
     */
    private final Map<Direction, List<BakedQuad>> fogBySide = new EnumMap<>(Direction.class);
    private final List<BakedQuad> fogUnsided;

    private MistPuffs(BakedModel wrapped) {
        this.wrapped = wrapped;
        RandomSource random = RandomSource.create();
        for (Direction side : Direction.values()) {
            // Reseeding before each query gives every side, and the unsided list, the same seed,
            // so the cached selection does not depend on loop order.
            random.setSeed(42L);
            // The state is null, so the wrapped model is asked for its quads without a block
            // state.
            this.fogBySide.put(side, fogOf(wrapped.getQuads(null, side, random)));
        }
        random.setSeed(42L);
        this.fogUnsided = fogOf(wrapped.getQuads(null, null, random));
    }

    /**
     * Keeps quads whose sprite name is not in CUBE_SKINS; for six quads of which two use
     * track_air, four come back. List.copyOf returns an immutable list, so callers cannot change
     * the cached lists.
     */
    private static List<BakedQuad> fogOf(List<BakedQuad> quads) {
        List<BakedQuad> fog = new ArrayList<>(quads.size());
        for (BakedQuad quad : quads) {
            if (!CUBE_SKINS.contains(quad.getSprite().contents().name())) {
                fog.add(quad);
            }
        }
        return List.copyOf(fog);
    }

    /**
     * Whether the quality setting draws this quad: FANCY draws everything, FAST leaves out the
     * cloud cubes (the quads in the cube skins), and MINIMAL keeps only the fog lying on the
     * block's outer faces.
     */
    static boolean keeps(BakedQuad quad, MistConfig.Quality quality) {
        // The test matches on the sprite's name, so any quad textured with either skin counts as
        // cube, whatever its shape.
        boolean cube = CUBE_SKINS.contains(quad.getSprite().contents().name());
        // Example: a storm_cloud quad under FAST gives cube true and so returns false; under FANCY
        // it returns true.
        return switch (quality) {
            case FANCY -> true;
            case FAST -> !cube;
            case MINIMAL -> !cube && MistMeshes.onBlockFace(quad);
        };
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource rand, ModelData data, @Nullable RenderType renderType) {
        // Outside terrain mode, all arguments pass through and the full quads come back. In
        // terrain mode, state, rand, data and renderType are ignored and the cached lists are
        // returned.
        if (!TrackBlock.mistInTerrain()) {
            return this.wrapped.getQuads(state, side, rand, data, renderType);
        }
        return side == null ? this.fogUnsided : this.fogBySide.get(side);
    }

    // Everything else delegates to the wrapped model.

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource rand) {
        // This overload always delegates, so it still yields the cube quads in terrain mode.
        return this.wrapped.getQuads(state, side, rand);
    }

    @Override
    public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData data) {
        return this.wrapped.getModelData(level, pos, state, data);
    }

    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
        return this.wrapped.getRenderTypes(state, rand, data);
    }

    @Override
    public List<RenderType> getRenderTypes(ItemStack stack, boolean fabulous) {
        return this.wrapped.getRenderTypes(stack, fabulous);
    }

    @Override
    public List<BakedModel> getRenderPasses(ItemStack stack, boolean fabulous) {
        return this.wrapped.getRenderPasses(stack, fabulous);
    }

    @Override
    public boolean useAmbientOcclusion() {
        return this.wrapped.useAmbientOcclusion();
    }

    @Override
    public TriState useAmbientOcclusion(BlockState state, ModelData data, RenderType renderType) {
        return this.wrapped.useAmbientOcclusion(state, data, renderType);
    }

    @Override
    public boolean isGui3d() {
        return this.wrapped.isGui3d();
    }

    @Override
    public boolean usesBlockLight() {
        return this.wrapped.usesBlockLight();
    }

    @Override
    public boolean isCustomRenderer() {
        return this.wrapped.isCustomRenderer();
    }

    @Override
    public TextureAtlasSprite getParticleIcon() {
        return this.wrapped.getParticleIcon();
    }

    @Override
    public TextureAtlasSprite getParticleIcon(ModelData data) {
        return this.wrapped.getParticleIcon(data);
    }

    @Override
    public ItemTransforms getTransforms() {
        return this.wrapped.getTransforms();
    }

    @Override
    public ItemOverrides getOverrides() {
        return this.wrapped.getOverrides();
    }

    /**
     * Registers the nested class on the mod event bus, only on the client distribution.
     */
    @EventBusSubscriber(modid = "berksheepmod", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Baking {

        private Baking() {
        }

        @SubscribeEvent
        public static void onModifyBakingResult(ModelEvent.ModifyBakingResult event) {
            // setValue replaces the model in the baking result's map in place while iterating.
            for (Map.Entry<ModelResourceLocation, BakedModel> entry : event.getModels().entrySet()) {
                // The instanceof check keeps an already wrapped model from being wrapped a second
                // time.
                if (isMist(entry.getKey()) && !(entry.getValue() instanceof MistPuffs)) {
                    entry.setValue(new MistPuffs(entry.getValue()));
                }
            }
        }

        private static boolean isMist(ModelResourceLocation key) {
            // The pattern match also binds model. The inventory variant is excluded, so item
            // models keep their full quads. For example, berksheepmod:charged_mist#inventory gives
            // false, while a block-state variant of air_track gives true.
            return key instanceof ModelResourceLocation model
                && model.id().getNamespace().equals("berksheepmod")
                && (model.id().getPath().equals("air_track")
                    || model.id().getPath().equals("storm_cloud")
                    || model.id().getPath().equals("charged_mist"))
                && !model.variant().equals("inventory");
        }
    }
}
