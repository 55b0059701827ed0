// Stand-in for net.minecraft.client.resources.PlayerSkin (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.resources;

public record PlayerSkin() {
    public static class Model {
    }
}
