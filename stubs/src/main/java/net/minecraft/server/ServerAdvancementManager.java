// Stand-in for Minecraft's ServerAdvancementManager (1.21.1 API): only what berksheepmod calls.
package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();

    @Nullable public AdvancementHolder get(ResourceLocation id) { return advancements.get(id); }
    // Stand-in for the data-pack reload that fills the manager.
    public void add(ResourceLocation id, AdvancementHolder advancement) { advancements.put(id, advancement); }
}
