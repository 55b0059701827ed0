package net.lorrotix.berksheeplesson.carry;

import java.util.UUID;

import net.lorrotix.berksheeplesson.block.TargetHits;
import net.lorrotix.berksheeplesson.entity.BerkianSheep;
import net.lorrotix.berksheeplesson.util.ModAdvancements;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * The flight of a thrown entity, tracked through its persistent data.
 *
 * <p>While flagged as thrown, a falling entity is slowed a little each tick, explosive sheep
 * detonate on contact, and landing raises dust, reports to targets and may award the thrower.
 * Fall damage is waved off for the first {@link #FREE_FALL_BLOCKS} blocks, or entirely after a
 * dive bomb.
 */
@EventBusSubscriber(modid = "berksheepmod")
public final class ThrownFall {
    /**
     * The flag lives in persistent data, so it is saved with the entity.
     */
    public static final String TAG = "BerksheepThrown";

    /** Minecraft's gravity acceleration, blocks/tick per tick. */
    private static final double GRAVITY = 0.08;

    /** Fraction of gravity given back each tick while a thrown entity is falling. */
    private static final double RELIEF = 0.25;

    /** Fall distance that causes no damage after a throw. */
    private static final float FREE_FALL_BLOCKS = 30.0f;

    /** Speed of the flight at its last airborne tick. */
    private static final String SPEED = "BerksheepThrownSpeed";

    /** The player a landing can be credited to (UUID) and where the flight began (x/z): set
     * at release, consumed at landing. */
    private static final String THROWN_BY = "BerksheepThrownBy";
    private static final String THROWN_FROM_X = "BerksheepThrownFromX";
    private static final String THROWN_FROM_Z = "BerksheepThrownFromZ";

    /** How far a flight must carry before landing it counts. */
    private static final double AIR_MAIL_BLOCKS = 20.0;
    private static final String THROWN_AT = "BerksheepThrownAt";

    /** Marked on entities dropped from a mount: the next fall does no damage (see {@link #onFall}). */
    private static final String DIVE_BOMB = "BerksheepDiveBomb";

    @SubscribeEvent
    public static void onLivingTick(EntityTickEvent.Pre event) {
        if (!(event.getEntity() instanceof LivingEntity entity)) {
            return;
        }
        // Only the server drives the flight. Client copies are skipped.
        if (entity.level().isClientSide() || !entity.getPersistentData().getBoolean(TAG)) {
            return;
        }
        // Wall and ceiling collisions count as contact, not just the ground.
        boolean onMass = entity.onGround()
                || entity.horizontalCollision
                || entity.verticalCollision;
        // An explosive sheep goes off at the first contact or splash.
        if ((onMass || entity.isInWater())
                && !entity.isNoGravity()
                && entity.getPersistentData().contains(SPEED)
                && entity instanceof BerkianSheep sheep
                && sheep.isExplosive()) {
            // The flags are cleared before detonating. The return skips dust, air mail and the
            // end-of-flight report.
            entity.getPersistentData().remove(TAG);
            entity.getPersistentData().remove(SPEED);
            sheep.detonate();
            return;
        }
        if (onMass
                && entity.getPersistentData().contains(SPEED)
                && entity.level() instanceof ServerLevel landing) {
            // Any contact with a recorded speed is reported, including wall hits while still
            // airborne, so one flight can report more than once before flightOver.
            TargetHits.sheepLanded(
                    landing, entity, entity.getPersistentData().getDouble(SPEED));
        }
        // This branch returns, so a mid-air wall hit does not end the flight.
        if (!entity.onGround() && !entity.isInWater() && !entity.isNoGravity()) {
            // Still in the air: soften the fall a little and remember the current speed.
            Vec3 motion = entity.getDeltaMovement();
            if (motion.y < 0) {
                // A quarter of gravity is given back only while descending, leaving 0.06 instead
                // of 0.08 a tick. Rising is untouched.
                entity.setDeltaMovement(motion.x, motion.y + GRAVITY * RELIEF, motion.z);
            }
            // The stored speed is from the last airborne tick, after softening. Dust, detonation
            // and targets use it.
            entity.getPersistentData().putDouble(SPEED, entity.getDeltaMovement().length());
            return;
        }
        // There is no dust for a landing in water or without gravity.
        if (entity.onGround()
                && !entity.isInWater()
                && !entity.isNoGravity()
                && entity.getPersistentData().contains(SPEED)) {
            dust(entity, entity.getPersistentData().getDouble(SPEED));
        }
        // The flight is over.
        entity.getPersistentData().remove(TAG);
        entity.getPersistentData().remove(SPEED);
        entity.getPersistentData().remove(DIVE_BOMB);
        // Air mail is settled before the targets hear the flight is over.
        airMail(entity);
        TargetHits.flightOver(entity);
    }

    /**
     * Dust and sound from the block landed on, scaled by the landing speed.
     */
    private static void dust(LivingEntity landed, double speed) {
        if (!(landed.level() instanceof ServerLevel level)) {
            return;
        }
        BlockPos below = landed.getOnPos();
        BlockState ground = level.getBlockState(below);
        if (ground.isAir()) {
            return;
        }
        // Speeds of 2 blocks/tick and above count as full strength.
        double strength = Math.min(1.0, speed / 2.0);
        // Strength caps at a speed of 2. For example, speed 1 gives strength 0.5, 26 crumbs, 6
        // puffs, and a volume factor of 0.75.
        int crumbs = 12 + (int) Math.round(28 * strength);
        double spread = landed.getBbWidth() * 0.5 + 0.3 * strength;
        level.sendParticles(
                new BlockParticleOption(ParticleTypes.BLOCK, ground).setPos(below),
                landed.getX(),
                landed.getY() + 0.05,
                landed.getZ(),
                crumbs,
                spread,
                0.05,
                spread,
                0.15);
        // A puff over the crumbs, scaled the same way.
        level.sendParticles(
                ParticleTypes.POOF,
                landed.getX(),
                landed.getY() + 0.1,
                landed.getZ(),
                3 + (int) Math.round(5 * strength),
                spread * 0.6,
                0.05,
                spread * 0.6,
                0.02);
        SoundType hit = ground.getSoundType(level, below, landed);
        level.playSound(
                null,
                landed.getX(),
                landed.getY(),
                landed.getZ(),
                hit.getFallSound(),
                landed.getSoundSource(),
                hit.getVolume() * (0.5f + 0.5f * (float) strength),
                hit.getPitch() * 0.8f);
    }

    /** Remember who to credit, from where and when, for the flight about to begin. */
    static void noteThrower(Entity carried, ServerPlayer thrower) {
        // A later throw overwrites an earlier thrower, start point and time.
        carried.getPersistentData().putUUID(THROWN_BY, thrower.getUUID());
        carried.getPersistentData().putDouble(THROWN_FROM_X, carried.getX());
        carried.getPersistentData().putDouble(THROWN_FROM_Z, carried.getZ());
        carried.getPersistentData().putLong(THROWN_AT, carried.level().getGameTime());
    }

    /** Whether this entity is flagged as thrown and subject to gravity. */
    public static boolean inFlight(Entity entity) {
        // An entity without gravity never counts as in flight, even if flagged.
        return entity.getPersistentData().getBoolean(TAG) && !entity.isNoGravity();
    }

    /** Whether {@code carried} was thrown by {@code player} less than {@code withinTicks} ticks ago. */
    public static boolean justThrownBy(Entity carried, UUID player, int withinTicks) {
        CompoundTag data = carried.getPersistentData();
        return data.hasUUID(THROWN_BY)
                && data.getUUID(THROWN_BY).equals(player)
                && carried.level().getGameTime() - data.getLong(THROWN_AT) < withinTicks;
    }

    /** Mark a carry let go from a mount in the air. */
    public static void markDiveBomb(Entity carried) {
        carried.getPersistentData().putBoolean(DIVE_BOMB, true);
    }

    /** Caught in midair: the flight and everything recorded about it are over. */
    public static void caught(Entity carried) {
        CompoundTag data = carried.getPersistentData();
        // Removing everything means any later fall takes normal damage and earns no credit.
        data.remove(TAG);
        data.remove(SPEED);
        data.remove(THROWN_BY);
        data.remove(THROWN_FROM_X);
        data.remove(THROWN_FROM_Z);
        data.remove(THROWN_AT);
        data.remove(DIVE_BOMB);
    }

    private static void airMail(LivingEntity landed) {
        CompoundTag data = landed.getPersistentData();
        if (!data.hasUUID(THROWN_BY)) {
            return;
        }
        UUID thrower = data.getUUID(THROWN_BY);
        double dx = landed.getX() - data.getDouble(THROWN_FROM_X);
        double dz = landed.getZ() - data.getDouble(THROWN_FROM_Z);
        // The credit is consumed before the distance test, so a short flight also uses it up.
        data.remove(THROWN_BY);
        data.remove(THROWN_FROM_X);
        data.remove(THROWN_FROM_Z);
        data.remove(THROWN_AT);
        // Only horizontal distance counts, and it must be strictly more than 20 blocks, compared
        // as squares (400).
        if (dx * dx + dz * dz <= AIR_MAIL_BLOCKS * AIR_MAIL_BLOCKS) {
            return;
        }
        // Only a thrower still in this level is credited.
        if (landed.level().getPlayerByUUID(thrower)
                instanceof ServerPlayer player) {
            ModAdvancements.award(player, "air_mail");
        }
    }

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof LivingEntity entity)) {
            return;
        }
        if (!entity.getPersistentData().getBoolean(TAG)) {
            return;
        }
        // A dive bomb takes no fall damage at all.
        if (entity.getPersistentData().getBoolean(DIVE_BOMB)) {
            // This is one-shot. The whole fall is cancelled whatever its height, and a later fall
            // is handled normally.
            entity.getPersistentData().remove(DIVE_BOMB);
            event.setCanceled(true);
            return;
        }
        // Other throws get the free-fall allowance taken off the fall distance.
        if (event.getDistance() <= FREE_FALL_BLOCKS) {
            event.setCanceled(true);
        } else {
            event.setDistance(event.getDistance() - FREE_FALL_BLOCKS);
        }
    }

    private ThrownFall() {
    }
}
