// Stand-in for net.minecraft.world.entity.EntityAttachment (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity;

public enum EntityAttachment {
    ;
}
