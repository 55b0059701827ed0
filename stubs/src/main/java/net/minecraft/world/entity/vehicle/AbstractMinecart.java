// Stand-in for net.minecraft.world.entity.vehicle.AbstractMinecart (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.vehicle;

public class AbstractMinecart {
}
