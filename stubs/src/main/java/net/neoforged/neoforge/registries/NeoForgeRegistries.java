// Stand-in for net.neoforged.neoforge.registries.NeoForgeRegistries (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.registries;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.world.BiomeModifier;

public class NeoForgeRegistries {
    public static final Registry<MapCodec<? extends IGlobalLootModifier>> GLOBAL_LOOT_MODIFIER_SERIALIZERS =
            new RegistryBuilder<>(Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS).create();
    /**
     * This stub fills the registry when the class loads, with only two of NeoForge's biome
     * modifier types. NeoForge itself fills it during registration and also has types such as the
     * removal modifiers.
     */
    public static final Registry<MapCodec<? extends BiomeModifier>> BIOME_MODIFIER_SERIALIZERS =
            new RegistryBuilder<>(Keys.BIOME_MODIFIER_SERIALIZERS).create();
    public static final Registry<AttachmentType<?>> ATTACHMENT_TYPES =
            new RegistryBuilder<>(Keys.ATTACHMENT_TYPES).create();

    static {
        // NeoForge's own biome modifier type.
        Registry.register(BIOME_MODIFIER_SERIALIZERS, "neoforge:add_spawns", net.neoforged.neoforge.common.world.BiomeModifiers.AddSpawnsBiomeModifier.CODEC);
        Registry.register(BIOME_MODIFIER_SERIALIZERS, "neoforge:add_features", net.neoforged.neoforge.common.world.BiomeModifiers.AddFeaturesBiomeModifier.CODEC);
    }

    public static final class Keys {
        public static final ResourceKey<Registry<MapCodec<? extends IGlobalLootModifier>>> GLOBAL_LOOT_MODIFIER_SERIALIZERS =
                key("global_loot_modifier_serializers");
        public static final ResourceKey<Registry<MapCodec<? extends BiomeModifier>>> BIOME_MODIFIER_SERIALIZERS =
                key("biome_modifier_serializers");
        public static final ResourceKey<Registry<AttachmentType<?>>> ATTACHMENT_TYPES = key("attachment_types");
        public static final ResourceKey<Registry<BiomeModifier>> BIOME_MODIFIERS = key("biome_modifier");

        private static <T> ResourceKey<Registry<T>> key(String name) {
            return ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", name));
        }
    }
}
