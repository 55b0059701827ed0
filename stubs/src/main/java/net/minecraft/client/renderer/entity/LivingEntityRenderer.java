// Stand-in for net.minecraft.client.renderer.entity.LivingEntityRenderer (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer.entity;

public class LivingEntityRenderer<T, U> {
}
