// Stand-in for Minecraft's WallHangingSignBlock (1.21.1 API): only what berksheepmod calls.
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

public class WallHangingSignBlock extends SignBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    /**
     * Decoding hands back this same block and ignores the decoded properties; the game's codec
     * builds a new block from a wood type and properties.
     */
    @Override protected MapCodec<? extends WallHangingSignBlock> codec() { return simpleCodec(p -> this); }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING, WATERLOGGED); }

    public WallHangingSignBlock(WoodType type, BlockBehaviour.Properties properties) {
        super(type, properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(WATERLOGGED, false));
    }

    /** Put on a wall's side it stands out of the wall, crosswise to that side, its face toward the player. */
    @Override public BlockState getStateForPlacement(net.minecraft.world.item.context.BlockPlaceContext context) {
        // Unlike the game, this always returns a state, even with nothing to hang from, and leaves
        // WATERLOGGED false; the game sets it from the water at the spot and returns null when no
        // facing can survive.
        Direction facing = context.getHorizontalDirection().getOpposite();
        if (facing.getAxis() == context.getClickedFace().getAxis()) {
            Direction side = facing.getClockWise();
            net.minecraft.world.phys.Vec3 look = context.getPlayer() == null ? net.minecraft.world.phys.Vec3.ZERO : context.getPlayer().getViewVector(1.0F);
            facing = look.x * side.getStepX() + look.z * side.getStepZ() > 0 ? side.getOpposite() : side;
        }
        return defaultBlockState().setValue(FACING, facing);
    }
    /** It hangs from a block with a sturdy face on either hand of its face. */
    @Override protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        for (Direction side : new Direction[]{state.getValue(FACING).getClockWise(), state.getValue(FACING).getCounterClockWise()})
            if (level.getBlockState(pos.relative(side)).isFaceSturdy(level, pos.relative(side), side.getOpposite())) return true;
        return false;
    }
    /** It goes when no block is left on either hand to hang from. */
    @Override protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos,
            BlockPos neighborPos) {
        boolean support = dir.getAxis() == state.getValue(FACING).getClockWise().getAxis();
        return support && !state.canSurvive(level, pos) ? Blocks.AIR.defaultBlockState() : state;
    }
}
