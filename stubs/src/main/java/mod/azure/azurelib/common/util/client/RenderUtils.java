// Stand-in for mod.azure.azurelib.common.util.client.RenderUtils (AzureLib): only what berksheepmod calls.
package mod.azure.azurelib.common.util.client;

public class RenderUtils {
}
