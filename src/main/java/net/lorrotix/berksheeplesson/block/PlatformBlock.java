/*
 * Gives each platform one of five shapes from what surrounds it: a pillar resting on top, the
 * layout of platform neighbours on the four horizontal sides, and, for a fully enclosed piece, the
 * shapes those neighbours already hold. shapeAt makes the choice at placement and whenever a
 * neighbour other than the one below changes. FACING orients the raised half or quarter of side
 * and corner pieces, whose four outlines are built once by turning one base box in quarter steps.
 * Using the block with an item goes to HornMonument.use.
 */
package net.lorrotix.berksheeplesson.block;

import java.util.EnumSet;
import java.util.Set;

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
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A platform piece that picks its shape from the platforms around it and
 * from a pillar standing on top of it.
 */
public class PlatformBlock extends Block
{
  public enum Shape implements StringRepresentable
  {
    NORMAL("normal"),
    CORNER("corner"),
    CENTRE("centre"),
    SIDE  ("side"),
    BASE  ("base");

    /**
     * Marks the two shapes that count as interior when a fully surrounded neighbour decides
     * between CENTRE and NORMAL.
     */
    public boolean inner()
    { return this == NORMAL || this == CENTRE; }

    private final String name;

    Shape(String name)
    {  this.name = name; }

    @Override public String getSerializedName()
    { return name; }
  }


  public static final EnumProperty<Shape> SHAPE = EnumProperty.create("shape", Shape.class);

  public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

  /**
   * LIP is a full-width plate four sixteenths high, the floor of the base, side and corner shapes;
   * SLAB is the same at half height.
   */
  private static final VoxelShape LIP  = Block.box(0,  0, 0,  16, 4, 16);
  private static final VoxelShape SLAB = Block.box(0,  0, 0,  16, 8, 16);

  /*
   * The raised part of a side piece, as x0, z0, x1, z1 before turning;
   * the other facings are quarter turns of it.
   */
  private static final double[] SIDE_RISE = { 0, 0, 16,  8 };
  /* The raised part of a corner piece, in the same form. */
  private static final double[] CORNER_RISE = { 8, 8, 16, 16 };

  /**
   * With two extra turns a NORTH side (index 0) turns twice, moving its rise from the north half
   * to the south half, z 8 to 16; with one, a NORTH corner turns once, moving its rise from the
   * south-east quarter to the south-west.
   */
  private static final int SIDE_TURN = 2;
  private static final int CORNER_TURN = 1;

  private static final VoxelShape[] SIDES   = turnings(SIDE_RISE,   SIDE_TURN);
  private static final VoxelShape[] CORNERS = turnings(CORNER_RISE, CORNER_TURN);


  /**
   * Fills the array in the order index uses; each entry is LIP plus the rise, turned (facing +
   * offset) mod 4 times and spanning heights 4 to 8.
   */
  private static VoxelShape[] turnings(double[] rise, int offset)
  {
    VoxelShape[] out = new VoxelShape[4];

    for (int facing = 0; facing < 4; facing++)
    {
      double x0 = rise[0], z0 = rise[1], x1 = rise[2], z1 = rise[3];

      for (int q = 0; q < (facing + offset) % 4; q++)
      {
        // a quarter turn carries (x, z) to (16 - z, x)
        double n0 = 16 - z1, m0 = x0;
        // All four new bounds are taken from the old ones before any is overwritten, which keeps
        // low below high; the east half (8, 0, 16, 16) becomes the south half (0, 8, 16, 16).
        double n1 = 16 - z0, m1 = x1;

        x0 = n0; z0 = m0; x1 = n1; z1 = m1;
      }

      out[facing] = Shapes.or(LIP, Block.box(x0, 4, z0, x1, 8, z1));
    }

    return out;
  }


  /** The index into the turned shapes for a horizontal facing. */
  private static int index(Direction facing)
  {
    return switch (facing)
    {
      case NORTH -> 0;
      case EAST  -> 1;
      case SOUTH -> 2;
      case WEST  -> 3;
      default    -> 0;
    };
  }


  @Override
  public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context)
  {
    return switch (state.getValue(SHAPE))
    {
      case NORMAL -> SLAB;
      case CORNER -> CORNERS[index(state.getValue(FACING))];
      case CENTRE -> Shapes.block();
      case SIDE   -> SIDES[index(state.getValue(FACING))];
      case BASE   -> LIP;
    };
  }


  public PlatformBlock(BlockBehaviour.Properties properties)
  {
    super(properties);

    registerDefaultState(stateDefinition.any().setValue(SHAPE, Shape.BASE)
                                               .setValue(FACING, Direction.NORTH));
  }


  @Override
  protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder)
  { builder.add(SHAPE, FACING); }


  @Override
  public @Nullable BlockState getStateForPlacement(BlockPlaceContext context)
  { return shapeAt(defaultBlockState(), context.getLevel(), context.getClickedPos()); }


  /** Changes below never alter the shape. */
  @Override
  public BlockState updateShape(BlockState state, Direction direction, BlockState neighbour,
                                LevelAccessor level, BlockPos pos, BlockPos neighbourPos)
  {
    if (direction == Direction.DOWN) return state;

    return shapeAt(state, level, pos);
  }


  /**
   * Because updateShape skips the block below, placing or removing a pillar on top re-runs this
   * and switches the piece to or from CENTRE; the facing is reset to north, which getShape ignores
   * for CENTRE.
   */
  private BlockState shapeAt(BlockState state, LevelReader level, BlockPos pos)
  {
    // a pillar standing on the platform makes it a full block
    if (level.getBlockState(pos.above()).getBlock() instanceof PillarBlock)
      return state.setValue(SHAPE, Shape.CENTRE)
                  .setValue(FACING, Direction.NORTH);

    // The size of joined picks the case: none gives BASE, four NORMAL or CENTRE, two at right
    // angles a CORNER (neighbours south and west leave north and its clockwise east open, so it
    // faces NORTH with its rise in the south-west quarter, toward them), and one or three a SIDE.
    Set<Direction> joined = EnumSet.noneOf(Direction.class);

    for (Direction side : Direction.Plane.HORIZONTAL)
      if (isPlatform(level, pos.relative(side))) joined.add(side);

    if (joined.isEmpty())
      return state.setValue(SHAPE, Shape.BASE)
                  .setValue(FACING, Direction.NORTH);

    if (joined.size() == 4)
    {
      boolean deep = true;

      // only a platform surrounded by inner pieces becomes a centre
      for (Direction side : Direction.Plane.HORIZONTAL)
      {
        BlockState next = level.getBlockState(pos.relative(side));

        // One neighbour that is an edge or corner piece ends the search and gives NORMAL.
        if ( !(next.getBlock() instanceof PlatformBlock) || !next.getValue(SHAPE).inner()) { deep = false; break; }
      }

      return state.setValue(SHAPE, deep ? Shape.CENTRE : Shape.NORMAL)
                  .setValue(FACING, Direction.NORTH);
    }

    // two neighbours meeting at a corner make a corner piece
    if (joined.size() == 2)
      for (Direction side : Direction.Plane.HORIZONTAL)
        if ( !joined.contains(side) && !joined.contains(side.getClockWise()))
          return state.setValue(SHAPE, Shape.CORNER).setValue(FACING, side);

    // A lone neighbour gives a side facing away from it: a platform only to the south makes it
    // face NORTH, with its rise on the south half beside that neighbour.
    if (joined.size() == 1)
    {
      Direction toward = joined.iterator().next();

      return state.setValue(SHAPE, Shape.SIDE).setValue(FACING, toward.getOpposite());
    }

    // Reached with three neighbours, or with two facing each other, which match no corner: north,
    // east and south joined give WEST; north and south joined give EAST, the first open side.
    return state.setValue(SHAPE, Shape.SIDE).setValue(FACING, outward(joined));
  }


  /** The first side without a neighbour, in the order the horizontals are kept in */
  private static Direction outward(Set<Direction> joined)
  {
    // Horizontals are kept in the order north, east, south, west.
    for (Direction side : Direction.Plane.HORIZONTAL)
      if ( !joined.contains(side)) return side;

    // Reached only with all four sides joined, a case shapeAt settles before calling this.
    return Direction.NORTH;
  }


  @Override
  protected ItemInteractionResult useItemOn(ItemStack heldStack, BlockState state, Level level,
                                            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit)
  { return Interactions.item(useOld(state, level, pos, player, hand, hit)); }


  private InteractionResult useOld(BlockState state, Level level,
                                   BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit)
  { return HornMonument.use(level, pos, player, hand); }


  private static boolean isPlatform(BlockGetter level, BlockPos pos)
  { return level.getBlockState(pos).getBlock() instanceof PlatformBlock; }


  /**
   * Only the facing turns; the shape stays, and getShape picks the turned outline.
   */
  @Override
  public BlockState rotate(BlockState state, Rotation rotation)
  { return state.setValue(FACING, rotation.rotate(state.getValue(FACING))); }


  /**
   * The mirror is applied as the rotation it implies for the current facing, so the piece is
   * turned rather than flipped.
   */
  @Override
  public BlockState mirror(BlockState state, Mirror mirror)
  { return state.rotate(mirror.getRotation(state.getValue(FACING))); }
}
