// Stand-in for Minecraft's Advancement (1.21.1 API): only what berksheepmod calls.
package net.minecraft.advancements;

import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

/** An advancement as loaded from data: its parent and the names of the criteria that complete it. */
public record Advancement(Optional<ResourceLocation> parent, Set<String> criteria) {
}
