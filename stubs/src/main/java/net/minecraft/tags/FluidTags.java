// Stand-in for Minecraft's FluidTags (1.21.1 API): only what berksheepmod calls.
package net.minecraft.tags;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public final class FluidTags {
    public static final TagKey<Fluid> LAVA = create("lava");
    public static final TagKey<Fluid> WATER = create("water");

    private FluidTags() {}
    private static TagKey<Fluid> create(String name) { return TagKey.create(Registries.FLUID, ResourceLocation.withDefaultNamespace(name)); }
}
