// Stand-in for Minecraft's PowerableMob (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity;

public interface PowerableMob {
    boolean isPowered();
}
