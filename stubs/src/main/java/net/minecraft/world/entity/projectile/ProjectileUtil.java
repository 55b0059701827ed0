// Stand-in for net.minecraft.world.entity.projectile.ProjectileUtil (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.projectile;

public class ProjectileUtil {
}
