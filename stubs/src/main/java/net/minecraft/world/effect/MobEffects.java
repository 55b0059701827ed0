// Stand-in for Minecraft's MobEffects (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.effect;

import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Registers a handful of vanilla effects as holders in the built-in registry, giving regeneration,
 * poison and wither a periodic tick and instant damage its hit.
 */
public class MobEffects {
    /**
     * No attribute modifiers are attached to speed, slowness, mining fatigue, strength or weakness
     * here, unlike Minecraft, where these effects modify movement speed, attack damage and similar
     * attributes.
     */
    public static final Holder<MobEffect> MOVEMENT_SPEED = register("speed", new MobEffect(MobEffectCategory.BENEFICIAL, 3402751));
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = register("slowness", new MobEffect(MobEffectCategory.HARMFUL, 9154528));
    public static final Holder<MobEffect> DIG_SLOWDOWN = register("mining_fatigue", new MobEffect(MobEffectCategory.HARMFUL, 4866583));
    public static final Holder<MobEffect> DAMAGE_BOOST = register("strength", new MobEffect(MobEffectCategory.BENEFICIAL, 16762624));
    public static final Holder<MobEffect> HARM = register("instant_damage", new InstantenousMobEffect(MobEffectCategory.HARMFUL, 11101546) {
        @Override
        public void applyInstantenousEffect(@Nullable Entity source, @Nullable Entity indirect, LivingEntity entity, int amplifier, double health) {
            // Always hurts, whereas Minecraft's instant damage heals entities that invert healing
            // and harm, such as undead mobs.
            entity.hurt(entity.damageSources().indirectMagic(source, indirect), (float) (int) (health * (6 << amplifier) + 0.5));
        }
    });
    public static final Holder<MobEffect> CONFUSION = register("nausea", new MobEffect(MobEffectCategory.HARMFUL, 5578058));
    public static final Holder<MobEffect> REGENERATION = register("regeneration", new MobEffect(MobEffectCategory.BENEFICIAL, 13458603) {
        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            if (entity.getHealth() < entity.getMaxHealth()) entity.heal(1.0F);
            return true;
        }
        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            int every = 50 >> amplifier;
            return every <= 0 || duration % every == 0;
        }
    });
    public static final Holder<MobEffect> FIRE_RESISTANCE = register("fire_resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 16750848));
    public static final Holder<MobEffect> WATER_BREATHING = register("water_breathing", new MobEffect(MobEffectCategory.BENEFICIAL, 10017472));
    public static final Holder<MobEffect> BLINDNESS = register("blindness", new MobEffect(MobEffectCategory.HARMFUL, 2039587));
    public static final Holder<MobEffect> NIGHT_VISION = register("night_vision", new MobEffect(MobEffectCategory.BENEFICIAL, 12779366));
    public static final Holder<MobEffect> HUNGER = register("hunger", new MobEffect(MobEffectCategory.HARMFUL, 5797459));
    public static final Holder<MobEffect> WEAKNESS = register("weakness", new MobEffect(MobEffectCategory.HARMFUL, 4738376));
    public static final Holder<MobEffect> POISON = register("poison", new MobEffect(MobEffectCategory.HARMFUL, 8889187) {
        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            if (entity.getHealth() > 1.0F) entity.hurt(entity.damageSources().magic(), 1.0F);
            return true;
        }
        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            int every = 25 >> amplifier;
            return every <= 0 || duration % every == 0;
        }
    });
    public static final Holder<MobEffect> WITHER = register("wither", new MobEffect(MobEffectCategory.HARMFUL, 7561558) {
        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            entity.hurt(entity.damageSources().wither(), 1.0F);
            return true;
        }
        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            int every = 40 >> amplifier;
            return every <= 0 || duration % every == 0;
        }
    });

    private static Holder<MobEffect> register(String id, MobEffect effect) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, ResourceLocation.withDefaultNamespace(id), effect);
    }
}
