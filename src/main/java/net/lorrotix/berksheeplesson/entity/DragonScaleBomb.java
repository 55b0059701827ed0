/*
 * A primed explosive that moves as TNT and explodes after an 80-tick fuse, or on first contact
 * once armContact has been called, without breaking blocks. The blast plays its sound, then throws
 * every entity within a 6-block cube for which CarryHandler.isCarrying holds away from the centre
 * through CarryHandler.launch. The contact flag is kept in save data.
 */
package net.lorrotix.berksheeplesson.entity;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.carry.CarryHandler;
import net.lorrotix.berksheeplesson.race.RaceSounds;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A primed dragon scale. Its blast breaks no blocks, and throws nearby carriers away
 * from it.
 */
public class DragonScaleBomb extends PrimedTnt {
    
    private static final int FUSE = 80;
    
    private static final float RADIUS = 4.0f;
    
    /**
     * Carriers within this many blocks are shaken loose.
     */
    private static final double SHAKE_RADIUS = 6.0;
    
    /**
     * How hard a carrier is thrown away from the blast, in blocks a tick.
     */
    private static final double SHAKE_SPEED = 0.55;
    
    @Nullable
    private LivingEntity litBy;
    
    /**
     * Detonates on first contact instead of waiting for the fuse.
     */
    private boolean contact;
    
    public DragonScaleBomb(EntityType<? extends DragonScaleBomb> type, Level level) {
        super(type, level);
    }
    
    public DragonScaleBomb(
        Level level,
        double x,
        double y,
        double z,
        @Nullable LivingEntity litBy
    ) {
        this(ModEntities.DRAGON_SCALE_BOMB.get(), level);
        setPos(x, y, z);
        // A random horizontal nudge of 0.02 in any direction plus a 0.2 upward hop.
        double angle = level.getRandom().nextDouble() * Math.PI * 2;
        setDeltaMovement(-Math.sin(angle) * 0.02, 0.2, -Math.cos(angle) * 0.02);
        setFuse(FUSE);
        // The previous position is set to the spawn point so the first contact sweep starts there.
        xo = x;
        yo = y;
        zo = z;
        this.litBy = litBy;
    }
    
    @Override
    @Nullable
    public LivingEntity getOwner() {
        // Reports the entity that lit it as the blast's owner.
        return litBy;
    }
    
    /**
     * Arm it to detonate on first contact, no fuse counted.
     */
    public void armContact() {
        this.contact = true;
    }
    
    @Override
    public void tick() {
        super.tick();
        // Fuse-only bombs rely on the countdown in super.tick; contact checks run only on the
        // server and only for a live bomb, since super.tick may already have exploded it.
        if (!contact || level().isClientSide || !isAlive()) {
            return;
        }
        
        if (!ContactFuse.struck(this)) {
            return;
        }
        // Discarded before exploding so isAlive fails on any later tick.
        discard();
        explode();
    }
    
    @Override
    protected void explode() {
        // The centre sits 1/16 of the bounding box height above its base;
        // ExplosionInteraction.NONE leaves blocks intact.
        Vec3 at = new Vec3(getX(), getY(0.0625), getZ());
        level().explode(this, at.x, at.y, at.z, RADIUS, Level.ExplosionInteraction.NONE);
        RaceSounds.scaleBlast(level(), at.x, at.y, at.z);
        shakeSheepLoose(at);
    }
    
    /**
     * Throws every carrier within reach away from the blast.
     */
    private void shakeSheepLoose(Vec3 at) {
        AABB reach = new AABB(at, at).inflate(SHAKE_RADIUS);
        for (LivingEntity carrier : level().getEntitiesOfClass(LivingEntity.class, reach)) {
            if (!CarryHandler.isCarrying(carrier)) {
                continue;
            }
            Vec3 away = carrier.position().subtract(at);
            Vec3 throwTo;
            // Within 0.01 blocks there is no direction to use, so the carrier goes straight up at
            // 0.55.
            if (away.lengthSqr() < 1.0e-4) {
                throwTo = new Vec3(0.0, 1.0, 0.0).scale(SHAKE_SPEED);
            } else {
                // Tilts the away direction upward and rescales it: a carrier 3 blocks due east
                // gives (1,0,0), then (1,0.5,0), normalised to about (0.89,0.45,0), times 0.55 is
                // about (0.49,0.25,0).
                throwTo = away
                    .normalize()
                    .add(0.0, 0.5, 0.0)
                    .normalize()
                    .scale(SHAKE_SPEED);
            }
            CarryHandler.launch(carrier, throwTo);
        }
    }
    
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Written only when set; a missing key reads back as false.
        if (contact) {
            tag.putBoolean("Contact", true);
        }
    }
    
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        contact = tag.getBoolean("Contact");
    }
}
