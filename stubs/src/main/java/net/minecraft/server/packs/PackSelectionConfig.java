// Stand-in for Minecraft's PackSelectionConfig (1.21.1 API): only what berksheepmod calls.
package net.minecraft.server.packs;

import net.minecraft.server.packs.repository.Pack;

public record PackSelectionConfig(boolean required, Pack.Position defaultPosition, boolean fixedPosition) {
}
