package net.lorrotix.berksheeplesson.potion;

import net.lorrotix.berksheeplesson.util.PotionUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

/**
 * Water bombs put out fire.
 * <p>
 * A potion bomb of plain water puts out fire and lit campfires around where it
 * lands, and awards advancements for dousing fire and for landing near a
 * burning Mrs Mildew.
 */
@EventBusSubscriber(modid = "berksheepmod")
public final class WaterBombs
{
	private WaterBombs() {}

	/**
	 * How far from the landing point a block is doused.
	 */
	private static final double RADIUS = 3.0;

	/**
	 * How far from the landing point a burning Mrs Mildew still counts as hit.
	 */
	private static final double DOUSE_CREATURES = 4.0;

	@SubscribeEvent
	public static void onImpact(ProjectileImpactEvent event)
	{
		Projectile projectile = event.getProjectile();
		if(!(projectile instanceof ThrownPotion bottle))
			return;
		// The block changes and advancements happen on the server only.
		if(!(bottle.level() instanceof ServerLevel level))
			return;

		// Only bottles thrown as potion bombs.
		if(!bottle.getTags().contains("berksheepmod_potion_bomb"))
			return;

		ItemStack contents = bottle.getItem();
		// Any potion other than plain water does nothing here.
		if(PotionUtils.getPotion(contents) != Potions.WATER.value())
			return;
		// Plain water only, with no extra effects.
		if(!PotionUtils.getMobEffects(contents).isEmpty())
			return;

		Vec3 at = event.getRayTraceResult().getLocation();

		// The advancement needs something to actually have been put out, not just a landing.
		if(douse(level, at))
			net.lorrotix.berksheeplesson.util.ModAdvancements.awardNear(level, at, "fire_brigade");

		// Awarded by proximity to a burning Mrs Mildew.
		boolean burningBoss = !level.getEntitiesOfClass
		(
			net.lorrotix.berksheeplesson.entity.MrsMildew.class,
			new net.minecraft.world.phys.AABB(at, at).inflate(DOUSE_CREATURES),
			mildew -> mildew.isOnFire() && mildew.distanceToSqr(at) < DOUSE_CREATURES * DOUSE_CREATURES
		).isEmpty();

		if(burningBoss)
			net.lorrotix.berksheeplesson.util.ModAdvancements.awardNear(level, at, "put_it_out");
	}

	/**
	 * Out with the fire. Fire and soul fire are removed outright, and a lit
	 * campfire is put out without being broken.
	 *
	 * @return whether anything was put out
	 */
	private static boolean douse(ServerLevel level, Vec3 at)
	{
		// r = ceil(3) = 3 gives a 7x7x7 cube. Only blocks whose centre lies within 3 of the
		// landing point are doused.
		BlockPos centre = BlockPos.containing(at);
		int r = (int)Math.ceil(RADIUS);
		double reach = RADIUS * RADIUS;
		boolean any = false;

		for(BlockPos pos : BlockPos.betweenClosed(centre.offset(-r, -r, -r), centre.offset(r, r, r)))
		{
			if(Vec3.atCenterOf(pos).distanceToSqr(at) > reach)
				continue;

			BlockState state = level.getBlockState(pos);

			if(state.is(BlockTags.FIRE))
			{
				level.removeBlock(pos, false);
				any = true;
				continue;
			}

			if(CampfireBlock.isLitCampfire(state))
			{
				// dowse handles the side effects only; the block state is switched to unlit on the
				// next line.
				CampfireBlock.dowse(null, level, pos, state);
				level.setBlockAndUpdate(pos, state.setValue(CampfireBlock.LIT, false));
				any = true;
			}
		}

		// A single sound plays at the landing point, however many blocks went out.
		if(any)
			level.playSound(null,
				at.x, at.y, at.z,
				SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS,
				1.0F, 1.0F);

		return any;
	}
}
