// Stand-in for Minecraft's Block (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.ItemAbility;

public class Block extends BlockBehaviour implements ItemLike {
    public static final MapCodec<Block> CODEC = simpleCodec(Block::new);
    /** Every block state made so far; its index is the state's id. */
    public static final List<BlockState> BLOCK_STATE_REGISTRY = new ArrayList<>();
    private static final java.util.Map<BlockState, Integer> STATE_IDS = new java.util.IdentityHashMap<>();
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_MOVE_BY_PISTON = 64;
    public static final int UPDATE_NONE = 4;
    public static final int UPDATE_ALL = 3;
    public static final int UPDATE_ALL_IMMEDIATE = 11;

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;
    private String descriptionId;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = builder.create(Block::defaultBlockState, BlockState::new);
        // Ids follow construction order, so a block that is built but never registered (each
        // decode through simpleCodec makes one) still takes ids; Minecraft numbers states by
        // walking the block registry after registration.
        synchronized (BLOCK_STATE_REGISTRY) {
            for (BlockState s : stateDefinition.getPossibleStates()) {
                STATE_IDS.put(s, BLOCK_STATE_REGISTRY.size());
                BLOCK_STATE_REGISTRY.add(s);
            }
        }
        registerDefaultState(stateDefinition.any());
    }

    public static <B extends Block> MapCodec<B> simpleCodec(Function<BlockBehaviour.Properties, B> factory) {
        // Nothing is encoded and every decode builds a new block from default properties;
        // Minecraft's simpleCodec reads the properties and passes them to the factory.
        return MapCodec.unit(() -> factory.apply(BlockBehaviour.Properties.of()));
    }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }
    public static int getId(BlockState state) {
        if (state == null) return 0;
        synchronized (BLOCK_STATE_REGISTRY) { return STATE_IDS.getOrDefault(state, 0); }
    }
    public static BlockState stateById(int id) {
        synchronized (BLOCK_STATE_REGISTRY) { return id >= 0 && id < BLOCK_STATE_REGISTRY.size() ? BLOCK_STATE_REGISTRY.get(id) : Blocks.AIR.defaultBlockState(); }
    }
    public static boolean canSupportCenter(LevelReader level, BlockPos pos, Direction dir) {
        BlockState state = level.getBlockState(pos);
        // Tests full-face sturdiness; Minecraft asks for SupportType.CENTER, which a thin centre
        // post also passes.
        return state.isFaceSturdy(level, pos, dir);
    }
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (level.isClientSide || stack.isEmpty()) return;
        // Unlike Minecraft, the item spawns at the exact centre with no random offset or pickup
        // delay, and the block-drops game rule is not checked.
        level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
    }
    public static void dropResources(BlockState state, Level level, BlockPos pos) {
        dropResources(state, level, pos, level.getBlockEntity(pos), null, ItemStack.EMPTY);
    }
    /** Drops what the block's loot table rolls; a player whose tool is not right for a block that needs one gets nothing. */
    public static void dropResources(BlockState state, Level level, BlockPos pos, @javax.annotation.Nullable net.minecraft.world.level.block.entity.BlockEntity blockEntity,
                                     @javax.annotation.Nullable Entity entity, ItemStack tool) {
        if (level instanceof net.minecraft.server.level.ServerLevel server) getDrops(state, server, pos, blockEntity, entity, tool).forEach(s -> popResource(level, pos, s));
    }
    public static List<ItemStack> getDrops(BlockState state, net.minecraft.server.level.ServerLevel level, BlockPos pos,
                                           @javax.annotation.Nullable net.minecraft.world.level.block.entity.BlockEntity blockEntity, @javax.annotation.Nullable Entity entity, ItemStack tool) {
        // This tool check is added here; Minecraft's getDrops rolls the loot table without it.
        if (entity instanceof Player && state.requiresCorrectToolForDrops() && !tool.isCorrectToolForDrops(state)) return List.of();
        var params = new net.minecraft.world.level.storage.loot.LootParams.Builder(level)
                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ORIGIN, net.minecraft.world.phys.Vec3.atCenterOf(pos))
                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.TOOL, tool);
        if (blockEntity != null) params.withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.BLOCK_ENTITY, blockEntity);
        if (entity != null) params.withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.THIS_ENTITY, entity);
        return getDrops(state, params);
    }
    /** What the block's loot table rolls with these parameters (origin, tool, and any of entity, block entity, explosion radius). */
    public static List<ItemStack> getDrops(BlockState state, net.minecraft.world.level.storage.loot.LootParams.Builder params) {
        params.withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.BLOCK_STATE, state);
        return params.getLevel().getServer().reloadableRegistries().getLootTable(state.getBlock().getLootTable())
                .getRandomItems(params.create(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.BLOCK));
    }

    @Override protected MapCodec<? extends Block> codec() { return CODEC; }
    @Override protected Block asBlock() { return this; }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}
    protected final void registerDefaultState(BlockState state) { defaultBlockState = state; }
    public final BlockState defaultBlockState() { return defaultBlockState; }
    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }
    public BlockState getStateForPlacement(BlockPlaceContext context) { return defaultBlockState(); }

    @Override public Item asItem() { return Item.BY_BLOCK.getOrDefault(this, net.minecraft.world.item.Items.AIR); }
    public String getDescriptionId() {
        if (descriptionId == null) {
            net.minecraft.resources.ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(this);
            descriptionId = "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        }
        return descriptionId;
    }
    public MutableComponent getName() { return Component.translatable(getDescriptionId()); }
    public float getExplosionResistance() { return explosionResistance; }
    public SoundType getSoundType(BlockState state) { return soundType; }

    public void animateTick(BlockState state, Level level, BlockPos pos, net.minecraft.util.RandomSource random) {}
    public void wasExploded(Level level, BlockPos pos, Explosion explosion) {}
    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {}
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) { return state; }
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {}
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) { return new ItemStack(this); }
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> lines, TooltipFlag flag) {}
    public boolean dropFromExplosion(Explosion explosion) { return true; }

    // NeoForge's IBlockExtension hooks the mod overrides.
    /** An explosion breaks the block: it is removed (block entity and all), then told it was exploded. */
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        wasExploded(level, pos, explosion);
    }
    public SoundType getSoundType(BlockState state, LevelReader level, BlockPos pos, Entity entity) { return getSoundType(state); }
    /**
     * Always null here; NeoForge's default works out the vanilla result for tool actions such as
     * axe stripping.
     */
    public BlockState getToolModifiedState(BlockState state, UseOnContext context, ItemAbility ability, boolean simulate) { return null; }
    public void onCaughtFire(BlockState state, Level level, BlockPos pos, Direction face, LivingEntity igniter) {}
    public boolean canConnectRedstone(BlockState state, BlockGetter level, BlockPos pos, Direction dir) { return state.isSignalSource() && dir != null; }

    @Override public String toString() { return "Block{" + net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
