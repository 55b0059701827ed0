package net.lorrotix.berksheeplesson.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Makes a block glow at night and go dark by day, checked on random ticks.
 */
public final class NightGlow
{
  /**
   * This name is how the state is written in block state files.
   */
  public static final BooleanProperty LIT = BooleanProperty.create("night_glow");

  /** The light level given off while lit. */
  public static final int LIGHT = 2;

  private NightGlow() {}


  /** @return  the properties a block needs to glow while it is dark */
  public static BlockBehaviour.Properties glowing(BlockBehaviour.Properties properties)
  {
    // The hasProperty test keeps a block given these properties without LIT dark, since reading a
    // missing property throws.
    return properties
        .lightLevel(state -> state.hasProperty(LIT) && state.getValue(LIT) ? LIGHT : 0)
        .randomTicks();
  }


  /**
   * Brings the lit state in line with the time of day.
   *
   * @return  true if the block changed
   */
  public static boolean tick(BlockState state, ServerLevel level, BlockPos pos)
  {
    // A block without LIT is left alone and reported unchanged.
    if ( !state.hasProperty(LIT)) return false;

    boolean lit = level.isNight();

    // nothing to do when the block already matches the time of day
    if (state.getValue(LIT) == lit) return false;

    // UPDATE_CLIENTS sends the new state to clients without notifying neighbours.
    level.setBlock(pos, state.setValue(LIT, lit), Block.UPDATE_CLIENTS);

    return true;
  }


  /** A block that glows at night. */
  public static class GlowBlock extends Block
  {
    public GlowBlock(Properties properties)
    {
      super(glowing(properties));

      // Placed blocks start dark; being random, the first tick after dusk can come a while after
      // night falls.
      registerDefaultState(defaultBlockState().setValue(LIT, false));
    }


    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder)
    { builder.add(LIT); }


    /** Random ticks are how dusk and dawn reach the block. */
    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random)
    { NightGlow.tick(state, level, pos); }
  }
}
