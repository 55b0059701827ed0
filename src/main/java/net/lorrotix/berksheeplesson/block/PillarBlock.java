/*
 * Works out which of six tapering segments a pillar shows by counting the unbroken run of pillars
 * directly beneath it, capped at five. The segment is set at placement and again when the block
 * below changes. Its ordinal picks a centred outline box from a table built once when the class
 * loads. Using the block with an item is handed to HornMonument.use.
 */
package net.lorrotix.berksheeplesson.block;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.util.Interactions;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A stackable pillar piece that narrows as the column rises, picking its
 * segment from how many pillars stand below it.
 */
public class PillarBlock extends Block
{
  /**
   * Segments run from widest at the foot to narrowest at the head; their declaration order must
   * match the widths table, because getShape indexes COURSES by ordinal.
   */
  public enum Segment implements StringRepresentable
  {
    BASE         ("base"),
    BOTTOM_MIDDLE("bottom_middle"),
    BOTTOM_TOP   ("bottom_top"),
    CENTRE       ("centre"),
    TOP_MIDDLE   ("top_middle"),
    TOP          ("top");

    private final String name;

    Segment(String name) { this.name = name; }

    @Override
    public String getSerializedName()
    { return name; }
  }


  public static final EnumProperty<Segment> SEGMENT = EnumProperty.create("segment", Segment.class);

  /** The most pillars counted below one before it is the top. */
  private static final int DEEPEST = 5;
  /**
   * A full column is one base plus five pillars above it, so the sixth block up is the first to
   * read TOP.
   */
  public static final int MONUMENT_HEIGHT = DEEPEST + 1;

  private static final VoxelShape[] COURSES = new VoxelShape[Segment.values().length];
  static
  {
    // Widths in sixteenths of a block, one per segment in declaration order.
    int[] widths = { 16, 14, 14, 12, 10, 8 };

    for (int i = 0; i < widths.length; i++)
    {
      // The box is centred, so each side gives up half the lost width: width 12 gives an inset of
      // 2, a box from 2 to 14 on x and z, at full height.
      double inset = (16 - widths[i]) / 2.0;

      COURSES[i] = Block.box(inset, 0, inset, 16 - inset, 16, 16 - inset);
    }
  }


  @Override
  public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context)
  { return COURSES[state.getValue(SEGMENT).ordinal()]; }


  public PillarBlock(BlockBehaviour.Properties properties)
  {
    super(properties);
    // A fresh state starts as BASE; getStateForPlacement replaces it with the counted segment.
    registerDefaultState(stateDefinition.any().setValue(SEGMENT, Segment.BASE));
  }


  @Override
  protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder)
  { builder.add(SEGMENT); }


  @Override
  public @Nullable BlockState getStateForPlacement(BlockPlaceContext context)
  { return defaultBlockState().setValue(SEGMENT, segmentAt(context.getLevel(), context.getClickedPos())); }


  /** Only a change below can alter a pillar's segment. */
  @Override
  public BlockState updateShape(BlockState state, Direction direction, BlockState neighbour,
                                LevelAccessor level, BlockPos pos, BlockPos neighbourPos)
  {
    if (direction != Direction.DOWN) return state;

    return state.setValue(SEGMENT, segmentAt(level, pos));
  }


  /**
   * How high up the column this pillar stands, from the number of pillars
   * directly below it.
   */
  private static Segment segmentAt(LevelReader level, BlockPos pos)
  {
    int below = 0;
    BlockPos at = pos.below();

    // The walk stops at the first non-pillar or after five steps, so a taller column never counts
    // past five: a pillar with three under it gets CENTRE, and one with five or more gets TOP.
    while (below < DEEPEST && isPillar(level, at))
    {
      below++;
      at = at.below();
    }

    return switch (below)
    {
      case 0   -> Segment.BASE;
      case 1   -> Segment.BOTTOM_MIDDLE;
      case 2   -> Segment.BOTTOM_TOP;
      case 3   -> Segment.CENTRE;
      case 4  -> Segment.TOP_MIDDLE;
      default -> Segment.TOP;
    };
  }


  /**
   * Interactions.item turns the InteractionResult from HornMonument.use into the item-use result
   * this override returns.
   */
  @Override
  protected ItemInteractionResult useItemOn(ItemStack heldStack, BlockState state, Level level,
                                            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit)
  { return Interactions.item(useOld(state, level, pos, player, hand, hit)); }


  private InteractionResult useOld(BlockState state, Level level,
                                   BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit)
  { return HornMonument.use(level, pos, player, hand); }


  /**
   * Any PillarBlock subclass also counts as part of the column, while every other block, platforms
   * included, ends the run.
   */
  private static boolean isPillar(BlockGetter level, BlockPos pos)
  { return level.getBlockState(pos).getBlock() instanceof PillarBlock; }
}
