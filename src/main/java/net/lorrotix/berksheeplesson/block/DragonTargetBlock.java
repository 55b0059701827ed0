package net.lorrotix.berksheeplesson.block;

import com.mojang.serialization.MapCodec;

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
  /** Decoding always yields this same block instance, and the properties are ignored. */
  private final MapCodec<? extends BaseEntityBlock> blockCodec = simpleCodec(properties -> this);

  @Override
  protected MapCodec<? extends BaseEntityBlock> codec() {
    return blockCodec;
  }

  public static final IntegerProperty POWER = BlockStateProperties.POWER;
  /** How long the power lasts after an arrow hit, in game ticks. */
  private static final int ARROW_TICKS = 20;
  /** How long the power lasts after any other projectile hit, in game ticks. */
  private static final int OTHER_TICKS = 8;
  /** Impact speed (blocks/tick) is multiplied by this to get redstone power. */
  private static final double POWER_PER_SPEED = 5.0;

  public DragonTargetBlock(BlockBehaviour.Properties properties) {
    super(properties);
    this.registerDefaultState(this.stateDefinition.any().setValue(POWER, 0));
  }

  @Override
  protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    builder.add(POWER);
  }

  @Override
  public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
    return new DragonTargetBlockEntity(pos, state);
  }

  @Override
  public RenderShape getRenderShape(BlockState state) {
    return RenderShape.MODEL;
  }

  @Override
  public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer,
      ItemStack stack) {
    super.setPlacedBy(level, pos, state, placer, stack);
    if (!level.isClientSide && level.getBlockEntity(pos) instanceof DragonTargetBlockEntity target)
      target.sync();
  }

  @Override
  public void onProjectileHit(Level level, BlockState state, BlockHitResult hit, Projectile projectile) {
    if (level instanceof ServerLevel server)
      struck(server, hit.getBlockPos(), projectile.getOwner(), projectile.getDeltaMovement().length(),
          projectile instanceof AbstractArrow ? ARROW_TICKS : OTHER_TICKS);
  }

  /**
   * Powers the target at {@code pos} as if hit with an impact speed of
   * {@code speed}, and reports the hit by {@code shooter}, if any, to the race logic.
   */
  public static void struck(ServerLevel level, BlockPos pos, @Nullable Entity shooter, double speed,
      int aftershockTime) {
    BlockState state = level.getBlockState(pos);
    if (!(state.getBlock() instanceof DragonTargetBlock block))
      return;
    int power = Mth.clamp(Mth.ceil(speed * POWER_PER_SPEED), 1, 15);
    if (!level.getBlockTicks().hasScheduledTick(pos, block)) { // only if no reset is already pending
      level.setBlock(pos, state.setValue(POWER, power), Block.UPDATE_ALL);
      level.scheduleTick(pos, block, aftershockTime);
    }
    level.playSound(null, pos, SoundEvents.WOOL_HIT, SoundSource.BLOCKS, 1.0F, 0.8F);
    if (shooter != null && level.getBlockEntity(pos) instanceof DragonTargetBlockEntity target)
      Races.targetHit(level, pos, shooter, target);
  }

  @Override
  public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    if (state.getValue(POWER) != 0) {
      level.setBlock(pos, state.setValue(POWER, 0), Block.UPDATE_ALL);
    }
  }

  @Override
  public void onPlace(
      BlockState state,
      Level level,
      BlockPos pos,
      BlockState old,
      boolean moved) {
    if (!level.isClientSide
        && !state.is(old.getBlock())
        && state.getValue(POWER) > 0
        && !level.getBlockTicks().hasScheduledTick(pos, this)) {
      level.setBlock(pos, state.setValue(POWER, 0), 18);
    }
  }

  @Override
  public boolean isSignalSource(BlockState state) {
    return true;
  }

  @Override
  public int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction side) {
    return state.getValue(POWER);
  }

  @Override
  public boolean hasAnalogOutputSignal(BlockState state) {
    return true;
  }

  @Override
  public int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
    return state.getValue(POWER);
  }
}
