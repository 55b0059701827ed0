// Stand-in for Minecraft's BlockModelShaper (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer.block;

import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

/** Holds the block-state-to-model cache; a state without a model gets the missing model. */
public class BlockModelShaper {
    private Map<BlockState, BakedModel> modelByStateCache = Map.of();
    private final ModelManager modelManager;

    public BlockModelShaper(ModelManager modelManager) {
        this.modelManager = modelManager;
    }

    public BakedModel getBlockModel(BlockState state) {
        BakedModel model = modelByStateCache.get(state);
        return model != null ? model : modelManager.getMissingModel();
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public void replaceCache(Map<BlockState, BakedModel> cache) {
        modelByStateCache = cache;
    }

    public static ModelResourceLocation stateToModelLocation(BlockState state) {
        // The state's text is "block[name=value,...]"; its property list, sorted, is the variant.
        String text = state.toString();
        int open = text.indexOf('[');
        String variant = open < 0 ? "" : java.util.Arrays.stream(text.substring(open + 1, text.length() - 1).split(","))
                .sorted().collect(Collectors.joining(","));
        return new ModelResourceLocation(BuiltInRegistries.BLOCK.getKey(state.getBlock()), variant);
    }
}
