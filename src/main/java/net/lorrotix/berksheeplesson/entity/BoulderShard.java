/*
 * A PrimedTnt whose blast is replaced by a landing. On the server, after each parent tick, it
 * looks first for a creature in its path and then for ground. On either, or when the fuse runs
 * out, it breaks the blocks within radius 1 that a wooden pickaxe could break, if allowed. It then
 * plays a sound and discards itself. The destroys flag is saved and restored with the entity.
 */
package net.lorrotix.berksheeplesson.entity;

import net.lorrotix.berksheeplesson.race.RaceSounds;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** A splinter of boulder: it flies, and breaks on the first creature or ground it meets. */
public class BoulderShard extends PrimedTnt {

	/**
	 * After 100 ticks, about 5 seconds, a shard that met nothing lands by itself through explode.
	 */
	private static final int FUSE = 100;
	/**
	 * Knockback is passed as 0, so strike returns right after dealing the damage.
	 */
	public static final float DAMAGE = 2.0f;
	private static final double BREAK_RADIUS = 1.0;

	public BoulderShard(EntityType<? extends BoulderShard> type, Level level) {
		super(type, level);
	}

	/**
	 * This flag gates only the block breaking, not the damage or the sound.
	 */
	private boolean destroys = true;
	public void setDestroys(boolean allowed) {
		destroys = allowed;
	}

	public BoulderShard(Level level, double x, double y, double z) {
		this(ModEntities.BOULDER_SHARD.get(), level);
		setPos(x, y, z);
		setFuse(FUSE);
		// Setting the previous position to the start point means the first tick sees no jump from
		// the default position.
		xo = x;
		yo = y;
		zo = z;
	}

	@Override
	public void tick() {
		super.tick();
		// Client copies do nothing more. A shard the parent tick already removed is skipped.
		if (level().isClientSide || !isAlive()) {
			return;
		}
		EntityHitResult hit = ContactFuse.firstEntity(this);
		// Creatures are checked before the ground; a hit on an entity that is not living falls
		// through to the ground check.
		if (hit != null && hit.getEntity() instanceof LivingEntity struck) {
			BoulderImpact.strike((ServerLevel) level(), this, struck, BoulderImpact.SHARD, DAMAGE, 0.0);
			land();
		} else if (ContactFuse.hitGround(this)) {
			land();
		}
	}

	private void land() {
		Vec3 at = position();
		// The wooden pickaxe decides what breaks, so blocks that need a better tool for drops are
		// left standing.
		BoulderImpact.shatter((ServerLevel) level(), at, new ItemStack(Items.WOODEN_PICKAXE), BREAK_RADIUS, destroys);
		RaceSounds.shardLands(level(), at.x, at.y, at.z);
		discard();
	}

	@Override
	protected void explode() {
		land();
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		tag.putBoolean("Destroys", destroys);
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		// An absent flag defaults to breaking blocks.
		destroys = !tag.contains("Destroys") || tag.getBoolean("Destroys");
	}
}
