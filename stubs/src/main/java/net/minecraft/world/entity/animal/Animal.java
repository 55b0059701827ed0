// Stand-in for net.minecraft.world.entity.animal.Animal (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.animal;

public class Animal {
}
