package net.lorrotix.berksheeplesson.block;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Keeps creatures from seeing through the mist: they can neither pick a
 * target behind it nor keep one that has slipped behind it.
 */
@EventBusSubscriber(modid = "berksheepmod")
public final class MistSight
{
  /** How many ticks pass between checks of a mob's current target. */
  private static final int RECHECK = 10;

  private MistSight() {}


  /**
   * True as soon as any block the segment crosses is mist; the fallback gives false when none is,
   * including when from equals to.
   */
  public static boolean fogged(Level level, Vec3 from, Vec3 to)
  {
    return BlockGetter.traverseBlocks(from, to, level, (getter, pos) -> {
      Block block = getter.getBlockState(pos).getBlock();

      // Returning null tells the walk to carry on to the next block.
      return (block instanceof TrackBlock track && track.isMist()) ? Boolean.TRUE : null;
    }, getter -> Boolean.FALSE);
  }

  /**
   * Measured eye to eye, so it depends only on the line between the two heads.
   */
  public static boolean between(Entity looker, Entity seen)
  { return fogged(looker.level(), looker.getEyePosition(), seen.getEyePosition()); }


  /** Wardens do not rely on sight, so the mist does not hide anything from them. */
  private static boolean hearsThroughFog(LivingEntity creature)
  { return creature instanceof Warden; }


  /** Keeps a creature from choosing a target it could only see through the mist. */
  @SubscribeEvent
  public static void onChangeTarget(LivingChangeTargetEvent event)
  {
    LivingEntity target = event.getNewAboutToBeSetTarget();

    // Dropping a target (null) is never blocked, and targets are judged on the server only.
    if ( !(event.getEntity() instanceof LivingEntity looker)
      || target == null || looker.level().isClientSide
      || hearsThroughFog(looker)) return;

    if (between(looker, target))
      event.setCanceled(true);
  }


  /**
   * Makes a mob drop a target that is now behind the mist.
   *
   * Mobs are spread over the check interval by their id.
   */
  @SubscribeEvent
  public static void onTick(EntityTickEvent.Pre event)
  {
    if ( !(event.getEntity() instanceof Mob mob)
      || mob.level().isClientSide) return;

    if (hearsThroughFog(mob)) return;

    // With RECHECK 10, a mob of id 23 is checked when tickCount is 7, 17, 27 and so on, since 7 +
    // 23 = 30.
    if ((mob.tickCount + mob.getId()) % RECHECK != 0) return;

    LivingEntity target = mob.getTarget();

    if (target == null || !between(mob, target)) return;

    mob.setTarget(null);
  }
}
