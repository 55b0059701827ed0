package net.lorrotix.berksheeplesson.block;

import net.lorrotix.berksheeplesson.block.entity.DragonHornBlockEntity;
import net.lorrotix.berksheeplesson.block.entity.ModBlockEntities;
import net.lorrotix.berksheeplesson.race.Brackets;
import net.lorrotix.berksheeplesson.race.Ghosts;
import net.lorrotix.berksheeplesson.race.PrizeClaims;
import net.lorrotix.berksheeplesson.race.RaceTools;
import net.lorrotix.berksheeplesson.race.RaceZones;
import net.lorrotix.berksheeplesson.race.Races;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Base for the dragon horn blocks. The horns share one block class and one
 * block entity; the {@link HornMaterial} is what separates them.
 */
public class DragonHornBlock extends BaseEntityBlock {

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    public static final BooleanProperty MIRRORED = BooleanProperty.m_61465_("mirrored");

    private final HornMaterial material;

    public DragonHornBlock(BlockBehaviour.Properties properties, HornMaterial material) {
        super(properties);
        this.material = material;
        // Default state faces north and unmirrored; placement overrides both from the placing
        // context.
        m_49959_(f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(MIRRORED, false));
    }

    /** The material this horn is made of. */
    public HornMaterial material() {
        return material;
    }

    /** The sheet id used for this horn: its material's id. */
    public String sheet(BlockState state) {
        return material.id();
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, MIRRORED);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The horn faces opposite the player's horizontal look, so it turns toward whoever placed
        // it.
        return m_49966_()
                .m_61124_(FACING, context.m_8125_().m_122424_())
                .m_61124_(MIRRORED, context.m_7078_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Only FACING rotates; MIRRORED is unchanged by rotation.
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // Mirror.NONE must return the state untouched, or MIRRORED would flip on every no-op
        // mirror call.
        if (mirror == Mirror.NONE) {
            return state;
        }
        // Any real mirror flips MIRRORED as well as the facing, so mirroring twice restores the
        // original state.
        return state.m_61124_(FACING, mirror.m_54848_(state.m_61143_(FACING)))
                .m_61124_(MIRRORED, !state.m_61143_(MIRRORED));
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new DragonHornBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // Survival is delegated to HornMonument.standsOn, so a horn whose support check fails
        // cannot stay placed.
        return HornMonument.standsOn(level, pos);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer,
            ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        if (level.m_7702_(pos) instanceof DragonHornBlockEntity horn) {
            // The instrument is read from the placing item stack, so it is set whenever the block
            // entity exists.
            horn.setInstrument(HornVoice.of(stack));
            if (placer instanceof Player player) {
                // Only a player placer claims the horn; dispensers or other entities leave it
                // unclaimed.
                horn.claim(player.m_20148_(), player.m_36316_().getName());
            }
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A state change to the same block, such as a FACING or MIRRORED update, is not a removal
        // and keeps contents and race data.
        boolean removed = !state.m_60713_(newState.m_60734_());
        // Removed for good: drop the stocked items and the pot.
        if (removed && level.m_7702_(pos) instanceof DragonHornBlockEntity horn) {
            // Drops must happen before super, which removes the block entity; after it stock and
            // pot would be gone.
            Containers.m_19002_(level, pos, horn.stock());
            Containers.m_19002_(level, pos, horn.pot());
        }
        super.m_6810_(state, level, pos, newState, movedByPiston);
        if (removed) {
            // Race zones and the running race are cleared on both sides; the remaining cleanup
            // needs a ServerLevel.
            RaceZones.forgetAll(level, pos);
            Races.stop(level, pos);
            // Server-side bookkeeping tied to this horn's position.
            if (level instanceof ServerLevel serverLevel) {
                Brackets.withdrawHorn(serverLevel, pos);
                PrizeClaims.forget(serverLevel, pos);
                Ghosts.get(serverLevel).forget(pos);
            }
        }
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
            BlockEntityType<T> type) {
        // Only the server ticks; the client gets no ticker at all.
        return level.f_46443_ ? null : m_152132_(type, ModBlockEntities.DRAGON_HORN.get(),
                (theLevel, pos, theState, entity) -> DragonHornBlockEntity.serverTick(theLevel, pos, theState, (DragonHornBlockEntity) entity));
    }

    /**
     * Opens the monument, unless the held item is a race tool or
     * {@link #tend} handles the click first.
     */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
            BlockHitResult hit) {
        // Race tools pass through to their own use.
        if (RaceTools.passesThrough(player.m_21120_(hand))) {
            return InteractionResult.PASS;
        }

        // A subclass result other than PASS ends the click before the monument can open.
        var tended = tend(state, level, pos, player, hand);
        if (tended != InteractionResult.PASS) {
            return tended;
        }

        return HornMonument.open(level, pos, player);
    }

    /**
     * Hook for subclasses to handle a click before the monument opens;
     * returning PASS lets the click fall through.
     */
    protected InteractionResult tend(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }
}
