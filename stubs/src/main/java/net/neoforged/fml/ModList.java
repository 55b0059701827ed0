// Stand-in for net.neoforged.fml.ModList (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.neoforged.neoforgespi.language.IModFileInfo;

/** The mods the host loaded; the stand-in loader fills it. */
public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> containers = new LinkedHashMap<>();
    private final List<IModFileInfo> files = new ArrayList<>();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return containers.containsKey(modId);
    }

    public List<IModFileInfo> getModFiles() {
        return Collections.unmodifiableList(files);
    }

    /** Host side: records a mod file and its containers. */
    public void add(IModFileInfo file, ModContainer container) {
        if (!files.contains(file)) files.add(file);
        containers.put(container.getModId(), container);
    }
}
