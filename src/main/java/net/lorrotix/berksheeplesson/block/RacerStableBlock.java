/*
 * A block with a RacerStableBlockEntity that, when used with anything but a race tool, plays a
 * panel sound and opens the dragon stand menu on the server, sending the stable's data along for
 * the client. Replacing it with a different block clears every race zone tied to its position.
 */
package net.lorrotix.berksheeplesson.block;

import com.mojang.serialization.MapCodec;

import net.lorrotix.berksheeplesson.block.entity.RacerStableBlockEntity;
import net.lorrotix.berksheeplesson.race.RaceSounds;
import net.lorrotix.berksheeplesson.race.RaceTools;
import net.lorrotix.berksheeplesson.race.RaceZones;
import net.lorrotix.berksheeplesson.race.menu.DragonStandMenu;
import net.lorrotix.berksheeplesson.util.Interactions;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The racer stable: using it opens the dragon stand menu.
 */
public class RacerStableBlock extends BaseEntityBlock
{
  /**
   * The codec's factory ignores the properties it is given and returns this same block instance.
   */
  private final MapCodec<? extends BaseEntityBlock> blockCodec =  simpleCodec(properties -> this);

  @Override
  protected MapCodec<? extends BaseEntityBlock> codec()
  { return blockCodec; }

  public RacerStableBlock(Properties properties)
  { super(properties); }


  @Override
  public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state)
  { return new RacerStableBlockEntity(pos, state); }


  @Override
  public RenderShape getRenderShape(BlockState state)
  { return RenderShape.MODEL; }


  /** Removing the stable forgets every race zone tied to it. */
  @Override
  public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved)
  {
    // Only a change to a different block, air included, counts as removal; a state change that
    // keeps the stable leaves its zones alone.
    boolean gone = ! state.is(newState.getBlock());

    super.onRemove(state, level, pos, newState, moved);

    if (gone) RaceZones.forgetAll(level, pos);
  }


  @Override
  protected ItemInteractionResult useItemOn(ItemStack heldStack, BlockState state, Level level,
                                            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit)
  { return Interactions.item(useOld(state, level, pos, player, hand, hit)); }


  private InteractionResult useOld(BlockState state, Level level,
                                   BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit)
  {
    // race tools are left to their own use instead of opening the menu
    if (RaceTools.passesThrough(player.getItemInHand(hand))) return InteractionResult.PASS;

    // Without the stable's block entity, the use passes on to other handlers.
    if ( ! (level.getBlockEntity(pos) instanceof RacerStableBlockEntity stable)) return InteractionResult.PASS;
    // The client reports success and does nothing more, leaving the work to the server.
    if (level.isClientSide) return InteractionResult.SUCCESS;

    // This branch runs only off the client, so the player is a ServerPlayer; the buffer writer
    // sends the stable's data with the open request for the client's menu.
    RaceSounds.panel(level, pos);

    ((ServerPlayer) player).openMenu(stable, buf -> DragonStandMenu.writeOpenData(buf, stable));

    return InteractionResult.CONSUME;
  }
}
