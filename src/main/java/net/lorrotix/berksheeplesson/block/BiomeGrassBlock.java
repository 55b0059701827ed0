package net.lorrotix.berksheeplesson.block;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * An island's grass block, grown over its own soil. Like vanilla grass it dies back to the soil
 * when covered, and in light it creeps onto bare soil nearby.
 */
public class BiomeGrassBlock extends Block {

    /** Light above the grass it needs to spread, as vanilla grass needs. */
    private static final int SPREAD_LIGHT = 9;

    /**
     * Resolved only on random ticks, so the soil need not exist when this block is built.
     */
    private final Supplier<Block> soil;

    public BiomeGrassBlock(Properties properties, Supplier<Block> soil) {
        super(properties);
        this.soil = soil;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (covered(level, pos)) {
            level.setBlockAndUpdate(pos, soil.get().defaultBlockState());
            return;
        }
        if (level.getMaxLocalRawBrightness(pos.above()) < SPREAD_LIGHT) return;
        // Four tries a tick, within one block sideways and from three below to one above.
        for (int i = 0; i < 4; i++) {
            BlockPos target = pos.offset(random.nextInt(3) - 1, random.nextInt(5) - 3, random.nextInt(3) - 1);
            if (level.getBlockState(target).is(soil.get()) && !covered(level, target)) {
                level.setBlockAndUpdate(target, defaultBlockState());
            }
        }
    }

    /** Whether a full opaque block or a liquid sits on top. */
    private static boolean covered(ServerLevel level, BlockPos pos) {
        BlockPos above = pos.above();
        BlockState top = level.getBlockState(above);
        return top.isSolidRender(level, above) || !top.getFluidState().isEmpty();
    }
}
