package net.lorrotix.berksheeplesson.block;

import com.mojang.serialization.MapCodec;

import net.lorrotix.berksheeplesson.block.entity.TrackBlockEntity;
import net.lorrotix.berksheeplesson.race.RaceSounds;
import net.lorrotix.berksheeplesson.util.Interactions;
import net.lorrotix.berksheeplesson.weather.WeatherParticles;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/** A track block lying on LAND, SEA or AIR. The surface is either fixed for the block or,
 *  when {@code fixed} is null, chosen on placement from the block below and kept in the
 *  {@link #SURFACE} property. */
public class TrackBlock extends BaseEntityBlock implements BonemealableBlock, SimpleWaterloggedBlock {
    /**
     * The codec always yields this same block instance, whatever properties it is given.
     */
    private final MapCodec<? extends BaseEntityBlock> blockCodec = simpleCodec(props -> this);

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return blockCodec;
    }

    /** The surface a track lies on. */
    public enum Surface implements StringRepresentable {
        /**
         * The serialized names are the SURFACE property values in saved block states, so renaming
         * one changes what stored states read back as.
         */
        LAND("land"), SEA("sea"), AIR("air");
        private final String name;
        Surface(String n) { name = n; }
        @Override public String getSerializedName() { return name; }
    }

    /** The surface for a track at {@code pos}, read off the block below it: water is SEA,
     *  air is AIR, anything else LAND. */
    public static Surface surfaceOf(LevelReader level, BlockPos pos) {
        BlockPos below = pos.below();
        BlockState under = level.getBlockState(below);
        // Both source and flowing water below count as SEA, as does a waterlogged block, since
        // only its fluid is checked. Water wins over the air test.
        if (under.getFluidState().is(Fluids.WATER)
                || under.getFluidState().is(Fluids.FLOWING_WATER)) return Surface.SEA;
        if (under.isAir()) return Surface.AIR;
        return Surface.LAND;
    }

    /** The surface a state stands for: the block's fixed surface, or its SURFACE property.
     *  Anything that is not a track counts as LAND. */
    public static Surface surfaceOf(BlockState state) {
        if (state.getBlock() instanceof TrackBlock t)
            return t.fixed != null ? t.fixed : state.getValue(SURFACE);
        return Surface.LAND;
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return !stacksOn(level, pos);
    }

    /** Whether a fixed LAND or SEA track would rest directly on another fixed LAND or SEA track. */
    private boolean stacksOn(LevelReader level, BlockPos pos) {
        // AIR tracks and the free-choice track may rest on anything.
        if (fixed != Surface.LAND && fixed != Surface.SEA) return false;
        BlockState below = level.getBlockState(pos.below());
        if (!(below.getBlock() instanceof TrackBlock under)) return false;
        return under.fixed == Surface.LAND || under.fixed == Surface.SEA;
    }

    public static final EnumProperty<Surface> SURFACE = EnumProperty.create("surface", Surface.class);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /** The cell's position on a 3x3 grid, see {@link #layerOf}. */
    public static final IntegerProperty LAYER = IntegerProperty.create("layer", 0, 8);

    /** The cell of {@code pos} on a repeating 3x3 grid in x and z, from 0 to 8. */
    public static int layerOf(BlockPos pos) {
        // floorMod keeps negative coordinates in 0..2, unlike %. For example, x = -1, z = 4 gives
        // 2 * 3 + 1 = 7.
        return Math.floorMod(pos.getX(), 3) * 3 + Math.floorMod(pos.getZ(), 3);
    }

    /** Only present on LAND tracks (see holdsWater). */
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    /** Hands the fixed surface to createBlockStateDefinition, which runs inside the super
     *  constructor before {@code fixed} is assigned. */
    private static final ThreadLocal<Surface[]> BUILDING = new ThreadLocal<>();

    private static BlockBehaviour.Properties building(BlockBehaviour.Properties props, @Nullable Surface fixed) {
        // This must be set before super runs, because the super constructor calls
        // createBlockStateDefinition.
        BUILDING.set(new Surface[] { fixed });
        return props;
    }

    /** A track block. {@code fixed} is the surface it always belongs to, or {@code null} for the
     *  one that chooses by where it is placed. */
    public TrackBlock(BlockBehaviour.Properties p, @Nullable Surface fixed) {
        super(building(p, fixed));
        BUILDING.remove();
        this.fixed = fixed;
        // A property is set only if this kind has it; setting a value on an absent property
        // throws.
        BlockState s = stateDefinition.any().setValue(FACING, Direction.NORTH);
        if (fixed == null) s = s.setValue(SURFACE, Surface.LAND);
        if (hasLayer(fixed)) s = s.setValue(LAYER, 0);
        if (holdsWater(fixed)) s = s.setValue(WATERLOGGED, false);
        registerDefaultState(s);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        // While the constructor runs, fixed is not yet assigned; read it from BUILDING instead.
        Surface[] building = BUILDING.get();
        // After construction BUILDING is cleared, so fixed is read again.
        Surface k = building != null ? building[0] : fixed;
        b.add(FACING);
        if (k == null) b.add(SURFACE);
        if (hasLayer(k)) b.add(LAYER);
        if (holdsWater(k)) b.add(WATERLOGGED);
    }

    /** The free-choice track and the SEA track carry a LAYER. */
    private boolean hasLayer() { return hasLayer(fixed); }
    private static boolean hasLayer(@Nullable Surface k) { return k == null || k == Surface.SEA; }

    /** Only LAND tracks can be waterlogged. */
    private static boolean holdsWater(@Nullable Surface k) { return k == Surface.LAND; }

    /** Whether the track is placed under water rather than on its surface. */
    public boolean sinks() { return holdsWater(fixed); }

    /**
     * WATERLOGGED exists only on LAND tracks, so other states count as dry.
     */
    private static boolean waterlogged(BlockState state) {
        return state.hasProperty(WATERLOGGED) && state.getValue(WATERLOGGED);
    }

    @Override
    public FluidState getFluidState(BlockState state) {
        return waterlogged(state) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    public boolean canPlaceLiquid(@javax.annotation.Nullable Player player, BlockGetter level, BlockPos pos, BlockState state, Fluid fluid) {
        // States without WATERLOGGED refuse liquid. The default interface methods read and write
        // that property and would fail on them.
        return state.hasProperty(WATERLOGGED) && SimpleWaterloggedBlock.super.canPlaceLiquid(player, level, pos, state, fluid);
    }

    @Override
    public boolean placeLiquid(LevelAccessor level, BlockPos pos, BlockState state, FluidState fluid) {
        return state.hasProperty(WATERLOGGED) && SimpleWaterloggedBlock.super.placeLiquid(level, pos, state, fluid);
    }

    @Override
    public ItemStack pickupBlock(@javax.annotation.Nullable Player player, LevelAccessor level, BlockPos pos, BlockState state) {
        // Nothing can be picked up from a track that cannot hold water.
        return state.hasProperty(WATERLOGGED) ? SimpleWaterloggedBlock.super.pickupBlock(player, level, pos, state) : ItemStack.EMPTY;
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        BlockState s = defaultBlockState().setValue(FACING, ctx.getHorizontalDirection());
        if (fixed == null) s = s.setValue(SURFACE, surfaceOf(ctx.getLevel(), ctx.getClickedPos()));
        if (hasLayer()) s = s.setValue(LAYER, layerOf(ctx.getClickedPos()));
        if (s.hasProperty(WATERLOGGED))
            s = s.setValue(WATERLOGGED, ctx.getLevel().getFluidState(ctx.getClickedPos()).getType() == Fluids.WATER);
        return s;
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        super.onPlace(state, level, pos, oldState, moving);
        // This covers states set without getStateForPlacement, so LAYER always matches the block's
        // position. UPDATE_CLIENTS resends the block without neighbour updates.
        if (level.isClientSide || !hasLayer()) return;
        int layer = layerOf(pos);
        if (state.getValue(LAYER) != layer) level.setBlock(pos, state.setValue(LAYER, layer), Block.UPDATE_CLIENTS);
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rot) {
        return state.setValue(FACING, rot.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public BlockState updateShape(BlockState state, Direction dir, BlockState other, LevelAccessor level, BlockPos pos, BlockPos otherP) {
        // Scheduling a water tick lets the water in a waterlogged track keep flowing to its
        // neighbours.
        if (waterlogged(state)) level.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        // A fixed LAND or SEA track that now rests on another one is removed, leaving its water.
        if (dir == Direction.DOWN && !state.canSurvive(level, pos)) return state.getFluidState().createLegacyBlock();
        // A free-choice track re-reads its surface whenever the block below changes.
        if (fixed == null && dir == Direction.DOWN) {
            Surface now = surfaceOf(level, pos);
            return state.getValue(SURFACE) == now ? state : state.setValue(SURFACE, now);
        }
        return state;
    }

    @Override
    public boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        // Only the free-choice track can be placed over; fixed tracks block placement.
        return !alwaysVisible();
    }

    /** The collision shape of fixed LAND tracks: a two-pixel plate. */
    private static final VoxelShape SCALE_STEP = Block.box(0, 0, 0, 16, 2, 16);

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The outline is always a full block, while the collision shape below differs by kind.
        return OUTLINE;
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Only fixed LAND tracks can be stood on; every other kind is passed through.
        if (!alwaysVisible()) return Shapes.empty();
        if (fixed == Surface.AIR) return Shapes.empty();
        if (fixed == Surface.SEA) return Shapes.empty();
        return SCALE_STEP;
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        // Mobs may path through every kind of track.
        return true;
    }

    @Override
    public boolean isRandomlyTicking(BlockState state) { return StormMist.ticks(this); }

    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource rng) {
        StormMist.randomTick(state, level, pos);
    }

    /** Whether mist tracks are drawn as plain block models instead of by the block entity renderer. */
    private static volatile boolean mistInTerrain = false;

    public static boolean mistInTerrain() { return mistInTerrain; }
    public static void setMistInTerrain(boolean v) { mistInTerrain = v; }

    /** The fixed AIR track is the mist. */
    public boolean isMist() { return fixed == Surface.AIR; }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // The mist keeps its block entity in terrain mode too; only the block's own model is
        // switched on.
        if (isMist() && mistInTerrain) return RenderShape.MODEL;
        return drawnByRenderer() ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }

    @Override
    public boolean skipRendering(BlockState state, BlockState adjacent, Direction direction) {
        // Faces between two mist blocks are hidden.
        if (isMist() && adjacent.getBlock() instanceof TrackBlock other && other.isMist()) return true;
        return super.skipRendering(state, adjacent, direction);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Only kinds drawn by the renderer get a block entity; the others have none.
        return drawnByRenderer() ? new TrackBlockEntity(pos, state) : null;
    }

    /** The free-choice track and the mist are drawn by the block entity renderer. */
    private boolean drawnByRenderer() {
        return !alwaysVisible() || isMist();
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The block entity never ticks.
        return null;
    }

    /** Fixed tracks are always drawn; the free-choice track is not. */
    public boolean alwaysVisible() {
        return fixed != null;
    }

    private static final VoxelShape OUTLINE = Shapes.block();

    private final @Nullable Surface fixed;

    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return Interactions.item(useOld(state, level, pos, player, hand, hit));
    }

    /** A water bucket used on the mist spreads it and empties the bucket. */
    private InteractionResult useOld(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (fixed != Surface.AIR) return InteractionResult.PASS;
        ItemStack held = player.getItemInHand(hand);
        if (!held.is(Items.WATER_BUCKET)) return InteractionResult.PASS;
        // The client reports success so the hand swings; the spreading happens on the server only.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // If nothing spread, the water bucket is kept.
        if (!spread((ServerLevel) level, pos, state, level.getRandom())) return InteractionResult.CONSUME;
        // In creative mode the water bucket is kept.
        if (!player.getAbilities().instabuild) player.setItemInHand(hand, new ItemStack(Items.BUCKET));
        RaceSounds.spread(level, pos);
        return InteractionResult.CONSUME;
    }

    // Spreading: up to SPREAD_TRIES random cells within SPREAD_REACH horizontally,
    // stopping after SPREAD_MOST copies were placed.
    private static final int SPREAD_TRIES = 12;
    /**
     * A spread places at most 3 copies in 12 tries, so a call can place none.
     */
    private static final int SPREAD_MOST = 3;
    private static final int SPREAD_REACH = 2;

    /** How far a spread may move up or down: one block for the mist, none otherwise. */
    private int spreadRise() { return fixed == Surface.AIR ? 1 : 0; }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        // Only SEA tracks take bone meal; each use spreads them.
        return fixed == Surface.SEA;
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource rng, BlockPos pos, BlockState state) {
        return true;
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource rng, BlockPos pos, BlockState state) {
        spread(level, pos, state, rng);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource rng) {
        // Particles appear on about one animate tick in 60, and only for SEA tracks.
        if (fixed != Surface.SEA || rng.nextInt(60) != 0) return;

        if (state.is(ModBlocks.ASH_SEA_TRACK.get())) {
            if (level.isClientSide)
                level.addParticle(rng.nextBoolean() ? ParticleTypes.WHITE_ASH : ParticleTypes.ASH,
                        pos.getX() + rng.nextDouble(), pos.getY() + 0.1, pos.getZ() + rng.nextDouble(),
                        0.0, 0.02, 0.0);
            return;
        }
        // Other sea tracks give off motes only when the sky is dark enough.
        float glow = 1 - (Mth.cos(level.getTimeOfDay(1) * ((float) Math.PI * 2)) * 2 + 0.25f);
        glow = Mth.clamp(glow, 0.0f, 1.0f);
        // Motes show once glow reaches about 0.55, since glow * glow * 0.5 must reach 0.15.
        if (level.isClientSide && !(glow * glow * 0.5f < 0.15f)) {
            boolean frozen = state.is(ModBlocks.FROZEN_SEA_TRACK.get());
            level.addParticle(frozen ? WeatherParticles.FROST_MOTE.get() : WeatherParticles.ALGAE_FIREFLY.get(),
                    pos.getX() + rng.nextDouble(), pos.getY() + 0.1, pos.getZ() + rng.nextDouble(),
                    0, 0, 0);
        }
    }

    private boolean spread(ServerLevel level, BlockPos pos, BlockState state, RandomSource rng) {
        int rise = spreadRise();
        int placed = 0;
        for (int i = 0; i < SPREAD_TRIES && placed < SPREAD_MOST; i++) {
            // Each horizontal offset is nextInt(5) - 2, from -2 to 2. The mist also moves -1 to 1
            // vertically; other kinds stay level.
            BlockPos at = pos.offset(rng.nextInt(SPREAD_REACH * 2 + 1) - SPREAD_REACH,
                    rise == 0 ? 0 : rng.nextInt(rise * 2 + 1) - rise,
                    rng.nextInt(SPREAD_REACH * 2 + 1) - SPREAD_REACH);
            // The source cell and cells that cannot be replaced are skipped, and each still uses
            // up a try.
            if (at.equals(pos) || !level.getBlockState(at).canBeReplaced()) continue;
            BlockState put = state;
            // A copy takes the grid cell of its new position, not the source's.
            if (put.hasProperty(LAYER)) put = put.setValue(LAYER, layerOf(at));
            // Copies that would break the stacking rule are not placed.
            if (!put.canSurvive(level, at)) continue;
            level.setBlock(at, put, Block.UPDATE_ALL);
            placed++;
        }
        // True once at least one copy was placed.
        return placed > 0;
    }
}
