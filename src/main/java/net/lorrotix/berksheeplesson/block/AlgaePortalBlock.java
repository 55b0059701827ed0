/*
 * Turns the inside of a completed algae moss frame into a thin, glowing portal and sends entities
 * that wait in it through DimensionTravel.throughPortal. Each portal block stores the horizontal
 * axis of its plane, and that axis picks both its outline and the frame it re-measures through
 * AlgaePortalShape. A neighbour change can remove the block, so breaking any part of the frame
 * clears the whole portal in a chain. Entity handling runs only on the server, with a per-tick
 * cooldown refresh and a wait that depends on the kind of entity.
 */
package net.lorrotix.berksheeplesson.block;

import net.lorrotix.berksheeplesson.worldgen.DimensionTravel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Portal block filling an algae moss frame. Entities that stay inside long enough
 * are sent on through {@link DimensionTravel#throughPortal}.
 */
public class AlgaePortalBlock extends Block {

    /**
     * The horizontal axis the portal plane runs along, so it has only X or Z values and X is the
     * default.
     */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.HORIZONTAL_AXIS;

    /**
     * Both outlines are full blocks trimmed to a 4-pixel slab in the middle; X_AXIS keeps the full
     * X extent and spans 6 to 10 in Z.
     */
    private static final VoxelShape X_AXIS = Block.box(0.0, 0.0, 6.0, 16.0, 16.0, 10.0);
    private static final VoxelShape Z_AXIS = Block.box(6.0, 0.0, 0.0, 10.0, 16.0, 16.0);

    public AlgaePortalBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(AXIS, Direction.Axis.X));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AXIS);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Any axis other than Z, which here can only be X, falls back to the X outline.
        return state.getValue(AXIS) == Direction.Axis.Z ? Z_AXIS : X_AXIS;
    }

    @Override
    public BlockState updateShape(BlockState state, Direction direction, BlockState neighbour,
                              LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        Direction.Axis neighbourAxis = direction.getAxis();
        Direction.Axis currentAxis = state.getValue(AXIS);
        // For an X-axis portal, an update from NORTH or SOUTH (axis Z) counts as perpendicular and
        // is ignored, while updates from UP, DOWN, EAST or WEST lead to the checks below.
        boolean perpendicular = currentAxis != neighbourAxis && neighbourAxis.isHorizontal();

        // The portal dissolves once its frame is no longer complete.
        if (perpendicular || neighbour.is(this)
                || new AlgaePortalShape(level, pos, currentAxis).isComplete()) {
            // When one portal block turns to air, its portal neighbours are no longer touching a
            // portal on that side and the re-measured frame now counts fewer portal blocks than
            // width times height, so they turn to air too.
            return super.updateShape(state, direction, neighbour, level, pos, neighbourPos);
        }
        return Blocks.AIR.defaultBlockState();
    }

    @Override
    public void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Riders, ridden entities and anything that cannot change dimension are ignored, and
        // clients never start travel.
        if (!(level instanceof ServerLevel serverLevel) || entity.isPassenger() || entity.isVehicle()
                || !entity.canChangeDimensions(level, level)) {
            return;
        }
        if (entity.isOnPortalCooldown()) {
            // Refreshing the cooldown on every tick spent inside means the entity has to leave the
            // portal and let the cooldown run out before it can travel again.
            entity.setPortalCooldown();
            return;
        }

        // Non-invulnerable players wait DimensionTravel.PORTAL_WAIT ticks, while invulnerable
        // players and all other entities need only 1.
        int wait = entity instanceof Player player && !player.getAbilities().invulnerable ? DimensionTravel.PORTAL_WAIT : 1;
        if (DimensionTravel.ticksInside(entity, level.getGameTime()) >= wait) {
            DimensionTravel.throughPortal(entity, serverLevel);
        }
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // About one call in a hundred plays the conduit hum, at a pitch between 0.8 and 1.2.
        if (random.nextInt(100) == 0) {
            level.playLocalSound(pos.getX() + 0.5, pos.getY() + 0.5,
                    pos.getZ() + 0.5, SoundEvents.CONDUIT_AMBIENT, SoundSource.BLOCKS,
                    0.5F, random.nextFloat() * 0.4F + 0.8F, false);
        }
        // Three particles spawn at random points in the block, with one in three being GLOW and
        // the rest CURRENT_DOWN, each drifting slightly with an upward speed of 0 to 0.05.
        for (int i = 0; i < 3; i++) {
            double x = pos.getX() + random.nextDouble();
            double y = pos.getY() + random.nextDouble();
            double z = pos.getZ() + random.nextDouble();
            level.addParticle(random.nextInt(3) == 0 ? ParticleTypes.GLOW : ParticleTypes.CURRENT_DOWN,
                    x, y, z, (random.nextDouble() - 0.5) * 0.05, random.nextDouble() * 0.05,
                    (random.nextDouble() - 0.5) * 0.05);
        }
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        // Pick-block on a portal gives no item.
        return ItemStack.EMPTY;
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        // Quarter turns swap X and Z, while 180 degrees and no rotation leave the plane unchanged.
        return rotation == Rotation.COUNTERCLOCKWISE_90 || rotation == Rotation.CLOCKWISE_90
                ? state.setValue(AXIS, state.getValue(AXIS) == Direction.Axis.Z ? Direction.Axis.X : Direction.Axis.Z)
                : state;
    }
}
