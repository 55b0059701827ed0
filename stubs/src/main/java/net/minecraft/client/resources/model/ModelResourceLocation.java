// Stand-in for net.minecraft.client.resources.model.ModelResourceLocation (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.resources.model;

public record ModelResourceLocation() {
}
