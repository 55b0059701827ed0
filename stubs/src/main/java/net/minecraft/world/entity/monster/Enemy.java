// Stand-in for Minecraft's Enemy (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
