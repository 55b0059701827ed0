// Stand-in for AzureLib's RenderUtils (AzureLib for 1.21.1): only what berksheepmod calls.
package mod.azure.azurelib.common.util.client;

public final class RenderUtils {
    private RenderUtils() {
    }

    /** The time since start-up, in game ticks of 1/20 second. */
    public static double getCurrentTick() {
        return System.nanoTime() / 50_000_000.0;
    }
}
