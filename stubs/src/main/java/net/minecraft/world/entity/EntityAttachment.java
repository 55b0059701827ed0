// Stand-in for Minecraft's EntityAttachment (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity;

public enum EntityAttachment {
    PASSENGER, VEHICLE, NAME_TAG, WARDEN_CHEST
}
