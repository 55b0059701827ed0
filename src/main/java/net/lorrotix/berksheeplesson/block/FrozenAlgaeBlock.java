/*
 * Defines a block type that adds no behaviour of its own beyond its half-transparent parent and
 * the given properties.
 */
package net.lorrotix.berksheeplesson.block;

import net.minecraft.world.level.block.HalfTransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A half-transparent block of frozen algae.
 */
public class FrozenAlgaeBlock extends HalfTransparentBlock {
  public FrozenAlgaeBlock(BlockBehaviour.Properties properties) {
    super(properties);
  }
}
