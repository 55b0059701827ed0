// Stand-in for net.minecraft.network.syncher.EntityDataAccessor (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
}
