// Stand-in for Minecraft's SpawnGroupData (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
