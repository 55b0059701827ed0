// Stand-in for Minecraft's BannerPatterns (1.21.1 API): the vanilla patterns, in a minecraft:banner_pattern registry the
// stand-in fills built-in (the game reads them from its data pack).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class BannerPatterns {
    private static final MappedRegistry<BannerPattern> REGISTRY = new MappedRegistry<>(Registries.BANNER_PATTERN);
    public static final ResourceKey<BannerPattern> BASE = ResourceKey.create(Registries.BANNER_PATTERN, ResourceLocation.withDefaultNamespace("base"));

    static {
        for (String name : new String[]{"base", "square_bottom_left", "square_bottom_right", "square_top_left", "square_top_right",
                "stripe_bottom", "stripe_top", "stripe_left", "stripe_right", "stripe_center", "stripe_middle", "stripe_downright",
                "stripe_downleft", "small_stripes", "cross", "straight_cross", "triangle_bottom", "triangle_top", "triangles_bottom",
                "triangles_top", "diagonal_left", "diagonal_up_right", "diagonal_up_left", "diagonal_right", "circle", "rhombus",
                "half_vertical", "half_horizontal", "half_vertical_right", "half_horizontal_bottom", "border", "curly_border",
                "gradient", "gradient_up", "bricks", "globe", "creeper", "skull", "flower", "mojang", "piglin", "flow", "guster"}) {
            ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
            REGISTRY.register(ResourceKey.create(Registries.BANNER_PATTERN, id), new BannerPattern(id, "block.minecraft.banner." + name));
        }
        // Listed beside the game's registries, so every RegistryAccess built from them holds it.
        @SuppressWarnings({"unchecked", "rawtypes"})
        Registry<Registry<?>> root = (Registry) BuiltInRegistries.REGISTRY;
        // The registry is listed only once this class initialises, for example on the first read
        // of BASE; until then it is absent from BuiltInRegistries.REGISTRY.
        Registry.register(root, Registries.BANNER_PATTERN.location(), REGISTRY);
    }
}
