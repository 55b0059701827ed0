// Stand-in for net.minecraft.world.entity.boss.enderdragon.EnderDragon (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.boss.enderdragon;

public class EnderDragon {
}
