package net.lorrotix.berksheeplesson.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The shared core of a boulder landing: the blow dealt to a creature, and a blast that knocks blocks out,
 * with a vanilla tool standing in to decide which blocks it can break.
 */
public final class BoulderImpact {

	public static final ResourceKey<DamageType> BOULDER = ResourceKey.create(Registries.DAMAGE_TYPE,
			ResourceLocation.fromNamespaceAndPath("berksheepmod", "boulder"));
	public static final ResourceKey<DamageType> SHARD = ResourceKey.create(Registries.DAMAGE_TYPE,
			ResourceLocation.fromNamespaceAndPath("berksheepmod", "boulder_shard"));

	private BoulderImpact() {
	}

	/** Deals the blow and drives the victim along the projectile's motion, or lifts them when it has none. */
	public static void strike(ServerLevel level, Entity shot, LivingEntity target, ResourceKey<DamageType> type,
			float damage, double knockback) {
		// Throws when the damage type is missing from the registry, so the data must define it.
		Holder<DamageType> holder = level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
				.getHolderOrThrow(type);
		target.hurt(new DamageSource(holder, shot), damage);
		if (knockback <= 0.0) {
			return;
		}
		Vec3 motion = shot.getDeltaMovement();
		double x = motion.x;
		double z = motion.z;
		// A horizontal speed below 0.001 counts as none, and the victim is lifted by half the
		// knockback instead.
		if (x * x + z * z < 1.0E-6) {
			target.push(0.0, knockback * 0.5, 0.0);
			// Flags the changed motion so it is sent to clients.
			target.hurtMarked = true;
		} else {
			// knockback takes the direction the blow comes from, so the negated motion pushes the
			// victim along the shot's path.
			target.knockback(knockback, -x, -z);
		}
	}

	/** Knocks out the minable blocks around a landing. */
	public static void shatter(ServerLevel level, Vec3 at, ItemStack tool, double radius) {
		shatter(level, at, tool, radius, true);
	}

	/** Knocks out the blocks of a landing, or none at all when not allowed or mob griefing is off. */
	public static void shatter(ServerLevel level, Vec3 at, ItemStack tool, double radius, boolean allowed) {
		if (!allowed) {
			return;
		}
		if (!level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)) {
			return;
		}
		BlockPos centre = BlockPos.containing(at);
		// The cube of ceil(radius) is trimmed to a sphere by block centres. At a block's centre,
		// radius 1.0 reaches that block and its six face neighbours, not the edge ones at about
		// 1.41.
		int r = (int) Math.ceil(radius);
		double reach = radius * radius;
		for (int dx = -r; dx <= r; dx++) {
			for (int dy = -r; dy <= r; dy++) {
				for (int dz = -r; dz <= r; dz++) {
					BlockPos pos = centre.offset(dx, dy, dz);
					if (Vec3.atCenterOf(pos).distanceToSqr(at) > reach) {
						continue;
					}
					if (minable(level, pos, tool)) {
						level.destroyBlock(pos, true);
					}
				}
			}
		}
	}

	private static boolean minable(ServerLevel level, BlockPos pos, ItemStack tool) {
		BlockState state = level.getBlockState(pos);
		if (state.isAir()) {
			return false;
		}
		// A negative destroy speed marks an unbreakable block.
		if (state.getDestroySpeed(level, pos) < 0.0F) {
			return false;
		}
		// Blocks that drop without a tool always break; the rest only if the given tool can
		// harvest them.
		if (!state.requiresCorrectToolForDrops()) {
			return true;
		}
		return tool.isCorrectToolForDrops(state);
	}
}
