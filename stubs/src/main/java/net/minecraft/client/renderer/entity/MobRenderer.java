// Stand-in for net.minecraft.client.renderer.entity.MobRenderer (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer.entity;

public class MobRenderer<T, U> {
}
