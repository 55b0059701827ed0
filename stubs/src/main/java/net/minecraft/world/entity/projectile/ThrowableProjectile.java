// Stand-in for net.minecraft.world.entity.projectile.ThrowableProjectile (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.projectile;

public class ThrowableProjectile {
}
