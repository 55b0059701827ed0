package net.lorrotix.berksheeplesson.block.client;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.TrackBlock;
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
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ChunkRenderTypeSet;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Wraps the mist block models. While the mist is drawn as terrain, the quads textured with the
 * cube skins are left out and only the rest is returned; otherwise the wrapped model answers.
 */
public final class MistPuffs implements BakedModel {

    /** The textures of a puff's own cube faces. */
    private static final Set<ResourceLocation> CUBE_SKINS = Set.of(
        new ResourceLocation("berksheepmod", "block/track_air"),
        new ResourceLocation("berksheepmod", "block/storm_cloud"));

    private final BakedModel wrapped;
    /**
     * Filtered once at bake time, so getQuads does no work per call.
     */
    private final Map<Direction, List<BakedQuad>> fogBySide = new EnumMap<>(Direction.class);
    private final List<BakedQuad> fogUnsided;

    private MistPuffs(BakedModel wrapped) {
        this.wrapped = wrapped;
        RandomSource random = RandomSource.m_216327_();
        for (Direction side : Direction.values()) {
            // Reseeded with the same value that MistMeshes uses, so the cached fog matches the
            // variant it bakes.
            random.m_188584_(42L);
            this.fogBySide.put(side, fogOf(wrapped.m_213637_(null, side, random)));
        }
        random.m_188584_(42L);
        this.fogUnsided = fogOf(wrapped.m_213637_(null, null, random));
    }

    private static List<BakedQuad> fogOf(List<BakedQuad> quads) {
        List<BakedQuad> fog = new ArrayList<>(quads.size());
        for (BakedQuad quad : quads) {
            // Quads are filtered by the texture name of their sprite; any quad outside the two
            // cube skins counts as fog.
            if (!CUBE_SKINS.contains(quad.m_173410_().m_245424_().m_246162_())) {
                fog.add(quad);
            }
        }
        return List.copyOf(fog);
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource rand, ModelData data, @Nullable RenderType renderType) {
        // The check runs on every call, so a mode switch takes effect without rebaking; the chunk
        // recompile on a switch picks it up.
        if (!TrackBlock.mistInTerrain()) {
            return this.wrapped.getQuads(state, side, rand, data, renderType);
        }
        // Cached lists are returned whatever the state or random, so fog quads never vary by block
        // state.
        return side == null ? this.fogUnsided : this.fogBySide.get(side);
    }

    // Everything else delegates to the wrapped model.

    @Override
    public List<BakedQuad> m_213637_(@Nullable BlockState state, @Nullable Direction side, RandomSource rand) {
        return this.wrapped.m_213637_(state, side, rand);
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
    public boolean m_7541_() {
        return this.wrapped.m_7541_();
    }

    @Override
    public boolean useAmbientOcclusion(BlockState state) {
        return this.wrapped.useAmbientOcclusion(state);
    }

    @Override
    public boolean useAmbientOcclusion(BlockState state, RenderType renderType) {
        return this.wrapped.useAmbientOcclusion(state, renderType);
    }

    @Override
    public boolean m_7539_() {
        return this.wrapped.m_7539_();
    }

    @Override
    public boolean m_7547_() {
        return this.wrapped.m_7547_();
    }

    @Override
    public boolean m_7521_() {
        return this.wrapped.m_7521_();
    }

    @Override
    public TextureAtlasSprite m_6160_() {
        return this.wrapped.m_6160_();
    }

    @Override
    public TextureAtlasSprite getParticleIcon(ModelData data) {
        return this.wrapped.getParticleIcon(data);
    }

    @Override
    public ItemTransforms m_7442_() {
        return this.wrapped.m_7442_();
    }

    @Override
    public ItemOverrides m_7343_() {
        return this.wrapped.m_7343_();
    }

    @Mod.EventBusSubscriber(modid = "berksheepmod", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Baking {

        private Baking() {
        }

        @SubscribeEvent
        public static void onModifyBakingResult(ModelEvent.ModifyBakingResult event) {
            for (Map.Entry<ResourceLocation, BakedModel> entry : event.getModels().entrySet()) {
                // The instanceof check keeps a model from being wrapped twice.
                if (isMist(entry.getKey()) && !(entry.getValue() instanceof MistPuffs)) {
                    entry.setValue(new MistPuffs(entry.getValue()));
                }
            }
        }

        private static boolean isMist(ResourceLocation key) {
            // Only block-state variants of the three mist blocks are wrapped; inventory item
            // models are left unchanged.
            return key instanceof ModelResourceLocation model
                && model.m_135827_().equals("berksheepmod")
                && (model.m_135815_().equals("air_track")
                    || model.m_135815_().equals("storm_cloud")
                    || model.m_135815_().equals("charged_mist"))
                && !model.m_119448_().equals("inventory");
        }
    }
}
