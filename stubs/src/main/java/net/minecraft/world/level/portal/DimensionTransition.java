// Stand-in for net.minecraft.world.level.portal.DimensionTransition (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.portal;

public record DimensionTransition() {
}
