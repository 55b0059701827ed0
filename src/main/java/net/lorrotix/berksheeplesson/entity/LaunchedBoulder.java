package net.lorrotix.berksheeplesson.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.LauncherAmmo;
import net.lorrotix.berksheeplesson.race.ArtilleryAim;
import net.lorrotix.berksheeplesson.race.RaceSounds;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A boulder in flight. It strikes the first living entity it passes through and
 * shatters blocks where it lands; some split into shards partway through the flight.
 */
public class LaunchedBoulder extends PrimedTnt {
    
    /**
     * 200 ticks; if nothing is met by then, explode lands it where it is.
     */
    private static final int FUSE = 200;
    
    /**
     * Ticks in flight before a splitting boulder breaks into shards.
     */
    public static final int SPLIT_TICKS = 20;
    
    /**
     * Fraction of boulders rigged to split, rolled when they are fired.
     */
    public static final float SPLIT_CHANCE = 0.5f;
    public static final int SHARDS = 6;
    
    /**
     * Default impact damage.
     */
    public static final float DAMAGE = 8.0f;
    
    /**
     * Default impact knockback.
     */
    private static final double KNOCKBACK = 1.0;
    
    /**
     * Radius of the blocks shattered on landing.
     */
    private static final double BREAK_RADIUS = 2.0;
    
    /**
     * Rolled once at launch.
     */
    private boolean splits;
    
    /**
     * Whether landing breaks blocks.
     */
    private boolean destroys = true;
    
    public void setDestroys(boolean allowed) {
        this.destroys = allowed;
    }
    /**
     * Defaults; the factories override them and they are saved.
     */
    private float impactDamage = DAMAGE;
    private double impactKnockback = KNOCKBACK;
    
    /**
     * How long whoever threw it is safe from being struck by it.
     */
    private static final int THROWER_GRACE_TICKS = 10;
    
    /**
     * Whoever threw it, ignored only for the first {@link #THROWER_GRACE_TICKS}.
     */
    @Nullable
    private UUID thrower;
    
    /**
     * Saved, so split timing and thrower grace carry on after loading.
     */
    private int flightTicks;
    
    /**
     * A weak boulder thrown by {@code who}, which never splits or breaks blocks.
     */
    public static LaunchedBoulder thrownBy(ServerLevel level, Vec3 from, Entity who) {
        // The constructor rolls splits; the lines below override it.
        LaunchedBoulder rock = new LaunchedBoulder(level, from.x, from.y, from.z);
        rock.splits = false;
        rock.destroys = false;
        rock.impactDamage = 2.0f;
        rock.impactKnockback = 0.0;
        rock.thrower = who.getUUID();
        return rock;
    }

    /**
     * An erupted boulder, which never splits or breaks blocks.
     */
    public static LaunchedBoulder erupted(ServerLevel level, Vec3 from) {
        LaunchedBoulder rock = new LaunchedBoulder(level, from.x, from.y, from.z);
        rock.splits = false;
        rock.destroys = false;
        rock.impactDamage = 6.0f;
        rock.impactKnockback = 0.5;
        return rock;
    }

    public LaunchedBoulder(EntityType<? extends LaunchedBoulder> type, Level level) {
        super(type, level);
    }
    
    public LaunchedBoulder(Level level, double x, double y, double z) {
        this(ModEntities.LAUNCHED_BOULDER.get(), level);
        setPos(x, y, z);
        setFuse(FUSE);
        xo = x;
        yo = y;
        zo = z;
        // Factories and loading replace this roll.
        splits = level.getRandom().nextFloat() < SPLIT_CHANCE;
    }
    
    @Override
    public void tick() {
        super.tick();
        // super.tick may already have removed it on fuse expiry.
        if (level().isClientSide || !isAlive()) {
            return;
        }
        
        flightTicks++;
        // Splitting comes before any hit check that tick.
        if (splits && flightTicks >= SPLIT_TICKS) {
            split((ServerLevel) level());
            return;
        }
        
        // flightTicks is already counted up, so the thrower is ignored on flight ticks 1 to 10.
        EntityHitResult hit = ContactFuse.firstEntity(
            this,
            flightTicks <= THROWER_GRACE_TICKS ? thrower : null
        );
        if (hit != null && hit.getEntity() instanceof LivingEntity struck) {
            BoulderImpact.strike(
                (ServerLevel) level(),
                this,
                struck,
                BoulderImpact.BOULDER,
                impactDamage,
                impactKnockback
            );
            land();
            return;
        }
        // Ground counts only when no entity was struck this tick.
        if (ContactFuse.hitGround(this)) {
            land();
        }
    }
    
    /**
     * Shatters blocks where it sits, then removes the boulder.
     */
    private void land() {
        Vec3 at = position();
        BoulderImpact.shatter(
            (ServerLevel) level(),
            at,
            new ItemStack(Items.IRON_PICKAXE),
            BREAK_RADIUS,
            destroys
        );
        RaceSounds.boulderLands(level(), at.x, at.y, at.z);
        discard();
    }
    
    /**
     * Breaks into shards that keep its velocity, spread around the predicted landing
     * point, or in a small ring when no landing point is found.
     */
    private void split(ServerLevel level) {
        // Null when no landing point is found.
        ArtilleryAim.Impact aim = ArtilleryAim.impact(
            level,
            LauncherAmmo.Flight.FALLING,
            position(),
            getDeltaMovement()
        );
        Vec3 velocity = getDeltaMovement();
        // Scales the random offset by the path length. At 20 ticks reach is (1 − 0.98²⁰) / 0.02 ≈
        // 16.6, so ±2.5 becomes about ±0.15 of speed, landing about 2.5 blocks either way.
        double spread = aim == null ? 0.0 : 1.0 / reach(aim.ticks());

        for (int i = 0; i < SHARDS; i++) {
            double dx;
            double dz;
            if (aim == null) {
                // Six headings about 1.05 radians apart, each jittered up to 0.4, pushed 0.08
                // sideways.
                double angle =
                    (Math.PI * 2.0 * i) / SHARDS + level.getRandom().nextDouble() * 0.4;
                dx = Math.cos(angle) * 0.08;
                dz = Math.sin(angle) * 0.08;
            } else {
                dx = (cell(level) * spread);
                dz = (cell(level) * spread);
            }
            BoulderShard shard = new BoulderShard(level, getX(), getY(), getZ());
            // Shards follow this boulder's block-breaking setting.
            shard.setDestroys(destroys);
            shard.setDeltaMovement(velocity.add(dx, 0.0, dz));
            // Marks the new velocity to be sent to clients.
            shard.hasImpulse = true;
            level.addFreshEntity(shard);
        }
        RaceSounds.boulderSplits(level, getX(), getY(), getZ());
        discard();
    }
    
    /**
     * A random offset of up to 2.5 blocks either way.
     */
    private static double cell(ServerLevel level) {
        // In [-2.5, 2.5).
        return (level.getRandom().nextDouble() - 0.5) * 5.0;
    }

    /**
     * Distance covered over {@code ticks} per unit of starting speed, with 0.98 drag.
     */
    private static double reach(int ticks) {
        // Sum of 0.98^k for k below ticks. The floor of 1 keeps 0 or 1 tick from shrinking or
        // dividing by zero.
        return Math.max(1.0, (1.0 - Math.pow(0.98, ticks)) / 0.02);
    }
    
    @Override
    protected void explode() {
        land();
    }
    
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Splits", splits);
        tag.putBoolean("Destroys", destroys);
        tag.putInt("FlightTicks", flightTicks);
        if (thrower != null) {
            tag.putUUID("Thrower", thrower);
        }
        tag.putFloat("ImpactDamage", impactDamage);
        tag.putDouble("ImpactKnockback", impactKnockback);
    }
    
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing flag means it does not split.
        splits = tag.getBoolean("Splits");
        // A missing flag means it breaks blocks.
        destroys = !tag.contains("Destroys") || tag.getBoolean("Destroys");
        flightTicks = tag.getInt("FlightTicks");
        thrower = tag.hasUUID("Thrower") ? tag.getUUID("Thrower") : null;
        // Missing values fall back to the defaults.
        impactDamage = tag.contains("ImpactDamage") ?
            tag.getFloat("ImpactDamage")
        :
            DAMAGE;
        impactKnockback = tag.contains("ImpactKnockback") ?
            tag.getDouble("ImpactKnockback")
        : KNOCKBACK;
    }
}
