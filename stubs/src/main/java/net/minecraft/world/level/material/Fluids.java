// Stand-in for Minecraft's Fluids (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.material;

public class Fluids {
    public static final Fluid EMPTY = new Fluid() {
        @Override public int getTickDelay(net.minecraft.world.level.LevelReader level) { return 0; }
        @Override public boolean isSource(FluidState state) { return false; }
        @Override public int getAmount(FluidState state) { return 0; }
    };
    public static final FlowingFluid WATER = new FlowingFluid.Source(5);
    public static final FlowingFluid FLOWING_WATER = new FlowingFluid.Flowing((FlowingFluid.Source) WATER);
    public static final FlowingFluid LAVA = new FlowingFluid.Source(30);
    public static final FlowingFluid FLOWING_LAVA = new FlowingFluid.Flowing((FlowingFluid.Source) LAVA);

    static {
        // Each source is registered here before its flowing form, while Minecraft registers the
        // flowing form first.
        net.minecraft.core.Registry.register(net.minecraft.core.registries.BuiltInRegistries.FLUID, "empty", EMPTY);
        net.minecraft.core.Registry.register(net.minecraft.core.registries.BuiltInRegistries.FLUID, "water", WATER);
        net.minecraft.core.Registry.register(net.minecraft.core.registries.BuiltInRegistries.FLUID, "flowing_water", FLOWING_WATER);
        net.minecraft.core.Registry.register(net.minecraft.core.registries.BuiltInRegistries.FLUID, "lava", LAVA);
        net.minecraft.core.Registry.register(net.minecraft.core.registries.BuiltInRegistries.FLUID, "flowing_lava", FLOWING_LAVA);
    }
}
