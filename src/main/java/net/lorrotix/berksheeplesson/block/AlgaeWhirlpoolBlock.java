/*
 * Makes a water-filled, collision-free whirlpool that swirls and sinks entities inside it and
 * sends them through DimensionTravel.throughWhirlpool. Placement succeeds only in a water source,
 * and the block then reports a water source as its fluid. It schedules water ticks on neighbour
 * changes so nearby water keeps flowing. Each tick an entity is inside, the pull runs on both
 * sides, and the EYE state then decides on the server whether non-players travel.
 */
package net.lorrotix.berksheeplesson.block;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.worldgen.DimensionTravel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A whirlpool block that holds a water source, drags entities inside it toward
 * its centre and sends them on through {@link DimensionTravel#throughWhirlpool}.
 */
public class AlgaeWhirlpoolBlock extends Block {

    /** When true, any entity is sent through; when false, only players are. */
    public static final BooleanProperty EYE = BooleanProperty.create("eye");

    public AlgaeWhirlpoolBlock(BlockBehaviour.Properties props) {
        super(props);
        // Whirlpools start out sending every entity, not only players.
        this.registerDefaultState(this.stateDefinition.any().setValue(EYE, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(EYE);
    }

    // -- Fluid behavior -----------------------------------------------------

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        FluidState fluid = context.getLevel().getFluidState(context.getClickedPos());
        // Returning null cancels the placement, so the block can only replace a still water
        // source.
        return !fluid.is(Fluids.WATER) || !fluid.isSource() ? null : this.defaultBlockState();
    }

    /** Always holds a water source. */
    @Override
    public FluidState getFluidState(BlockState state) {
        return Fluids.WATER.getSource(false);
    }

    /** No collision box. */
    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos,
                              CollisionContext context) {
        return Shapes.empty();
    }

    /** Faces between two whirlpool blocks are not rendered. */
    @Override
    public boolean skipRendering(BlockState state, BlockState neighborState, Direction direction) {
        return neighborState.is(this) || super.skipRendering(state, neighborState, direction);
    }

    @Override
    public BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                              LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Scheduling a water tick on each neighbour change lets adjacent water spread or settle
        // around the block.
        level.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }

    // -- Travel -------------------------------------------------------------

    @Override
    public void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (entity.isPassenger() || entity.isVehicle()) {
            return;
        }
        // The pull runs before the EYE and side checks, so every entity is drawn in, even one that
        // will not travel.
        pull(level, pos, entity);

        boolean eye = entity instanceof Player || state.getValue(EYE);
        if (!eye || !(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // Unlike the portal, a cooldown is only checked here and never refreshed, so travel starts
        // on the first tick after it runs out.
        if (entity.canChangeDimensions(level, level) && !entity.isOnPortalCooldown()) {
            DimensionTravel.throughWhirlpool(entity, serverLevel);
        }
    }

    /** Swirls the entity around the whirlpool's centre column and draws it
     *  downward, then resets its fall distance. */
    private void pull(Level level, BlockPos pos, Entity entity) {
        BlockPos eye = pos;
        // The centre is this block unless there is no whirlpool below it; in that case the first
        // horizontal neighbour with a whirlpool below becomes the centre.
        if (!level.getBlockState(pos.below()).is(this)) {
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                if (level.getBlockState(pos.relative(dir).below()).is(this)) {
                    eye = pos.relative(dir);
                    break;
                }
            }
        }

        // These are offsets from the middle of the centre column.
        double dx = entity.getX() - (eye.getX() + 0.5D);
        double dz = entity.getZ() - (eye.getZ() + 0.5D);
        Vec3 v = entity.getDeltaMovement();
        // Horizontal speed is damped by 0.8, pulled toward the centre by 0.06 per block of offset,
        // and turned sideways by 0.08 per block. For example, an entity at rest one block east (dx
        // 1, dz 0) gets vx -0.06 and vz 0.08.
        entity.setDeltaMovement(
                v.x * 0.80D - dx * 0.06D - dz * 0.08D,
                Math.max(-0.6D, v.y - 0.10D),   // accelerates downward, capped at 0.6
                v.z * 0.80D - dz * 0.06D + dx * 0.08D);
        // Clearing the fall distance drops what built up while the entity was dragged down.
        entity.resetFallDistance();
    }

    // -- Visuals ------------------------------------------------------------

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        for (int i = 0; i < 3; i++) {
            // Each of three particles sits on a ring 0.2 to 0.5 from the block centre, at a random
            // height. The first is GLOW and the other two are BUBBLE. Each moves along the ring's
            // tangent at 0.1 and sinks at 0.1.
            double angle = random.nextDouble() * Math.PI * 2.0D;
            double radius = 0.2D + random.nextDouble() * 0.3D;
            double x = pos.getX() + 0.5D + Math.cos(angle) * radius;
            double z = pos.getZ() + 0.5D + Math.sin(angle) * radius;
            double y = pos.getY() + random.nextDouble();
            level.addParticle(i == 0 ? ParticleTypes.GLOW : ParticleTypes.BUBBLE,
                    x, y, z, -Math.sin(angle) * 0.1D, -0.1D, Math.cos(angle) * 0.1D);
        }
    }
}
