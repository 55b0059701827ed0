/*
 * Stores fish in a FishBasketBlockEntity, while the block state holds only facing, lid,
 * lying-on-side and waterlogged flags. On the server, the ticker runs the entity's two catch
 * methods on every tick. Player use goes through useItemOn into useOld. A fish item goes in, an
 * empty main hand opens the basket or takes a fish out, and an empty sneaking main hand lifts it
 * into a CarriedBasket entity through CarryHandler. When the block is replaced by a different
 * block, the entity is drained and its stacks dropped, and the comparator output scales the stored
 * total against CAPACITY.
 */
package net.lorrotix.berksheeplesson.block;

import com.mojang.serialization.MapCodec;

import java.util.List;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.entity.FishBasketBlockEntity;
import net.lorrotix.berksheeplesson.block.entity.ModBlockEntities;
import net.lorrotix.berksheeplesson.carry.CarryHandler;
import net.lorrotix.berksheeplesson.entity.CarriedBasket;
import net.lorrotix.berksheeplesson.util.Interactions;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A basket that holds fish and spills them out when broken.
 *
 * <p>Fish go in by using a fish item on it and come out one at a time by
 * using an empty hand on the open basket. Sneak-using it with an empty hand
 * lifts it, fish included, to be carried.
 */
public class FishBasketBlock extends BaseEntityBlock {
  /**
   * The factory ignores the properties it is given and returns this same instance, so decoding
   * yields this block.
   */
  private final MapCodec<? extends BaseEntityBlock> blockCodec = simpleCodec(properties -> this);

  @Override
  protected MapCodec<? extends BaseEntityBlock> codec() {
    return blockCodec;
  }

  public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
  public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

  /**
   * Items in this tag are the only ones useOld treats as fish to put in; the namespace is fixed
   * here rather than taken from the mod.
   */
  public static final TagKey<Item> BASKET_FISH = TagKey.create(Registries.ITEM,
      ResourceLocation.fromNamespaceAndPath("berksheepmod", "basket_fish"));

  /**
   * Both sizes are in sixteenths of a block, the units Block.box uses.
   */
  public final int tall;
  public final int width;
  private final VoxelShape shape;

  public FishBasketBlock(BlockBehaviour.Properties properties, int tall, int width) {
    super(properties);
    this.tall = tall;
    this.width = width;
    // For width 10, side is 3, so the upright box spans 3 to 13 on x and z and 0 to tall on y,
    // centred in the block.
    double side = (16 - width) / 2.0;
    this.shape = Block.box(side, 0, side, 16 - side, tall, 16 - side);
    // SIDEWAYS and WATERLOGGED are declared lower down, but as static fields they are set when the
    // class loads, before any instance is built.
    this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.SOUTH).setValue(OPEN, false)
        .setValue(SIDEWAYS, false).setValue(WATERLOGGED, false));
  }

  @Override
  protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    // Every property given to setValue elsewhere must be registered here, or setValue on these
    // states throws.
    builder.add(FACING, OPEN, SIDEWAYS, WATERLOGGED);
  }

  /**
   * The opposite of the placer's horizontal direction makes an upright basket face back toward the
   * player.
   */
  @Override
  public BlockState getStateForPlacement(BlockPlaceContext context) {
    // Set against the clicked face, and waterlogged when placed in water, so it can catch.
    return inWater(against(this.defaultBlockState(), context.getClickedFace(), context.getHorizontalDirection().getOpposite()),
        context.getLevel(), context.getClickedPos());
  }

  @Override
  public BlockState rotate(BlockState state, Rotation rotation) {
    return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
  }

  @Override
  public BlockState mirror(BlockState state, Mirror mirror) {
    // Mirroring reuses rotate, turning FACING by whatever rotation the mirror maps the current
    // facing to.
    return state.rotate(mirror.getRotation(state.getValue(FACING)));
  }

  @Override
  public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
    if (!state.getValue(SIDEWAYS))
      return this.shape;
    // On its side the basket's height runs from the wall out toward FACING.
    Direction facing = state.getValue(FACING);
    // With tall 8 and width 10, side is 3. Facing east (positive) gives low 0 and an x range of 0
    // to 8, while facing west gives low 8 and an x range of 8 to 16, so the base always sits
    // against the side opposite FACING.
    double side = (16 - width) / 2.0, low = facing.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 0 : 16 - tall;
    return facing.getAxis() == Direction.Axis.X ? Block.box(low, side, side, low + tall, 16 - side, 16 - side)
        : Block.box(side, side, low, 16 - side, 16 - side, low + tall);
  }

  @Override
  public RenderShape getRenderShape(BlockState state) {
    return RenderShape.MODEL;
  }

  @Override
  public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
    return new FishBasketBlockEntity(pos, state);
  }

  @Override
  public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
    // The client gets no ticker, so catching only changes server state; createTickerHelper yields
    // null when type is not FISH_BASKET.
    return level.isClientSide
        ? null
        : createTickerHelper(
            type,
            ModBlockEntities.FISH_BASKET.get(),
            (tickLevel, tickPos, tickState, basket) -> {
              // Each tick, thrown items are checked before swimming ones.
              basket.catchThrown(tickLevel, tickPos, tickState);
              basket.catchSwimming(tickLevel, tickPos, tickState);
            });
  }

  /** Opens the lid of the basket at {@code pos}. */
  public static void openFor(Level level, BlockPos pos, BlockState state) {
    setOpen(level, pos, state, true);
  }

  private static void setOpen(Level level, BlockPos pos, BlockState state, boolean open) {
    // Returning early when the lid is already in place avoids a redundant block update and a
    // repeated sound.
    if (state.getValue(OPEN) == open)
      return;
    level.setBlock(pos, state.setValue(OPEN, open), Block.UPDATE_ALL);
    level.playSound(
        null, pos, open ? SoundEvents.BARREL_OPEN : SoundEvents.BARREL_CLOSE, SoundSource.BLOCKS, 0.6F, 1.3F);
  }

  @Override
  protected ItemInteractionResult useItemOn(ItemStack heldStack, BlockState state, Level level, BlockPos pos,
      Player player, InteractionHand hand, BlockHitResult hit) {
    // All use handling lives in useOld, whose InteractionResult Interactions.item turns into the
    // item-interaction result this override needs.
    return Interactions.item(useOld(state, level, pos, player, hand, hit));
  }

  private InteractionResult useOld(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
    // Without its block entity the basket can hold nothing, so the use falls through.
    if (!(level.getBlockEntity(pos) instanceof FishBasketBlockEntity basket))
      return InteractionResult.PASS;
    ItemStack held = player.getItemInHand(hand);
    if (held.is(BASKET_FISH)) {
      // Sneaking puts the whole stack in; otherwise a single fish.
      if (level.isClientSide)
        return InteractionResult.SUCCESS;
      setOpen(level, pos, state, true);
      // The held stack shrinks by exactly the count add reports. For example, sneaking with 20
      // fish when add reports 5 leaves 15 in hand, and creative players keep all 20.
      int put = basket.add(held, player.isShiftKeyDown() ? held.getCount() : 1);
      if (put > 0) {
        if (!player.getAbilities().instabuild)
          held.shrink(put);
        level.playSound(null, pos, SoundEvents.COD_FLOP, SoundSource.BLOCKS, 0.6F, 1.0F);
      }
      // The use is consumed even when nothing fitted, since the lid was still opened.
      return InteractionResult.CONSUME;
    }
    // Any other held item, or the off hand, passes, so an empty off hand cannot open, lift or
    // empty the basket.
    if (!held.isEmpty() || hand != InteractionHand.MAIN_HAND)
      return InteractionResult.PASS;
    if (player.isShiftKeyDown()) {
      if (level.isClientSide)
        return InteractionResult.SUCCESS;
      pickUp(state, level, pos, player, basket);
      return InteractionResult.CONSUME;
    }
    if (!state.getValue(OPEN)) { // a closed basket only opens
      if (!level.isClientSide)
        setOpen(level, pos, state, true);
      // This gives SUCCESS on the client and CONSUME on the server.
      return InteractionResult.sidedSuccess(level.isClientSide);
    }
    // empty hand on an open basket takes a fish out; once it is empty the lid closes
    if (level.isClientSide)
      return InteractionResult.SUCCESS;
    ItemStack fish = basket.takeOne();
    if (fish.isEmpty())
      setOpen(level, pos, state, false);
    else {
      // If the inventory cannot take the fish, the player drops it instead, so the taken fish is
      // never lost.
      if (!player.addItem(fish))
        player.drop(fish, false);
      level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.4F, 1.2F);
    }
    return InteractionResult.CONSUME;
  }

  /** Lifts the basket with its fish for the player to carry; puts it back if that fails. */
  private static void pickUp(BlockState state, Level level, BlockPos pos, Player player, FishBasketBlockEntity basket) {
    // A player already carrying something cannot lift the basket, and nothing is changed.
    if (CarryHandler.isCarrying(player))
      return;
    // Draining must come before removeBlock, because onRemove drains again and drops whatever it
    // finds; fish left inside would spill on the ground as well.
    List<ItemStack> fish = basket.drain(); // the fish travel with the basket
    CarriedBasket carried = CarriedBasket.of(level, state, fish, Vec3.atCenterOf(pos), player.getYRot());
    level.removeBlock(pos, false);
    level.addFreshEntity(carried);
    // On failure, the entity is discarded and the block restored, and the restored block entity is
    // refilled stack by stack from the drained list.
    if (!CarryHandler.giveCarried(player, carried)) {
      carried.discard();
      level.setBlock(pos, state, Block.UPDATE_ALL);
      if (level.getBlockEntity(pos) instanceof FishBasketBlockEntity back)
        for (ItemStack stack : fish)
          back.add(stack, stack.getCount());
    } else
      level.playSound(null, pos, SoundEvents.WOOD_BREAK, SoundSource.BLOCKS, 0.8F, 1.1F);
  }

  @Override
  public void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moved) {
    // Toggling OPEN or FACING keeps the same block, so only a real replacement by another block
    // spills the fish.
    if (!state.is(next.getBlock()) && level.getBlockEntity(pos) instanceof FishBasketBlockEntity basket)
      for (ItemStack fish : basket.drain())
        Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), fish);
    super.onRemove(state, level, pos, next, moved);
  }

  @Override
  public boolean hasAnalogOutputSignal(BlockState state) {
    return true;
  }

  @Override
  public int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
    // Any non-zero total gives at least 1, and a total equal to CAPACITY gives 15. With integer
    // division, half of CAPACITY gives 1 + 7 = 8.
    return level.getBlockEntity(pos) instanceof FishBasketBlockEntity basket && basket.total() != 0
        ? 1 + basket.total() * 14 / FishBasketBlockEntity.CAPACITY
        : 0;
  }

  /** Lying on its side, with its mouth toward FACING. */
  public static final BooleanProperty SIDEWAYS = BooleanProperty.create("sideways");
  public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

  /**
   * The state for a basket set against the clicked {@code face}: on a floor or under a ceiling it
   * stands upright facing {@code facing}; against a wall it lies on its side, mouth out from the wall.
   */
  public static BlockState against(BlockState state, Direction face, Direction facing) {
    // Clicking the north face of a wall block gives a sideways basket facing north. Clicking the
    // top of a floor gives an upright basket facing the given facing.
    return face.getAxis().isHorizontal()
        ? state.setValue(SIDEWAYS, true).setValue(FACING, face)
        : state.setValue(SIDEWAYS, false).setValue(FACING, facing);
  }

  /** The state waterlogged when {@code pos} holds water, dry otherwise. */
  public static BlockState inWater(BlockState state, Level level, BlockPos pos) {
    // Only the WATER fluid type counts, so a position holding flowing water, whose type differs,
    // yields a dry basket.
    return state.setValue(WATERLOGGED, level.getFluidState(pos).getType() == Fluids.WATER);
  }

  /** A waterlogged basket holds still water. */
  @Override
  protected FluidState getFluidState(BlockState state) {
    return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
  }
}
