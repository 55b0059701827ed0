/*
 * Drives a witch to find the nearest hostile mob within 16 blocks that holds a berk sheep and
 * lacks Strength or Swiftness, walk to it until it is within 8 blocks and in sight, and throw one
 * splash potion of the missing effect. canUse scans and picks the ally and potion, tick approaches
 * and throws, and canContinueToUse ends the run once thrown is set. The one cooldown counter
 * spaces scans 10 polls apart and, once set by stop, delays the next run by 100.
 */
package net.lorrotix.berksheeplesson.carry.ai;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.carry.CarryHandler;
import net.lorrotix.berksheeplesson.util.PotionUtils;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.phys.Vec3;

/**
 * Witches throw Strength, then Swiftness, at nearby hostile mobs that carry a berk sheep and
 * lack that effect. One potion is thrown per run of the goal.
 */
public class BuffCarrierGoal extends Goal {
    /** How far a witch looks for a carrier. */
    private static final double SEARCH_RADIUS = 16.0;

    /** Distance within which the witch stops and throws. */
    private static final double THROW_RANGE = 8.0;

    /** Ticks before the goal may start again after it stops. */
    private static final int THROW_COOLDOWN = 100;

    /** Ticks between carrier scans. */
    private static final int SCAN_INTERVAL = 10;

    /** Approaching or lining up past this and the target went out of reach; pick again. */
    private static final int GIVE_UP_TICKS = 200;

    private final Witch witch;

    private @Nullable LivingEntity ally;
    private @Nullable Potion potion;
    /**
     * Decremented once per canUse poll. It is set to SCAN_INTERVAL after each scan attempt and to
     * THROW_COOLDOWN by stop.
     */
    private int cooldown;
    /**
     * Counts ticks since start; at GIVE_UP_TICKS (200) canContinueToUse fails, so a carrier that
     * stays out of range or sight is dropped.
     */
    private int ticks;
    /**
     * Set after the single throw; it makes canContinueToUse false, so each run throws at most
     * once.
     */
    private boolean thrown;

    public BuffCarrierGoal(Witch witch) {
        this.witch = witch;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (cooldown > 0) {
            cooldown--;
            return false;
        }

        // Rate-limit the entity scan.
        cooldown = SCAN_INTERVAL;
        // Checked after the cooldown reset, so a drinking witch waits a full scan interval before
        // trying again.
        if (witch.isDrinkingPotion()) return false;

        LivingEntity found = nearestUnbuffedCarrier();
        if (found == null) return false;
        ally = found;
        // Recomputed for the chosen mob; the scan filter already required a non-null result.
        potion = missingPotion(found);
        return potion != null;
    }

    @Override
    public boolean canContinueToUse() {
        // Also ends the run if the ally drops the sheep, dies, or gains the effect before the
        // throw.
        return !this.thrown && ticks < GIVE_UP_TICKS
            && ally != null && ally.isAlive() && CarryHandler.holdsBerkianSheep(ally)
            && potion != null && stillNeeds(ally, potion);
    }

    @Override
    public void start() {
        ticks = 0;
        thrown = false;
    }

    @Override
    public void stop() {
        // Applied on every stop, including give-up and lost targets, not only after a throw.
        this.cooldown = THROW_COOLDOWN;
        ally = null;
        potion = null;
        witch.getNavigation().stop();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        ticks++;
        if (ally == null || potion == null) return;
        witch.getLookControl().setLookAt(ally, 30f, 30f);

        // Compares squared distances, so 8 blocks becomes 64.
        if (witch.distanceToSqr(ally) > THROW_RANGE * THROW_RANGE
            || !witch.getSensing().hasLineOfSight(ally)) {
            witch.getNavigation().moveTo(ally, 1.0);
            return;
        }

        witch.getNavigation().stop();
        // The witch holds still in range but waits to throw while drinking.
        if (witch.isDrinkingPotion()) return;
        throwAt(ally, potion);
        thrown = true;
    }

    private @Nullable LivingEntity nearestUnbuffedCarrier() {
        List<Mob> found = witch.level().getEntitiesOfClass(
            Mob.class, witch.getBoundingBox().inflate(SEARCH_RADIUS),
            mob -> mob != witch && mob instanceof Enemy && mob.isAlive()
                && CarryHandler.holdsBerkianSheep(mob) && missingPotion(mob) != null);
        // Picks the smallest squared distance; an empty list gives null.
        return found.stream().min(Comparator.comparingDouble(witch::distanceToSqr)).orElse(null);
    }

    /**
     * Strength is checked first, so a mob with neither gets Strength, and one with only Strength
     * gets Swiftness.
     */
    private static @Nullable Potion missingPotion(LivingEntity ally) {
        if (!ally.hasEffect(MobEffects.DAMAGE_BOOST)) return Potions.STRENGTH.value();
        if (!ally.hasEffect(MobEffects.MOVEMENT_SPEED)) return Potions.SWIFTNESS.value();
        return null;
    }

    private static boolean stillNeeds(LivingEntity ally, Potion potion) {
        // Any potion other than Strength counts as Swiftness, matching the two values
        // missingPotion returns.
        return potion == Potions.STRENGTH.value()
            ? !ally.hasEffect(MobEffects.DAMAGE_BOOST)
            : !ally.hasEffect(MobEffects.MOVEMENT_SPEED);
    }

    /**
     * Throws a splash potion at the target, leading it by its current motion.
     */
    private void throwAt(LivingEntity target, Potion potion) {
        Vec3 drift = target.getDeltaMovement();
        // Leads by one tick of motion, e.g. a target at x=10 moving 0.3 per tick is aimed at
        // x=10.3.
        double dx = target.getX() + drift.x - witch.getX();
        // Aims 1.1 below the target's eye height, measured from the witch's feet.
        double dy = target.getEyeY() - 1.1 - witch.getY();
        double dz = target.getZ() + drift.z - witch.getZ();
        double flat = Math.sqrt(dx * dx + dz * dz);

        ThrownPotion thrown = new ThrownPotion(witch.level(), witch);
        thrown.setItem(PotionUtils.setPotion(new ItemStack(Items.SPLASH_POTION), potion));
        thrown.setXRot(thrown.getXRot() - -20.0f);
        // Lifts the aim by a fifth of the horizontal distance to arc the throw, so 5 blocks away
        // adds 1 to dy.
        thrown.shoot(dx, dy + flat * 0.2, dz, 0.75f, 8.0f);

        if (!witch.isSilent()) {
            witch.level().playSound(
                null, witch.getX(), witch.getY(), witch.getZ(), SoundEvents.WITCH_THROW,
                witch.getSoundSource(), 1.0f, 0.8f + witch.getRandom().nextFloat() * 0.4f);
        }
        witch.level().addFreshEntity(thrown);
    }
}
