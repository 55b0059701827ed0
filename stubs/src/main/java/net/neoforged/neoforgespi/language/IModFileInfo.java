// Stand-in for net.neoforged.neoforgespi.language.IModFileInfo (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforgespi.language;

import java.util.List;
import net.neoforged.neoforgespi.locating.IModFile;

public interface IModFileInfo {
    List<IModInfo> getMods();

    IModFile getFile();
}
