// Stand-in for net.minecraft.world.phys.Vec3 (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.phys;

public class Vec3 {
}
