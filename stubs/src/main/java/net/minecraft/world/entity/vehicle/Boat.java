// Stand-in for net.minecraft.world.entity.vehicle.Boat (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.vehicle;

public class Boat {
}
