package net.lorrotix.berksheeplesson.entity;

import net.lorrotix.berksheeplesson.util.ModTags;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/**
 * Hunters and their prey, both defined by tags: a mob is prey iff its type carries
 * {@code berksheepmod:berk_prey}, and any pathfinding mob whose type carries
 * {@code berksheepmod:hunts_berk_animals} hunts it.
 *
 * <p>The hunt is a {@code NearestAttackableTargetGoal} added when the hunter joins the level. A
 * hunter that kills prey heals a quarter of its maximum health, and the prey drops nothing.</p>
 */
@EventBusSubscriber(modid = "berksheepmod")
public final class BerkPrey {
    private BerkPrey() {}

    /** Hunts — carries {@code hunts_berk_animals}. */
    public static boolean hunts(final LivingEntity mob) {
        return mob.getType().is(ModTags.Entities.HUNTS_BERK_ANIMALS);
    }

    /** Prey — carries {@code berk_prey}. */
    public static boolean isPrey(final LivingEntity mob) {
        return mob.getType().is(ModTags.Entities.BERK_PREY);
    }

    /**
     * The goal's random interval: a fresh target search is tried only now and then, which keeps
     * hunting occasional.
     */
    private static final int LOOK_EVERY = 400;

    /** Tamed hunters, and hunters being ridden, leave prey alone. */
    private static boolean willHunt(final Mob hunter) {
        // Untamed and tamable-but-wild hunters both hunt; having any passenger stops it.
        return !(hunter instanceof TamableAnimal tame && tame.isTame()) && !hunter.isVehicle();
    }

    @SubscribeEvent
    public static void onJoin(final EntityJoinLevelEvent event) {
        // Goals are added on the server only.
        if (event.getLevel().isClientSide) return;
        if (!(event.getEntity() instanceof PathfinderMob hunter) || !hunts(hunter)) return;
        // Priority 6 lets lower-numbered target goals win; mustSee is true, mustReach is false.
        hunter.targetSelector.addGoal(6,
                new NearestAttackableTargetGoal<LivingEntity>(hunter, LivingEntity.class,
                        LOOK_EVERY, true, false,
                        prey -> isPrey(prey) && !prey.isPassenger()) {
                    // willHunt is checked both to start and to keep going, so taming or mounting a
                    // hunter drops its current prey.
                    @Override public boolean canUse() { return willHunt(hunter) && super.canUse(); }
                    @Override public boolean canContinueToUse() { return willHunt(hunter) && super.canContinueToUse(); }
                });
    }

    @SubscribeEvent
    public static void onKill(final LivingDeathEvent event) {
        if (!(event.getEntity() instanceof LivingEntity prey)) return;
        // The source's entity is the one credited with the kill; deaths with no such entity are
        // ignored.
        if (!(event.getSource().getEntity() instanceof LivingEntity hunter)) return;
        if (!hunts(hunter) || !isPrey(prey)) return;
        // Example: a hunter with 20 max health heals 5.
        hunter.heal(hunter.getMaxHealth() / 4F);
        if (prey.level() instanceof ServerLevel level) {
            level.playSound(null, prey.getX(), prey.getY(), prey.getZ(),
                    SoundEvents.GENERIC_EAT, SoundSource.HOSTILE, 1.5F, 0.6F);
            level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, new ItemStack(Items.MUTTON)),
                    prey.getX(), prey.getY() + 0.5, prey.getZ(), 16, 0.3, 0.3, 0.3, 0.05);
        }
    }

    /** Prey eaten by a hunter drops nothing. */
    @SubscribeEvent
    public static void onDrops(final LivingDropsEvent event) {
        // Same hunter-and-prey test as onKill, so heal and missing drops always go together.
        if (!(event.getSource().getEntity() instanceof LivingEntity hunter)) return;
        if (!hunts(hunter) || !isPrey(event.getEntity())) return;
        // Cancelling removes every drop listed in the event.
        event.setCanceled(true);
    }
}
