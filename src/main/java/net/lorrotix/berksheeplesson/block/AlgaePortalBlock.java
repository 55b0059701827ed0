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

    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.f_61364_;

    /**
     * An X-axis portal is a slab 4 pixels thick (z 6 to 10 of 16) running the full block along x.
     * The Z-axis shape is the same slab turned a quarter.
     */
    private static final VoxelShape X_AXIS = Block.m_49796_(0.0, 0.0, 6.0, 16.0, 16.0, 10.0);
    private static final VoxelShape Z_AXIS = Block.m_49796_(6.0, 0.0, 0.0, 10.0, 16.0, 16.0);

    public AlgaePortalBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(AXIS, Direction.Axis.X));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(AXIS);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.m_61143_(AXIS) == Direction.Axis.Z ? Z_AXIS : X_AXIS;
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbour,
                              LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // A neighbour change on the horizontal axis that crosses the portal plane is not part of
        // the frame, so it is skipped. Up and down changes are never horizontal, so they always
        // re-check the frame.
        Direction.Axis portalAxis = direction.m_122434_();
        Direction.Axis currentAxis = state.m_61143_(AXIS);
        boolean perpendicular = currentAxis != portalAxis && portalAxis.m_122479_();

        // The portal dissolves once its frame is no longer complete.
        if (perpendicular || neighbour.m_60713_(this)
                || new AlgaePortalShape(level, pos, currentAxis).isComplete()) {
            return super.m_7417_(state, direction, neighbour, level, pos, neighbourPos);
        }
        // The frame check failed, so this portal block turns to air. Each neighbour update then
        // repeats the check, which spreads the removal.
        return Blocks.f_50016_.m_49966_();
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Travel is decided only on the server. Riders, vehicles and entities that refuse a
        // dimension change never travel.
        if (!(level instanceof ServerLevel serverLevel) || entity.m_20159_() || entity.m_20160_()
                || !entity.m_6072_()) {
            return;
        }
        // An entity still on portal cooldown only counts the cooldown down and stays put.
        if (entity.m_20092_()) {
            entity.m_20091_();
            return;
        }

        // Players without that ability flag must be inside for 40 ticks (2 seconds at 20 ticks per
        // second). Every other entity goes after 1 tick.
        int wait = entity instanceof Player player && !player.m_150110_().f_35934_ ? 40 : 1;
        if (DimensionTravel.ticksInside(entity, level.m_46467_()) >= wait) {
            DimensionTravel.throughPortal(entity, serverLevel);
        }
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // The ambient sound plays on about 1 display tick in 100, with a pitch of 0.8 to 1.2.
        if (random.m_188503_(100) == 0) {
            level.m_7785_((double) pos.m_123341_() + 0.5, (double) pos.m_123342_() + 0.5,
                    (double) pos.m_123343_() + 0.5, SoundEvents.f_11768_, SoundSource.BLOCKS,
                    0.5F, random.m_188501_() * 0.4F + 0.8F, false);
        }
        // Three particles per tick at random points in the block. One in three uses the first
        // type. Each drifts at most ±0.025 sideways and up to 0.05 upward.
        for (int i = 0; i < 3; i++) {
            double x = (double) pos.m_123341_() + random.m_188500_();
            double y = (double) pos.m_123342_() + random.m_188500_();
            double z = (double) pos.m_123343_() + random.m_188500_();
            level.m_7106_(random.m_188503_(3) == 0 ? ParticleTypes.f_175827_ : ParticleTypes.f_123772_,
                    x, y, z, (random.m_188500_() - 0.5) * 0.05, random.m_188500_() * 0.05,
                    (random.m_188500_() - 0.5) * 0.05);
        }
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        // Pick-block on a portal gives nothing.
        return ItemStack.f_41583_;
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Quarter turns swap X and Z. A half turn or no turn keeps the axis.
        return rotation == Rotation.COUNTERCLOCKWISE_90 || rotation == Rotation.CLOCKWISE_90
                ? state.m_61124_(AXIS, state.m_61143_(AXIS) == Direction.Axis.Z ? Direction.Axis.X : Direction.Axis.Z)
                : state;
    }
}
