// Stand-in for AzureLib's AzBakedModel (AzureLib for 1.21.1): only what berksheepmod calls.
package mod.azure.azurelib.common.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A model's bone tree, its bones also found by name. */
public class AzBakedModel {
    public static final AzBakedModel EMPTY = new AzBakedModel(List.of());
    private final List<AzBone> topLevelBones;
    private final Map<String, AzBone> bonesByName = new HashMap<>();

    public AzBakedModel(List<AzBone> topLevelBones) {
        this.topLevelBones = topLevelBones;
        topLevelBones.forEach(this::index);
    }

    private void index(AzBone bone) {
        bonesByName.put(bone.getName(), bone);
        bone.getChildBones().forEach(this::index);
    }

    public List<AzBone> getTopLevelBones() {
        return topLevelBones;
    }

    public AzBone getBoneOrNull(String name) {
        return bonesByName.get(name);
    }
}
