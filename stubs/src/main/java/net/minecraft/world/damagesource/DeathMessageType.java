// Stand-in for Minecraft's DeathMessageType (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.damagesource;

public enum DeathMessageType {
    DEFAULT, FALL_VARIANTS, INTENTIONAL_GAME_DESIGN
}
