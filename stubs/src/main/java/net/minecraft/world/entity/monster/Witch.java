// Stand-in for net.minecraft.world.entity.monster.Witch (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.monster;

public class Witch {
}
