// Stand-in for Minecraft's DamageTypeTags (1.21.1 API): only what berksheepmod calls.
package net.minecraft.tags;

import net.minecraft.world.damagesource.DamageType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only four damage type tags here; the game declares many more.
 */
public interface DamageTypeTags {
    TagKey<DamageType> IS_EXPLOSION = create("is_explosion");
    TagKey<DamageType> BYPASSES_INVULNERABILITY = create("bypasses_invulnerability");
    TagKey<DamageType> IS_FIRE = create("is_fire");
    TagKey<DamageType> IS_LIGHTNING = create("is_lightning");

    private static TagKey<DamageType> create(String name) { return TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name)); }
}
