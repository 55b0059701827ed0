package net.lorrotix.berksheeplesson.potion;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.InstantenousMobEffect;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.alchemy.Potion;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Mildew's Cabbage Water, the {@code berksheepmod:mildews_cabbage_water} potion.
 * <p>
 * An instant, harmful effect. Drunk or splashed, it hurts at once, scaled by
 * proximity to the impact. Applied from a lingering cloud, or ticking, it hurts
 * by a fixed amount, at most once every {@link #CLOUD_INTERVAL} ticks per
 * target.
 * <p>
 * Both registries are hooked onto the mod bus through {@link #register}.
 */
public final class CabbageWater
{
	private CabbageWater() {}

	public static final String NAME = "mildews_cabbage_water";

	/** The effect's colour. */
	public static final int COLOUR = 0x7ad41c;

	/** Damage at full proximity: drunk, or a splash at the middle of you. */
	public static final float SPLASH_DAMAGE = 40.0F;

	/** Damage per hit while standing in the lingering cloud. */
	public static final float CLOUD_DAMAGE = 30.0F;

	/** Ticks a target stays immune to the cloud after it hits them. */
	public static final int CLOUD_INTERVAL = 40;

	/** The game time of the last cloud hit, kept in the entity's persistent data. */
	private static final String LAST_CLOUD_HIT = "berksheepmod:cabbage_cloud_hit";

	private static final DeferredRegister<MobEffect> EFFECTS =
		DeferredRegister.create(Registries.MOB_EFFECT, "berksheepmod");

	private static final DeferredRegister<Potion> POTIONS =
		DeferredRegister.create(Registries.POTION, "berksheepmod");

	public static final DeferredHolder<MobEffect, MobEffect> EFFECT =
		EFFECTS.register(NAME, Effect::new);

	public static final DeferredHolder<Potion, Potion> POTION =
		POTIONS.register(NAME, () -> new Potion(new MobEffectInstance(EFFECT, 1)));

	/**
	 * Hooks both registries onto the mod bus.
	 */
	public static void register(IEventBus modBus)
	{
		// Both registers must be on the mod bus before registry events fire, or the holders never
		// bind.
		EFFECTS.register(modBus);
		POTIONS.register(modBus);
	}

	private static final class Effect extends InstantenousMobEffect
	{
		private Effect()
		{
			super(MobEffectCategory.HARMFUL, COLOUR);
		}

		@Override
		public void applyInstantenousEffect
		(
			@Nullable Entity source,
			@Nullable Entity cause,
			LivingEntity target,
			int amplifier,
			double proximity
		)
		{
			// A lingering cloud passes itself as the source. It takes the fixed-damage path with
			// the per-target cooldown, because the cloud reapplies the effect to whoever keeps
			// standing in it.
			if(source instanceof AreaEffectCloud)
			{
				cloud(target, source, cause);
				return;
			}

			// Proximity scales the hit. A drink or a splash dead centre gives 1.0, so 40 damage;
			// at proximity 0.25 it is 10. Zero proximity deals nothing at all.
			float damage = (float)(SPLASH_DAMAGE * proximity);
			if(damage > 0.0F)
				target.hurt(damageFrom(target, source, cause), damage);
		}

		@Override
		public boolean applyEffectTick(LivingEntity target, int amplifier)
		{
			cloud(target, null, null);
			// The effect is kept running; the cooldown in cloud() decides how often it actually
			// hurts.
			return true;
		}

		private static void cloud(LivingEntity target, @Nullable Entity source, @Nullable Entity cause)
		{
			// Damage is dealt on the server only.
			if(target.level().isClientSide)
				return;

			// The stamp lives in persistent data, so every cloud and every tick source share one
			// cooldown per target.
			long now = target.level().getGameTime();
			CompoundTag data = target.getPersistentData();
			// A target with no stamp is always hit. With a hit at game time 1000, times 1001 to
			// 1039 are ignored and 1040 hits again.
			if(data.contains(LAST_CLOUD_HIT)
				&& now - data.getLong(LAST_CLOUD_HIT) < CLOUD_INTERVAL)
				return;

			// The stamp is written before hurt, so a hit that hurt refuses still starts the
			// interval.
			data.putLong(LAST_CLOUD_HIT, now);
			target.hurt(damageFrom(target, source, cause), CLOUD_DAMAGE);
		}

		/**
		 * Plain magic damage without a source entity, otherwise indirect magic
		 * damage from the source on behalf of its cause.
		 */
		private static net.minecraft.world.damagesource.DamageSource damageFrom
		(
			LivingEntity target,
			@Nullable Entity source,
			@Nullable Entity cause
		)
		{
			return source == null
				? target.damageSources().magic()
				: target.damageSources().indirectMagic(source, cause);
		}
	}
}
