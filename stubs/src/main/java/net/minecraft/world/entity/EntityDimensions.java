// Stand-in for net.minecraft.world.entity.EntityDimensions (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity;

public record EntityDimensions() {
}
