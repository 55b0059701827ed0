// Stand-in for AzureLib's AzAnimationControllerContainer (AzureLib for 1.21.1): only what berksheepmod calls.
package mod.azure.azurelib.common.animation.controller;

import java.util.LinkedHashMap;
import java.util.Map;

/** Holds an animator's controllers by name. */
public class AzAnimationControllerContainer<T> {
    private final Map<String, Object> controllers = new LinkedHashMap<>();

}
