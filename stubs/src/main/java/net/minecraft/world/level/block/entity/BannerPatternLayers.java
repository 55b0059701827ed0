// Stand-in for net.minecraft.world.level.block.entity.BannerPatternLayers (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.block.entity;

public record BannerPatternLayers() {
    public static class Builder {
    }
    public static class Layer {
    }
}
