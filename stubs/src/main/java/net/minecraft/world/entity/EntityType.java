// Stand-in for net.minecraft.world.entity.EntityType (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity;

public class EntityType<T> {
    public static class Builder<T> {
    }
}
