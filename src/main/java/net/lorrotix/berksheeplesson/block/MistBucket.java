package net.lorrotix.berksheeplesson.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Forbids emptying a filled bucket onto or into the mist.
 *
 * The spot checked is the one the liquid would fill: the clicked block
 * itself for a liquid container, otherwise the block next to the clicked
 * face.  The clicked block and the block under the target are checked too.
 */
@EventBusSubscriber(modid = "berksheepmod")
public final class MistBucket
{
  private MistBucket() {}


  @SubscribeEvent
  public static void onBucket(PlayerInteractEvent.RightClickItem event)
  {
    // Only a bucket that holds a fluid can spill it; an empty bucket scoops instead and is let
    // through.
    if ( !(event.getItemStack().getItem() instanceof BucketItem bucket)
      || bucket.content == Fluids.EMPTY) return;

    // The item event carries no hit, so the player's reach is cast again, looking through fluids;
    // a miss or an entity hit leaves the use alone.
    if (!(event.getEntity().pick(event.getEntity().blockInteractionRange(), 1.0F, false)
          instanceof BlockHitResult hit)
      || hit.getType() != HitResult.Type.BLOCK) return;

    Level level = event.getLevel();
    BlockPos clicked = hit.getBlockPos();
    BlockState state = level.getBlockState(clicked);

    BlockPos into = state.getBlock() instanceof LiquidBlockContainer ? clicked
                  : clicked.relative(hit.getDirection());

    // Cancelling if any of the three spots is mist means mist reached only by the block under the
    // target still blocks the pour.
    if (isMist(level, clicked) || isMist(level, into) || isMist(level, into.below()))
      event.setCanceled(true);
  }


  private static boolean isMist(Level level, BlockPos pos)
  { return level.getBlockState(pos).getBlock() instanceof TrackBlock track && track.isMist(); }
}
