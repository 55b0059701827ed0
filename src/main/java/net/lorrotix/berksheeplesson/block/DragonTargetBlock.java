package net.lorrotix.berksheeplesson.block;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.entity.DragonTargetBlockEntity;
import net.lorrotix.berksheeplesson.race.Races;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A target block that registers projectile hits.
 *
 * <p>A hit sets a 1-15 redstone power that scales with the projectile's
 * impact speed, plays a hit sound and reports the hit to the race logic.
 * The power resets to zero after {@value #ARROW_TICKS} game ticks for arrows
 * and {@value #OTHER_TICKS} for other projectiles.
 */
public class DragonTargetBlock extends BaseEntityBlock {
  public static final IntegerProperty POWER = BlockStateProperties.f_61426_;
  /** How long the power lasts after an arrow hit, in game ticks. */
  private static final int ARROW_TICKS = 20;
  /** How long the power lasts after any other projectile hit, in game ticks. */
  private static final int OTHER_TICKS = 8;
  /** Impact speed (blocks/tick) is multiplied by this to get redstone power. */
  private static final double POWER_PER_SPEED = 5.0;

  public DragonTargetBlock(BlockBehaviour.Properties properties) {
    super(properties);
    this.m_49959_(this.f_49792_.m_61090_().m_61124_(POWER, 0));
  }

  @Override
  protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    builder.m_61104_(POWER);
  }

  @Override
  public @Nullable BlockEntity m_142194_(BlockPos pos, BlockState state) {
    return new DragonTargetBlockEntity(pos, state);
  }

  @Override
  public RenderShape m_7514_(BlockState state) {
    return RenderShape.MODEL;
  }

  @Override
  public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer,
      ItemStack stack) {
    super.m_6402_(level, pos, state, placer, stack);
    if (!level.f_46443_ && level.m_7702_(pos) instanceof DragonTargetBlockEntity target)
      target.sync();
  }

  @Override
  public void m_5581_(Level level, BlockState state, BlockHitResult hit, Projectile projectile) {
    if (level instanceof ServerLevel server)
      struck(server, hit.m_82425_(), projectile.m_19749_(), projectile.m_20184_().m_82553_(),
          projectile instanceof AbstractArrow ? ARROW_TICKS : OTHER_TICKS);
  }

  /**
   * Powers the target at {@code pos} as if hit with an impact speed of
   * {@code speed}, and reports the hit by {@code shooter}, if any, to the race logic.
   */
  public static void struck(ServerLevel level, BlockPos pos, @Nullable Entity shooter, double speed,
      int aftershockTime) {
    BlockState state = level.m_8055_(pos);
    if (!(state.m_60734_() instanceof DragonTargetBlock block))
      return;
    int power = Mth.m_14045_(Mth.m_14165_(speed * POWER_PER_SPEED), 1, 15);
    if (!level.m_183326_().m_183582_(pos, block)) { // only if no reset is already pending
      level.m_7731_(pos, state.m_61124_(POWER, power), 3);
      level.m_186460_(pos, block, aftershockTime);
    }
    level.m_5594_(null, pos, SoundEvents.f_12641_, SoundSource.BLOCKS, 1.0F, 0.8F);
    if (shooter != null && level.m_7702_(pos) instanceof DragonTargetBlockEntity target)
      Races.targetHit(level, pos, shooter, target);
  }

  @Override
  public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    if (state.m_61143_(POWER) != 0) {
      level.m_7731_(pos, state.m_61124_(POWER, 0), 3);
    }
  }

  @Override
  public void m_6807_(
      BlockState state,
      Level level,
      BlockPos pos,
      BlockState old,
      boolean moved) {
    if (!level.f_46443_
        && !state.m_60713_(old.m_60734_())
        && state.m_61143_(POWER) > 0
        && !level.m_183326_().m_183582_(pos, this)) {
      level.m_7731_(pos, state.m_61124_(POWER, 0), 18);
    }
  }

  @Override
  public boolean m_7899_(BlockState state) {
    return true;
  }

  @Override
  public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction side) {
    return state.m_61143_(POWER);
  }

  @Override
  public boolean m_7278_(BlockState state) {
    return true;
  }

  @Override
  public int m_6782_(BlockState state, Level level, BlockPos pos) {
    return state.m_61143_(POWER);
  }
}
