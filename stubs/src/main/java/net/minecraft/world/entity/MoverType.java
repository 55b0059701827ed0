// Stand-in for Minecraft's MoverType (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity;

public enum MoverType {
    SELF, PLAYER, PISTON, SHULKER_BOX, SHULKER
}
