// Stand-in for net.neoforged.neoforgespi.locating.IModFile (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    /** The path of a resource inside the mod file (it may not exist). */
    Path findResource(String... pathName);
}
