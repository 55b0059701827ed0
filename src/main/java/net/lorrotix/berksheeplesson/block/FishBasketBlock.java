package net.lorrotix.berksheeplesson.block;

import java.util.List;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.entity.FishBasketBlockEntity;
import net.lorrotix.berksheeplesson.block.entity.ModBlockEntities;
import net.lorrotix.berksheeplesson.carry.CarryHandler;
import net.lorrotix.berksheeplesson.entity.CarriedBasket;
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
  public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
  public static final BooleanProperty OPEN = BlockStateProperties.f_61446_;

  public static final TagKey<Item> BASKET_FISH = TagKey.m_203882_(Registries.f_256913_,
      new ResourceLocation("berksheepmod", "basket_fish"));

  public final int tall;
  public final int width;
  private final VoxelShape shape;

  public FishBasketBlock(BlockBehaviour.Properties properties, int tall, int width) {
    super(properties);
    this.tall = tall;
    this.width = width;
    double side = (16 - width) / 2.0;
    this.shape = Block.m_49796_(side, 0, side, 16 - side, tall, 16 - side);
    this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.SOUTH).m_61124_(OPEN, false));
  }

  @Override
  protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    builder.m_61104_(FACING, OPEN);
  }

  @Override
  public BlockState m_5573_(BlockPlaceContext context) {
    return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
  }

  @Override
  public BlockState m_6843_(BlockState state, Rotation rotation) {
    return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
  }

  @Override
  public BlockState m_6943_(BlockState state, Mirror mirror) {
    return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
  }

  @Override
  public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
    return this.shape;
  }

  @Override
  public RenderShape m_7514_(BlockState state) {
    return RenderShape.MODEL;
  }

  @Override
  public @Nullable BlockEntity m_142194_(BlockPos pos, BlockState state) {
    return new FishBasketBlockEntity(pos, state);
  }

  @Override
  public @Nullable <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
    return level.f_46443_
        ? null
        : m_152132_(
            type,
            ModBlockEntities.FISH_BASKET.get(),
            (tickLevel, tickPos, tickState, basket) -> basket.catchThrown(tickLevel, tickPos, tickState));
  }

  /** Opens the lid of the basket at {@code pos}. */
  public static void openFor(Level level, BlockPos pos, BlockState state) {
    setOpen(level, pos, state, true);
  }

  private static void setOpen(Level level, BlockPos pos, BlockState state, boolean open) {
    if (state.m_61143_(OPEN) == open)
      return;
    level.m_7731_(pos, state.m_61124_(OPEN, open), 3);
    level.m_5594_(
        null, pos, open ? SoundEvents.f_11725_ : SoundEvents.f_11724_, SoundSource.BLOCKS, 0.6F, 1.3F);
  }

  @Override
  public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
    if (!(level.m_7702_(pos) instanceof FishBasketBlockEntity basket))
      return InteractionResult.PASS;
    ItemStack held = player.m_21120_(hand);
    if (held.m_204117_(BASKET_FISH)) {
      // Sneaking puts the whole stack in; otherwise a single fish.
      if (level.f_46443_)
        return InteractionResult.SUCCESS;
      setOpen(level, pos, state, true);
      int put = basket.add(held, player.m_6144_() ? held.m_41613_() : 1);
      if (put > 0) {
        if (!player.m_150110_().f_35937_)
          held.m_41774_(put);
        level.m_5594_(null, pos, SoundEvents.f_11760_, SoundSource.BLOCKS, 0.6F, 1.0F);
      }
      return InteractionResult.CONSUME;
    }
    if (!held.m_41619_() || hand != InteractionHand.MAIN_HAND)
      return InteractionResult.PASS;
    if (player.m_6144_()) {
      if (level.f_46443_)
        return InteractionResult.SUCCESS;
      pickUp(state, level, pos, player, basket);
      return InteractionResult.CONSUME;
    }
    if (!state.m_61143_(OPEN)) { // a closed basket only opens
      if (!level.f_46443_)
        setOpen(level, pos, state, true);
      return InteractionResult.m_19078_(level.f_46443_);
    }
    // empty hand on an open basket takes a fish out; once it is empty the lid closes
    if (level.f_46443_)
      return InteractionResult.SUCCESS;
    ItemStack fish = basket.takeOne();
    if (fish.m_41619_())
      setOpen(level, pos, state, false);
    else {
      if (!player.m_36356_(fish))
        player.m_36176_(fish, false);
      level.m_5594_(null, pos, SoundEvents.f_12019_, SoundSource.BLOCKS, 0.4F, 1.2F);
    }
    return InteractionResult.CONSUME;
  }

  /** Lifts the basket with its fish for the player to carry; puts it back if that fails. */
  private static void pickUp(BlockState state, Level level, BlockPos pos, Player player, FishBasketBlockEntity basket) {
    if (CarryHandler.isCarrying(player))
      return;
    List<ItemStack> fish = basket.drain(); // the fish travel with the basket
    CarriedBasket carried = CarriedBasket.of(level, state, fish, Vec3.m_82539_(pos), player.m_146908_());
    level.m_7471_(pos, false);
    level.m_7967_(carried);
    if (!CarryHandler.giveCarried(player, carried)) {
      carried.m_146870_();
      level.m_7731_(pos, state, 3);
      if (level.m_7702_(pos) instanceof FishBasketBlockEntity back)
        for (ItemStack stack : fish)
          back.add(stack, stack.m_41613_());
    } else
      level.m_5594_(null, pos, SoundEvents.f_12634_, SoundSource.BLOCKS, 0.8F, 1.1F);
  }

  @Override
  public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moved) {
    if (!state.m_60713_(next.m_60734_()) && level.m_7702_(pos) instanceof FishBasketBlockEntity basket)
      for (ItemStack fish : basket.drain())
        Containers.m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), fish);
    super.m_6810_(state, level, pos, next, moved);
  }

  @Override
  public boolean m_7278_(BlockState state) {
    return true;
  }

  @Override
  public int m_6782_(BlockState state, Level level, BlockPos pos) {
    return level.m_7702_(pos) instanceof FishBasketBlockEntity basket && basket.total() != 0
        ? 1 + basket.total() * 14 / 128
        : 0;
  }
}
