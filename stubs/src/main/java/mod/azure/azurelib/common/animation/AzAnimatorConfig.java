// Stand-in for AzureLib's AzAnimatorConfig (AzureLib for 1.21.1): only what berksheepmod calls.
package mod.azure.azurelib.common.animation;

public record AzAnimatorConfig(double boneResetTime, boolean crashIfBoneMissing) {
    public static AzAnimatorConfig defaultConfig() {
        return new AzAnimatorConfig(1, false);
    }
}
