package net.lorrotix.berksheeplesson.block;

import net.lorrotix.berksheeplesson.race.RaceSounds;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Hurts and sets on fire any living entity that steps on it, unless it is
 * immune to fire.
 */
public class FlameBallBlock extends Block {
  /** How long a stepped-on flame clings, in seconds. */
  private static final int BURN_SECONDS = 4;

  public FlameBallBlock(BlockBehaviour.Properties properties) {
    super(properties);
  }

  @Override
  public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
    if (!level.isClientSide && !entity.fireImmune() && entity instanceof LivingEntity) {
      entity.hurt(level.damageSources().hotFloor(), 1.0F);
      entity.igniteForSeconds(BURN_SECONDS);
      RaceSounds.underfoot(level, pos);
    }
    super.stepOn(level, pos, state, entity);
  }
}
