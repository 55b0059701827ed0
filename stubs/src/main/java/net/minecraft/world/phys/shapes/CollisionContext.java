// Stand-in for net.minecraft.world.phys.shapes.CollisionContext (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
}
