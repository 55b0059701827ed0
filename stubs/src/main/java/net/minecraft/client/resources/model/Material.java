// Stand-in for net.minecraft.client.resources.model.Material (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.resources.model;

public class Material {
}
