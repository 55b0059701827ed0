/*
 * Defines the block shared by every horn, told apart only by its HornMaterial. Its state holds a
 * horizontal facing and a mirrored flag, and it owns a DragonHornBlockEntity that ticks only on
 * the server. It survives only where HornMonument.standsOn accepts its position. Placing it
 * records the placing item's voice and, for a player, claims the horn for them. Removing it drops
 * the entity's stock and pot, clears race zones, stops races and, on a server level, drops the
 * bracket, prize-claim and ghost records for that position. A click lets race tools through, then
 * offers subclasses the tend hook, and only then opens the monument.
 */
package net.lorrotix.berksheeplesson.block;

import com.mojang.serialization.MapCodec;

import net.lorrotix.berksheeplesson.block.entity.DragonHornBlockEntity;
import net.lorrotix.berksheeplesson.block.entity.ModBlockEntities;
import net.lorrotix.berksheeplesson.race.Brackets;
import net.lorrotix.berksheeplesson.race.Ghosts;
import net.lorrotix.berksheeplesson.race.PrizeClaims;
import net.lorrotix.berksheeplesson.race.RaceTools;
import net.lorrotix.berksheeplesson.race.RaceZones;
import net.lorrotix.berksheeplesson.race.Races;
import net.lorrotix.berksheeplesson.util.Interactions;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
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

    /**
     * The codec ignores the decoded properties and yields this very instance, so the block it
     * decodes keeps this block's material.
     */
    private final MapCodec<? extends BaseEntityBlock> blockCodec = simpleCodec(properties -> this);

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return blockCodec;
    }

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    /**
     * Set at placement from secondary use and flipped by any real mirror; FACING alone does not
     * record that flip.
     */
    public static final BooleanProperty MIRRORED = BooleanProperty.create("mirrored");

    /**
     * Fixed for the block instance and never read from the state, so every state of one block
     * shares one material.
     */
    private final HornMaterial material;

    public DragonHornBlock(BlockBehaviour.Properties properties, HornMaterial material) {
        super(properties);
        this.material = material;
        // A fresh horn faces north, unmirrored, until placement or a structure transform changes
        // it.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(MIRRORED, false));
    }

    /** The material this horn is made of. */
    public HornMaterial material() {
        return material;
    }

    /** The sheet id used for this horn: its material's id. */
    public String sheet(BlockState state) {
        // The state argument is not consulted: each state of this block gets the same sheet id.
        return material.id();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, MIRRORED);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces opposite the placer's horizontal look, toward the placer: a player looking north
        // places a horn facing south. MIRRORED is true when the placement uses secondary use.
        return defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(MIRRORED, context.isSecondaryUseActive());
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        // Mirror.NONE must leave MIRRORED as it is. Any other mirror also flips it, so mirroring
        // twice the same way restores both FACING and MIRRORED.
        if (mirror == Mirror.NONE) {
            return state;
        }
        return state.setValue(FACING, mirror.mirror(state.getValue(FACING)))
                .setValue(MIRRORED, !state.getValue(MIRRORED));
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DragonHornBlockEntity(pos, state);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Survival is judged by the monument below, not by this block's own state.
        return HornMonument.standsOn(level, pos);
    }

    /** A change below, passed up the column by its pillars, breaks a horn whose monument no longer stands. */
    @Override
    public BlockState updateShape(BlockState state, Direction direction, BlockState neighbour,
            LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // Only an update from below rechecks survival; updates from other sides take the default
        // path. If the monument no longer stands, the horn becomes air.
        return direction == Direction.DOWN && !canSurvive(state, level, pos) ? Blocks.AIR.defaultBlockState()
                : super.updateShape(state, direction, neighbour, level, pos, neighbourPos);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer,
            ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // If no horn entity is present, neither the voice nor an owner is recorded.
        if (level.getBlockEntity(pos) instanceof DragonHornBlockEntity horn) {
            horn.setInstrument(HornVoice.of(stack));
            if (placer instanceof Player player) {
                // Only a player placer claims the horn, by UUID and profile name; any other placer
                // leaves it unclaimed.
                horn.claim(player.getUUID(), player.getGameProfile().getName());
            }
        }
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // True only when a different block takes this place. A state change of this same block,
        // such as a new FACING, keeps the entity, its items and all records.
        boolean removed = !state.is(newState.getBlock());
        // Removed for good: drop the stocked items and the pot.
        if (removed && level.getBlockEntity(pos) instanceof DragonHornBlockEntity horn) {
            // The drops happen before super.onRemove, which discards the block entity along with
            // its inventories.
            Containers.dropContents(level, pos, horn.stock());
            Containers.dropContents(level, pos, horn.pot());
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
        if (removed) {
            // The position records are cleared only after the block entity has been handled and
            // super has run.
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
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // Client levels get no ticker, so serverTick runs only on the server, and only when the
        // type matches DRAGON_HORN.
        return level.isClientSide ? null : createTickerHelper(type, ModBlockEntities.DRAGON_HORN.get(),
                (theLevel, pos, theState, entity) -> DragonHornBlockEntity.serverTick(theLevel, pos, theState, entity));
    }

    /**
     * Opens the monument, unless the held item is a race tool or
     * {@link #tend} handles the click first.
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack heldStack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // useOld's InteractionResult goes to Interactions.item, which produces the
        // ItemInteractionResult this hook must return.
        return Interactions.item(useOld(state, level, pos, player, hand, hit));
    }

    private InteractionResult useOld(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
            BlockHitResult hit) {
        // Race tools pass through to their own use.
        if (RaceTools.passesThrough(player.getItemInHand(hand))) {
            return InteractionResult.PASS;
        }

        // Runs after the race-tool check, so a subclass never sees clicks made with a race tool.
        var tended = tend(state, level, pos, player, hand);
        if (tended != InteractionResult.PASS) {
            return tended;
        }

        // Reached only when the item is not a race tool and tend passed.
        return HornMonument.open(level, pos, player);
    }

    /**
     * Hook for subclasses to handle a click before the monument opens;
     * returning PASS lets the click fall through.
     */
    protected InteractionResult tend(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand) {
        // By default every click falls through to the monument.
        return InteractionResult.PASS;
    }
}
