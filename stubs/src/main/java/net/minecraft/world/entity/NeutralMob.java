// Stand-in for Minecraft's NeutralMob (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity;

public interface NeutralMob {
}
