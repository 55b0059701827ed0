// Stand-in for Minecraft's FlyingAnimal (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.animal;

public interface FlyingAnimal {
    boolean isFlying();
}
