/*
 * A flaming projectile that moves as primed TNT with a 200-tick fuse and bursts on the server when
 * its sweep meets a living entity, when it touches ground, or when the fuse runs out. A burst sets
 * nearby entities on fire for 8 seconds and passes block breaking to BoulderImpact.shatter, gated
 * by destroys. It also places fire, gated by lights and mob griefing, then sends particles and a
 * sound and discards itself. Clients only draw flame particles, and the thrower is ignored for the
 * first ticks.
 */
package net.lorrotix.berksheeplesson.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.race.RaceSounds;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A ball of flame in flight. On contact with a living entity or the ground it bursts,
 * setting nearby entities alight, breaking a few blocks and lighting fires around it.
 */
public class LaunchedFlameBall extends PrimedTnt {
    
    private static final int FUSE = 200;
    
    /**
     * Reach of the burst, in blocks.
     */
    private static final double BURN_RADIUS = 3.0;
    
    /**
     * Reach of its block breaking, in blocks.
     */
    private static final double BREAK_RADIUS = 1.0;
    
    /**
     * How long struck entities burn.
     */
    private static final int BURN_SECONDS = 8;
    
    /** See {@link LaunchedBoulder#THROWER_GRACE_TICKS}. */
    private static final int THROWER_GRACE_TICKS = 10;
    
    @Nullable
    private UUID thrower;
    
    public LaunchedFlameBall(EntityType<? extends LaunchedFlameBall> type, Level level) {
        super(type, level);
    }
    
    public LaunchedFlameBall(Level level, double x, double y, double z) {
        this(ModEntities.LAUNCHED_FLAME_BALL.get(), level);
        setPos(x, y, z);
        setFuse(FUSE);
        // The previous position matches the spawn point so the first contact sweep starts there.
        xo = x;
        yo = y;
        zo = z;
    }
    
    /**
     * Recorded at launch, exempting its thrower from being hit for the first ticks.
     */
    public void setThrower(Entity who) {
        // Only the UUID is kept; tick compares it with each candidate target.
        this.thrower = who.getUUID();
    }
    
    @Override
    public void tick() {
        super.tick();
        
        // Clients draw one flame 0.4 above the origin and one small flame jittered up to 0.3
        // blocks on each axis, then stop; every effect of a hit happens on the server.
        if (level().isClientSide) {
            level()
                .addParticle(
                    ParticleTypes.FLAME,
                    getX(),
                    getY() + 0.4,
                    getZ(),
                    0,
                    0,
                    0
                );
            level().addParticle(
                ParticleTypes.SMALL_FLAME,
                getX() + (random.nextDouble() - 0.5) * 0.6,
                getY() + 0.4 + (random.nextDouble() - 0.5) * 0.6,
                getZ() + (random.nextDouble() - 0.5) * 0.6,
                0,
                0,
                0
            );
            return;
        }
        // super.tick may already have burst it through the fuse.
        if (!isAlive()) {
            return;
        }
        
        // The thrower is skipped while tickCount is 10 or less.
        EntityHitResult hit = ContactFuse.firstEntity(
            this,
            tickCount <= THROWER_GRACE_TICKS ? thrower : null
        );
        // Any hit counts, because ContactFuse returns only living, alive, non-spectator targets.
        if (hit != null || ContactFuse.hitGround(this)) {
            burst();
        }
    }
    
    private void burst() {
        ServerLevel level = (ServerLevel) level();
        Vec3 at = position();
        // Entities burn first, then blocks break, then fire is placed, so fire can fill space the
        // shatter has just cleared.
        ignite(level, at);
        BoulderImpact.shatter(
            level,
            at,
            new ItemStack(Items.WOODEN_PICKAXE),
            BREAK_RADIUS,
            destroys
        );
        light(level, at);
        // 80 flame particles spread 1.2 blocks on each axis (0.4 of the radius), plus 30 smoke
        // particles spread 1 block.
        level.sendParticles(
            ParticleTypes.FLAME,
            at.x,
            at.y,
            at.z,
            80,
            BURN_RADIUS * 0.4,
            BURN_RADIUS * 0.4,
            BURN_RADIUS * 0.4,
            0.06
        );
        level.sendParticles(
            ParticleTypes.LARGE_SMOKE,
            at.x,
            at.y,
            at.z,
            30,
            1.0,
            1.0,
            1.0,
            0.02
        );
        RaceSounds.flameBursts(level, at.x, at.y, at.z);
        discard();
    }
    
    /**
     * Sets alight every entity in range that is not fire immune or a spectator.
     */
    private void ignite(ServerLevel level, Vec3 at) {
        // A cube query followed by a squared-distance check: with a range of 9, a target 2.5
        // blocks off on both x and z (about 3.54 away) is skipped.
        AABB reach = new AABB(at, at).inflate(BURN_RADIUS);
        double range = BURN_RADIUS * BURN_RADIUS;
        for (Entity target : level.getEntities(this, reach)) {
            if (target.fireImmune() || target.isSpectator()) {
                continue;
            }
            // Round, like the radius.
            if (target.position().distanceToSqr(at) > range) {
                continue;
            }
            target.igniteForSeconds(BURN_SECONDS);
        }
    }
    
    /**
     * Places fire within the burn radius wherever it can go, if lighting is allowed and
     * mob griefing is on.
     */
    private void light(ServerLevel level, Vec3 at) {
        // Both gates must be open: first the lights flag from setLights or save data, then the
        // mobGriefing rule.
        if (!lights) {
            return;
        }
        if (!level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)) {
            return;
        }
        BlockPos centre = BlockPos.containing(at);
        // With r = 3 the loop walks a 7x7x7 cube of 343 positions, keeping only those whose centre
        // lies within 3 blocks of the burst point.
        int r = (int) Math.ceil(BURN_RADIUS);
        double range = BURN_RADIUS * BURN_RADIUS;
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos pos = centre.offset(dx, dy, dz);
                    if (Vec3.atCenterOf(pos).distanceToSqr(at) > range) {
                        continue;
                    }
                    // canBePlacedAt decides whether fire fits at the position; getState picks the
                    // fire block for that spot.
                    if (!BaseFireBlock.canBePlacedAt(level, pos, Direction.UP)) {
                        continue;
                    }
                    level.setBlockAndUpdate(pos, BaseFireBlock.getState(level, pos));
                }
            }
        }
    }
    
    @Override
    protected void explode() {
        // When the fuse runs out it bursts the same way as on a contact hit.
        burst();
    }

    /**
     * True by default; calling setDestroys before spawning decides whether the burst breaks
     * blocks.
     */
    private boolean destroys = true;
    public void setDestroys(boolean allowed) { this.destroys = allowed; }

    private boolean lights = true;
    public void setLights(boolean allowed) { this.lights = allowed; }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Destroys", destroys);
        tag.putBoolean("Lights", lights);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Missing keys read as true, matching the field defaults.
        destroys = !tag.contains("Destroys") || tag.getBoolean("Destroys");
        lights = !tag.contains("Lights") || tag.getBoolean("Lights");
    }
}
