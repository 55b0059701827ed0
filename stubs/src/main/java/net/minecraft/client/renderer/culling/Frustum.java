// Stand-in for net.minecraft.client.renderer.culling.Frustum (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer.culling;

public class Frustum {
}
