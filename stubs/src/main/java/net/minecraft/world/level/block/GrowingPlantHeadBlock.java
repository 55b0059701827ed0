// Stand-in for Minecraft's GrowingPlantHeadBlock (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ColorRGBA;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Grows the plant one block on random ticks and several blocks on bone meal, as Minecraft does.
 * This stub leaves out the survival check, the fluid ticks and the random age on placement.
 */
public abstract class GrowingPlantHeadBlock extends GrowingPlantBlock implements BonemealableBlock {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_25;
    private final double growPerTickProbability;
    protected abstract int getBlocksToGrowWhenBonemealed(RandomSource random);
    protected abstract boolean canGrowInto(BlockState state);
    @Override protected GrowingPlantHeadBlock getHeadBlock() { return this; }
    @Override protected boolean isRandomlyTicking(BlockState state) { return state.getValue(AGE) < 25; }
    @Override protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        BlockPos next = pos.relative(growthDirection);
        if (state.getValue(AGE) < 25 && random.nextDouble() < growPerTickProbability && canGrowInto(level.getBlockState(next)))
            level.setBlockAndUpdate(next, state.cycle(AGE));
    }
    @Override public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) { return canGrowInto(level.getBlockState(pos.relative(growthDirection))); }
    @Override public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) { return true; }
    @Override public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        BlockPos at = pos.relative(growthDirection);
        int age = Math.min(state.getValue(AGE) + 1, 25);
        for (int i = getBlocksToGrowWhenBonemealed(random); i > 0 && canGrowInto(level.getBlockState(at)); i--) {
            level.setBlockAndUpdate(at, state.setValue(AGE, age));
            at = at.relative(growthDirection);
            age = Math.min(age + 1, 25);
        }
    }
    /** Once the plant grows on past it, the old head becomes part of the body. */
    @Override protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Returns the body's default state as is. Minecraft first passes it through
        // updateBodyAfterConvertedFromHead, which subclasses can override to carry state over.
        if (dir == growthDirection && getBodyBlock() != this && (neighbor.is(this) || neighbor.is(getBodyBlock()))) return getBodyBlock().defaultBlockState();
        return super.updateShape(state, dir, neighbor, level, pos, neighborPos);
    }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(AGE); }

    protected GrowingPlantHeadBlock(BlockBehaviour.Properties properties, Direction growthDirection, VoxelShape shape, boolean scheduleFluidTicks, double growPerTickProbability) {
        super(properties, growthDirection, shape, scheduleFluidTicks);
        this.growPerTickProbability = growPerTickProbability;
        registerDefaultState(defaultBlockState().setValue(AGE, 0));
    }
}
