// Stand-in for AzureLib's AzBoneCache (AzureLib for 1.21.1): only what berksheepmod calls.
package mod.azure.azurelib.common.model;

/** The baked model the animator poses this frame. */
public class AzBoneCache {
    private AzBakedModel bakedModel = AzBakedModel.EMPTY;

    public void setActiveModel(AzBakedModel model) {
        this.bakedModel = model;
    }

    public AzBakedModel getBakedModel() {
        return bakedModel;
    }
}
