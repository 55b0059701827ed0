// Stand-in for net.neoforged.fml.loading.FMLEnvironment (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    /** The side this process runs as; the stand-in loader sets it from --dist. */
    public static Dist dist = Dist.DEDICATED_SERVER;
    public static boolean production = false;
}
