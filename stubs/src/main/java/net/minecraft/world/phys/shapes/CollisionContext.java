// Stand-in for Minecraft's CollisionContext (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.phys.shapes;


public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {};

    static CollisionContext empty() { return EMPTY; }
}
