// Stand-in for net.minecraft.world.entity.monster.warden.Warden (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.monster.warden;

public class Warden {
}
