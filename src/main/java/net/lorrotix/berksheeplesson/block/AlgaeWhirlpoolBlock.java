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
    public static final BooleanProperty EYE = BooleanProperty.m_61465_("eye");

    public AlgaeWhirlpoolBlock(BlockBehaviour.Properties props) {
        super(props);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(EYE, true));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(EYE);
    }

    // -- Fluid behavior -----------------------------------------------------

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        FluidState fluid = context.m_43725_().m_6425_(context.m_8083_());
        // Placement needs a water source at the target. Returning null cancels it.
        return !fluid.m_192917_(Fluids.f_76193_) || !fluid.m_76170_() ? null : this.m_49966_();
    }

    /** Always holds a water source. */
    @Override
    public FluidState m_5888_(BlockState state) {
        return Fluids.f_76193_.m_76068_(false);
    }

    /** No collision box. */
    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos,
                              CollisionContext context) {
        return Shapes.m_83040_();
    }

    /** Faces between two whirlpool blocks are not rendered. */
    @Override
    public boolean m_6104_(BlockState state, BlockState neighborState, Direction direction) {
        return neighborState.m_60713_(this) || super.m_6104_(state, neighborState, direction);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState,
                              LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Schedules a water tick so the held source keeps flowing into changed neighbours.
        level.m_186469_(pos, Fluids.f_76193_, Fluids.f_76193_.m_6718_(level));
        return super.m_7417_(state, direction, neighborState, level, pos, neighborPos);
    }

    // -- Travel -------------------------------------------------------------

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Riders and vehicles are neither pulled nor sent.
        if (entity.m_20159_() || entity.m_20160_()) {
            return;
        }
        pull(level, pos, entity);

        // Players always travel. Other entities travel only when EYE is true.
        boolean eye = entity instanceof Player || state.m_61143_(EYE);
        if (!eye || !(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // Unlike the portal, the cooldown is not counted down here. An entity on cooldown just
        // keeps being pulled.
        if (entity.m_6072_() && !entity.m_20092_()) {
            DimensionTravel.throughWhirlpool(entity, serverLevel);
        }
    }

    /** Swirls the entity around the whirlpool's centre column and draws it
     *  downward, then resets its fall distance. */
    private void pull(Level level, BlockPos pos, Entity entity) {
        // The swirl centre is this block if a whirlpool is below it. Otherwise it is the first
        // horizontal neighbour with a whirlpool below that neighbour. Failing both, it stays this
        // block.
        BlockPos eye = pos;
        if (!level.m_8055_(pos.m_7495_()).m_60713_(this)) {
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                if (level.m_8055_(pos.m_121945_(dir).m_7495_()).m_60713_(this)) {
                    eye = pos.m_121945_(dir);
                    break;
                }
            }
        }

        double dx = entity.m_20185_() - (eye.m_123341_() + 0.5D);
        double dz = entity.m_20189_() - (eye.m_123343_() + 0.5D);
        Vec3 v = entity.m_20184_();
        // Horizontal speed keeps 80% each tick. It adds an inward pull of 0.06 per block of offset
        // and a sideways 0.08 for the swirl. For example, at dx = 1, dz = 0 and standing still,
        // the result is x = -0.06, z = +0.08.
        entity.m_20334_(
                v.f_82479_ * 0.80D - dx * 0.06D - dz * 0.08D,
                Math.max(-0.6D, v.f_82480_ - 0.10D),   // accelerates downward, capped at 0.6
                v.f_82481_ * 0.80D - dz * 0.06D + dx * 0.08D);
        // Fall distance is cleared every tick, so the drop through the whirlpool deals no fall
        // damage.
        entity.m_183634_();
    }

    // -- Visuals ------------------------------------------------------------

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Three particles per tick on a ring 0.2 to 0.5 from the centre. Each moves 0.1 along the
        // ring's tangent and 0.1 downward. The first one uses a different particle type.
        for (int i = 0; i < 3; i++) {
            double angle = random.m_188500_() * Math.PI * 2.0D;
            double radius = 0.2D + random.m_188500_() * 0.3D;
            double x = pos.m_123341_() + 0.5D + Math.cos(angle) * radius;
            double z = pos.m_123343_() + 0.5D + Math.sin(angle) * radius;
            double y = pos.m_123342_() + random.m_188500_();
            level.m_7106_(i == 0 ? ParticleTypes.f_175827_ : ParticleTypes.f_123795_,
                    x, y, z, -Math.sin(angle) * 0.1D, -0.1D, Math.cos(angle) * 0.1D);
        }
    }
}
