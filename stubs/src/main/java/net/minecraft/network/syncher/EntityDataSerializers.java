// Stand-in for net.minecraft.network.syncher.EntityDataSerializers (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.network.syncher;

public class EntityDataSerializers {
}
