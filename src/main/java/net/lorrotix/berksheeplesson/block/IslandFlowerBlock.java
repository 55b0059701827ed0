/*
 * A flower that can be placed on any block tagged as sand or on gravel, as well as on every ground
 * the vanilla flower accepts.
 */
package net.lorrotix.berksheeplesson.block;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

//砂や砂利の上にも置ける島の花
public class IslandFlowerBlock extends FlowerBlock {
    public IslandFlowerBlock(Supplier<Holder<MobEffect>> stew, int seconds, BlockBehaviour.Properties properties) {
        // The supplier is read here, once, so the effect holder must already be available when
        // this block is constructed.
        super(stew.get(), seconds, properties);
    }

    @Override
    protected boolean mayPlaceOn(BlockState ground, BlockGetter level, BlockPos pos) {
        // The vanilla check comes first, and the two extra grounds only widen it, so no ground the
        // parent allows is ever refused.
        return super.mayPlaceOn(ground, level, pos)
                || ground.is(BlockTags.SAND) || ground.is(Blocks.GRAVEL);
    }
}
