/*
 * Static helpers that answer combat questions by matching registry ids and by reading another
 * mod's frozen state through reflection. leechShare and puller share one shape: a hit through a
 * projectile is judged by the projectile's entity type, and a direct hit by the attacker's
 * main-hand item. The reflective handles are looked up once, on first use, and cached in static
 * fields. After that, a missing class, member or value gives null, false or no change instead of
 * an exception.
 */
package net.lorrotix.berksheeplesson.entity;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Optional;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.cap.LazyOptional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Reads other mods' effects, weapons and frozen state: effects and weapons by
 * registry name, Ice and Fire's frozen state by reflection, so none of those
 * mods has to be installed.
 */
final class MildewSteel {
    private MildewSteel() { }

    static final ResourceLocation BURNING_SOUL = ResourceLocation.fromNamespaceAndPath("waterdragons", "burning_soul");
    static final ResourceLocation DROWNING = ResourceLocation.fromNamespaceAndPath("iceandfire_bond_beyond", "drowning");

    @Nullable
    static MobEffectInstance effect(LivingEntity entity, ResourceLocation id) {
        // Null when the id is not registered or the entity lacks that effect.
        return BuiltInRegistries.MOB_EFFECT.getHolder(id).map(entity::getEffect).orElse(null);
    }

    @Nullable
    private static ResourceLocation id(ItemStack stack) {
        return stack.isEmpty() ? null : BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    /** Ore pieces, blocks, armor and ammunition are not weapons. */
    private static boolean notAWeapon(String path) {
        return path.endsWith("_ingot") || path.endsWith("_nugget") || path.endsWith("_block")
                || path.endsWith("_helmet") || path.endsWith("_chestplate")
                || path.endsWith("_leggings") || path.endsWith("_boots")
                || path.endsWith("_shield") || path.endsWith("_arrow");
    }

    /** The share of the damage a vampire weapon or arrow leeches back to its attacker. */
    static float leechShare(DamageSource source) {
        if (!(source.getEntity() instanceof LivingEntity attacker)) return 0.0f;
        Entity direct = source.getDirectEntity();
        // A projectile hit. Only one arrow type leeches, at 0.10. A hit with no direct entity but
        // a living attacker also lands here and gets 0.
        if (direct != attacker) {
            ResourceLocation shot = direct == null ? null
                    : BuiltInRegistries.ENTITY_TYPE.getKey(direct.getType());
            return shot != null && shot.getNamespace().equals("bodadragons")
                    && shot.getPath().equals("vampire_dragonsteel_arrow") ? 0.10F : 0.0F;
        }
        // A direct hit, judged by the main-hand item. An empty hand gives a null id and so 0.
        return leechShare(id(attacker.getMainHandItem()));
    }

    static float leechShare(@Nullable ResourceLocation item) {
        if (item == null || !item.getNamespace().equals("bodadragons")) return 0.0f;
        String path = item.getPath();
        // The 0.20 cases are checked before notAWeapon, so any path with the sanguine prefix gets
        // 0.20 whatever its suffix.
        if (path.equals("vampire_dragonbone_sword") || path.startsWith("sanguine_dragon_bone_")) {
            return 0.20f;
        }
        // For example, a path vampire_dragonsteel_sword gives 0.10, while
        // vampire_dragonsteel_ingot is filtered by notAWeapon and gives 0.
        return path.startsWith("vampire_dragonsteel_") && !notAWeapon(path) ? 0.10f : 0.0f;
    }

    /** Whoever hit with a pulling dragonsteel weapon or arrow, or null when nothing pulls. */
    @Nullable
    static LivingEntity puller(DamageSource source) {
        if (!(source.getEntity() instanceof LivingEntity attacker)) return null;
        Entity direct = source.getDirectEntity();
        if (direct != attacker) {
            ResourceLocation shot = direct == null ? null
                    : BuiltInRegistries.ENTITY_TYPE.getKey(direct.getType());
            return shot != null && shot.getNamespace().equals("bodadragons")
                    && shot.getPath().equals("water_dragonsteel_arrow") ? attacker : null;
        }
        // The attacker is returned, not the projectile, so callers get whoever should be pulled
        // toward.
        return pulls(id(attacker.getMainHandItem())) ? attacker : null;
    }

    /** Every Water ingot, shield and armor piece stays off this list; see notAWeapon. */
    static boolean pulls(@Nullable ResourceLocation item) {
        // This checks a different namespace from leechShare's.
        if (item == null || !item.getNamespace().equals("waterdragons")) return false;
        String path = item.getPath();
        if (notAWeapon(path)) return false;
        return path.startsWith("water_dragonsteel_") || path.startsWith("water_dragon_bone_")
                || path.equals("water_dragonbone_sword");
    }

    /**
     * Ice and Fire's dragon ice lives in its entity-data capability, read here by
     * reflection; every lookup fails closed.
     */
    private static boolean looked;
    @Nullable private static Method getCapability;
    @Nullable private static Field frozenData;
    @Nullable private static Field isFrozen;
    @Nullable private static Field frozenTicks;

    private static void look() {
        if (looked) return;
        // The flag is set before the attempt, so a failed lookup is never retried.
        looked = true;
        try {
            Class<?> provider = Class.forName("com.github.alexthe666.iceandfire.entity.props.EntityDataProvider");
            getCapability = provider.getMethod("getCapability", Entity.class);
            Class<?> data = Class.forName("com.github.alexthe666.iceandfire.entity.props.EntityData");
            frozenData = data.getField("frozenData");
            Class<?> frozen = Class.forName("com.github.alexthe666.iceandfire.entity.props.FrozenData");
            isFrozen = frozen.getField("isFrozen");
            frozenTicks = frozen.getField("frozenTicks");
        } catch (ClassNotFoundException expected) {
            // An absent class is expected and stays silent; any other reflective failure is logged
            // once below. In both cases getCapability is cleared, so frozen bails out even if some
            // fields were already found.
            getCapability = null;
        } catch (ReflectiveOperationException | LinkageError drifted) {
            getCapability = null;
            LogUtils.getLogger().warn(
                    "Mrs. Mildew cannot read Ice and Fire's frozen state; its ice will not harden her fleece", drifted);
        }
    }

    @Nullable
    private static Object frozen(LivingEntity entity) {
        look();
        if (getCapability == null || frozenData == null) return null;
        try {
            // A null receiver invokes the reflected method as a static method.
            Object lazy = getCapability.invoke(null, entity);
            // The capability result must be this project's LazyOptional type; anything else counts
            // as no data.
            if (!(lazy instanceof LazyOptional<?> optional)) return null;
            Optional<?> data = optional.resolve();
            // Resolves the optional and reads the frozenData field from the entity data it holds.
            return data.isPresent() ? frozenData.get(data.get()) : null;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    static boolean iafFrozen(LivingEntity entity) {
        Object data = frozen(entity);
        // Missing data or a missing field reads as not frozen.
        if (data == null || isFrozen == null) return false;
        try {
            return isFrozen.getBoolean(data);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }

    static void thawIaf(LivingEntity entity) {
        Object data = frozen(entity);
        if (data == null || frozenTicks == null) return;
        try {
            // Only the tick counter is zeroed here; isFrozen is left as it is.
            frozenTicks.setInt(data, 0);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // thawing is best-effort
        }
    }
}
