// Stand-in for Minecraft's BannerPatterns (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class BannerPatterns {
    public static final ResourceKey<BannerPattern> BASE = ResourceKey.create(Registries.BANNER_PATTERN, ResourceLocation.withDefaultNamespace("base"));
}
