package net.lorrotix.berksheeplesson.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * The two hits a dragon target counts: a player's left click on it, and a sheep
 * flying into it.
 */
@EventBusSubscriber(modid = "berksheepmod")
public final class TargetHits {
  /** Hit strength of a fully charged click. */
  private static final double FULL_BLOW = 3.0;
  /** How far the sheep's box is grown when looking for a target. */
  private static final double TOUCH = 0.10;
  /**
   * Persistent flag set on a sheep's first target hit and cleared by flightOver.
   */
  private static final String STRUCK = "BerksheepStruckTarget";

  @SubscribeEvent
  public static void onLeftClick(PlayerInteractEvent.LeftClickBlock event) {
    if (!(event.getLevel() instanceof ServerLevel level)) {
      return;
    }
    // START only, so one click strikes once.
    if (event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START) {
      return;
    }
    if (!(level.getBlockState(event.getPos()).getBlock() instanceof DragonTargetBlock)) {
      return;
    }
    // Scaled by how charged the player's attack is.
    float strength = event.getEntity().getAttackStrengthScale(0.5F);
    DragonTargetBlock.struck(level, event.getPos(), event.getEntity(), FULL_BLOW * strength, 8);
  }

  /** The sheep's flight has ended: clear the struck latch. */
  public static void flightOver(Entity sheep) {
    sheep.getPersistentData().remove(STRUCK);
  }

  /** Strikes the first target the sheep touches, once per sheep per flight. */
  public static void sheepLanded(ServerLevel level, Entity sheep, double speed) {
    // Once latched, further contact during the same flight does nothing until flightOver clears
    // the flag.
    if (sheep.getPersistentData().getBoolean(STRUCK)) {
      return;
    }
    // Growing the box lets a sheep resting flush against a target face still find it.
    AABB reach = sheep.getBoundingBox().inflate(TOUCH);
    for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(reach.minX, reach.minY, reach.minZ),
        BlockPos.containing(reach.maxX, reach.maxY, reach.maxZ))) {
      if (level.getBlockState(pos).getBlock() instanceof DragonTargetBlock) {
        // The latch is set before struck is called, so only one target per flight is hit.
        sheep.getPersistentData().putBoolean(STRUCK, true);
        // betweenClosed reuses one mutable position, so it is copied before being handed on.
        DragonTargetBlock.struck(level, pos.immutable(), sheep, speed, 8);
        return;
      }
    }
  }

  private TargetHits() {}
}
