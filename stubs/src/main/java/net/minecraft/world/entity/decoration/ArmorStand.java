// Stand-in for net.minecraft.world.entity.decoration.ArmorStand (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.decoration;

public class ArmorStand {
}
