/*
 * Bone meal item that grows plants in one of three ways depending on where it is used. On full
 * water, or on a waterlogged bonemealable block, it runs random walks from the start block and
 * places sea plants. On grass with air above, it grows an island meadow. Anywhere else it applies
 * vanilla bone meal and then repeats it five blocks out in each horizontal direction. The
 * whole-chunk variant instead treats every column of the chunk. Sea plants come from plantsAt:
 * TIDAL and VANILLA read them from the biome's features into the static BIOMES cache, which is
 * cleared on server stop, while the other kinds use fixed mod block sets.
 */
package net.lorrotix.berksheeplesson.Item;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.BiomeGrassBlock;
import net.lorrotix.berksheeplesson.block.IslandPlants;
import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.lorrotix.berksheeplesson.block.TrackBlock;
import net.lorrotix.berksheeplesson.worldgen.PlantSwapFeature;
import net.lorrotix.berksheeplesson.worldgen.SeaPlantFeatures;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.dispenser.BlockSource;
import net.minecraft.core.dispenser.OptionalDispenseItemBehavior;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.AzaleaBlock;
import net.minecraft.world.level.block.BaseCoralWallFanBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.FungusBlock;
import net.minecraft.world.level.block.GrassBlock;
import net.minecraft.world.level.block.GrowingPlantHeadBlock;
import net.minecraft.world.level.block.MossBlock;
import net.minecraft.world.level.block.MushroomBlock;
import net.minecraft.world.level.block.NyliumBlock;
import net.minecraft.world.level.block.SeaPickleBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/** Bone meal that grows underwater plants and island meadows, chosen by its {@link Kind}. */
public class AquaticBoneMealItem extends BoneMealItem {

    /**
     * Number of random walks grow makes per use, also passed to the meadow grower. Walk i takes i
     * / 16 steps, so walks 0 to 15 all land on the start block and the last sixteen take 15 steps
     * each.
     */
    private static final int TRIES = 256;

    /**
     * Chooses the plant family on dry grass and which sea plants plantsAt returns.
     */
    private final Kind kind;
    /**
     * When true, useOn and dispense both go straight to growChunk and skip every other path.
     */
    private final boolean wholeChunk;

    /**
     * Single-target meal; the wholeChunk flag defaults to false.
     */
    public AquaticBoneMealItem(Kind kind, Properties properties) {
        this(kind, properties, false);
    }

    public AquaticBoneMealItem(Kind kind, Properties properties, boolean wholeChunk) {
        super(properties);
        this.kind = kind;
        this.wholeChunk = wholeChunk;
    }

    /**
     * Paths are tried in a fixed order: whole chunk, then water, then meadow grass, then vanilla
     * bone meal. On the client each taken path only returns success; the world changes and item
     * use happen on the server.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        var level = context.getLevel();
        var clicked = context.getClickedPos();
        var beside = clicked.relative(context.getClickedFace());
        var stack = context.getItemInHand();

        // Uses one item whatever the chunk held, even if nothing grew.
        if (wholeChunk) {
            if (!level.isClientSide) {
                growChunk((ServerLevel) level, new ChunkPos(clicked));
                stack.shrink(1);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // Start is the clicked block if it is full water, else the block on the clicked face, else
        // a clicked waterlogged bonemealable block. For example, clicking the top of sand under
        // water gives the water block above it.
        var start = isOpenWater(level, clicked) ? clicked
            : isOpenWater(level, beside) ? beside
                : level.getBlockState(clicked).getFluidState().is(FluidTags.WATER)
                    && level.getBlockState(clicked).getBlock() instanceof BonemealableBlock
                    ? clicked
                    : null;
        if (start != null) {
            if (!level.isClientSide) {
                grow((ServerLevel) level, start, clicked, context.getClickedFace());
                stack.shrink(1);
                // The effect plays at start, which can be the block beside the clicked one.
                level.levelEvent(1505, start, 0);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // Dry: grass with air above grows an island meadow. Anything else
        // falls through to vanilla bone meal, then spreads wider afterwards.
        var ground = level.getBlockState(clicked);
        // VANILLA gives no family, so its dry grass always falls through to vanilla bone meal
        // below.
        var family = switch (kind) {
            case TIDAL -> IslandPlants.Family.ofGround(ground);
            case ALGAE -> IslandPlants.Family.ALGAE;
            case FROZEN -> IslandPlants.Family.FROZEN;
            case ASHEN -> IslandPlants.Family.ASHEN;
            case VANILLA -> null;
        };
        // Both vanilla and mod grass qualify, but only with air directly above; a grass block
        // under any other block takes the vanilla path.
        if ((ground.getBlock() instanceof GrassBlock || ground.getBlock() instanceof BiomeGrassBlock)
            && family != null && level.getBlockState(clicked.above()).isAir()) {
            if (!level.isClientSide) {
                IslandPlants.meadow(
                    (ServerLevel) level, level.random, clicked, family, TRIES);
                stack.shrink(1);
                level.levelEvent(1505, clicked, 0);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // applyBonemeal uses up the item itself on success, so this path does not shrink the
        // stack.
        if (BoneMealItem.applyBonemeal(stack, level, clicked, context.getPlayer())) {
            if (!level.isClientSide) {
                // Passes the state read before vanilla bone meal ran, so spreading keys on the
                // original block even if the meal changed it.
                spreadWider((ServerLevel) level, clicked, ground);
                level.levelEvent(1505, clicked, 0);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // Nothing grew, so the click is left to other interactions.
        return InteractionResult.PASS;
    }

    /**
     * Greens a whole chunk: every column's surface grows its plants, under
     * water or on dry ground.
     */
    private void growChunk(ServerLevel level, ChunkPos chunk) {
        var random = level.random;

        // Visits all 256 columns, with x and z as offsets from the chunk's minimum corner.
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int worldX = chunk.getMinBlockX() + x;
                int worldZ = chunk.getMinBlockZ() + z;
                // Walk down the column past air, tracks and open water; the
                // first other block is the ground.
                int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, worldX, worldZ) - 1;
                // Stops at the minimum build height, so a column holding only air, tracks or full
                // water ends with pos just above that height.
                while (y > level.getMinBuildHeight()) {
                    var inspect = new BlockPos(worldX, y, worldZ);
                    var block = level.getBlockState(inspect);
                    if (!block.isAir()
                        && !(block.getBlock() instanceof TrackBlock)
                        && !isOpenWater(level, inspect)) {
                        break;
                    }
                    y--;
                }
                // First position above the ground. With a seabed top at y 40 and water from 41 to
                // 62, pos is at y 41.
                var pos = new BlockPos(worldX, y + 1, worldZ);
                // One water column in three gets a plant. plantsAt is read per column, so a biome
                // border inside the chunk is followed. A null alignment rules out wall fans.
                if (isOpenWater(level, pos)) {
                    if (random.nextInt(3) == 0) {
                        place(level, random, pos, plantsAt(level, pos), null);
                    }
                } else {
                    // Dry columns take the topmost non-air block from the heightmap as the floor,
                    // not the block the walk stopped at.
                    int height = level.getHeight(Heightmap.Types.WORLD_SURFACE, worldX, worldZ);
                    var ground = new BlockPos(worldX, height - 1, worldZ);
                    var floor = level.getBlockState(ground);
                    if (floor.getBlock() instanceof GrassBlock || floor.getBlock() instanceof BiomeGrassBlock) {
                        // One grass column in four is planted.
                        if (random.nextInt(4) == 0) {
                            var family = switch (kind) {
                                case TIDAL -> IslandPlants.Family.ofGround(floor);
                                case ALGAE -> IslandPlants.Family.ALGAE;
                                case FROZEN -> IslandPlants.Family.FROZEN;
                                case ASHEN -> IslandPlants.Family.ASHEN;
                                case VANILLA -> null;
                            };
                            // Mostly grass, some ferns and, for island families, a few shrubs.
                            int choice = random.nextInt(100);
                            Block planted = family == null ? (choice < 85 ? Blocks.SHORT_GRASS : Blocks.FERN)
                                : choice < 80 ? family.grass()
                                    : choice < 96 ? family.fern() : family.shrub();
                            var plant = planted.defaultBlockState();
                            // Only plant into air, never over an existing block.
                            if (level.getBlockState(ground.above()).isAir()
                                && plant.canSurvive(level, ground.above())) {
                                // Block.UPDATE_ALL: neighbour updates and a client resend.
                                level.setBlock(ground.above(), plant, Block.UPDATE_ALL);
                            }
                        }
                    } else if (floor.getBlock() instanceof BonemealableBlock grow
                        && !leftAlone(floor) && grow.isValidBonemealTarget(level, ground, floor)) {
                        grow.performBonemeal(level, random, ground, floor);
                    }
                }
            }
        }
        // Bone meal particles at the chunk's middle and near each of its corners.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, chunk.getMiddleBlockX(), chunk.getMiddleBlockZ());
        level.levelEvent(1505, new BlockPos(chunk.getMiddleBlockX(), y, chunk.getMiddleBlockZ()), 0);
        // Offsets 2 and 13 sit two blocks in from each edge of the chunk's 0 to 15 range.
        for (int[] offset : new int[][] {{2, 2}, {13, 2}, {2, 13}, {13, 13}}) {
            int x = chunk.getMinBlockX() + offset[0];
            int z = chunk.getMinBlockZ() + offset[1];
            level.levelEvent(1505,
                new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z), 0);
        }
    }

    /** Bonemealable surface blocks the whole-chunk meal skips. */
    private static boolean leftAlone(BlockState state) {
        // Only growChunk consults this list; single-target use still meals these blocks.
        var block = state.getBlock();
        return block instanceof AzaleaBlock
            || block instanceof MushroomBlock
            || block instanceof FungusBlock
            || block instanceof MossBlock
            || block instanceof TrackBlock;
    }

    /** A water block holding a full level of water. */
    private static boolean isOpenWater(Level level, BlockPos pos) {
        // Requires the plain water block, so waterlogged blocks never count. Amount 8 excludes
        // flowing water below full level.
        var state = level.getBlockState(pos);
        return state.is(Blocks.WATER) && level.getFluidState(pos).getAmount() == 8;
    }

    /**
     * After vanilla bone meal on grass, moss or nylium, also meals the same
     * block found five blocks away in each horizontal direction.
     */
    private static void spreadWider(ServerLevel level, BlockPos pos, BlockState before) {
        // Only vanilla grass, moss and nylium spread; mod grass blocks do not.
        var spreads = before.getBlock() instanceof GrassBlock
            || before.getBlock() instanceof MossBlock
            || before.getBlock() instanceof NyliumBlock;
        if (!spreads) {
            return;
        }
        var random = level.random;
        // Clicking (0, 64, 0) tries around (5, 64, 0), (-5, 64, 0), (0, 64, 5) and (0, 64, -5).
        for (var direction : Direction.Plane.HORIZONTAL) {
            var neighbour = pos.relative(direction, 5);
            // The search matches only the clicked block's own type, so grass never spreads the
            // meal onto nearby moss.
            var target = findSurface(level, neighbour, before.getBlock());
            if (target == null) {
                continue;
            }
            var state = level.getBlockState(target);
            if (state.getBlock() instanceof BonemealableBlock grow
                && grow.isValidBonemealTarget(level, target, state)) {
                // Each neighbour gets a full bone meal of its own, with no extra item used.
                grow.performBonemeal(level, random, target, state);
            }
        }
    }

    /**
     * The highest position within two blocks above or below the point that is
     * the given block with air above it, or null if there is none.
     */
    @Nullable
    private static BlockPos findSurface(ServerLevel level, BlockPos pos, Block block) {
        // Scans from two above down to two below, so the highest match wins. If both y+1 and y-1
        // qualify, y+1 is returned.
        for (int dy = 2; dy >= -2; dy--) {
            var candidate = pos.above(dy);
            if (level.getBlockState(candidate).is(block)
                && level.getBlockState(candidate.above()).isAir()) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * First meals the clicked block when it is a waterlogged plant that accepts it, then runs
     * TRIES walks from start that place new sea plants.
     */
    private void grow(ServerLevel level, BlockPos start, BlockPos clicked, Direction fromDirection) {
        var random = level.random;

        var clickedState = level.getBlockState(clicked);
        if (clickedState.getBlock() instanceof BonemealableBlock plant
            && (clickedState.getFluidState().is(FluidTags.WATER) && plant.isValidBonemealTarget(level, clicked, clickedState))) {
            plant.performBonemeal(level, random, clicked, clickedState);
        }

        // Read once at the start; only TIDAL re-reads it later.
        Plants biome = plantsAt(level, start);
        // Random walks from the start; a walk that hits a full block is dropped.
        tries:
        for (int i = 0; i < TRIES; i++) {
            var current = start;
            // Walk i takes i / 16 steps, so try 255 wanders up to 15 blocks in x and z.
            for (int j = 0; j < i / 16; j++) {
                current = current.offset(
                    level.random.nextInt(3) - 1,
                    (level.random.nextInt(3) - 1) * level.random.nextInt(3) / 2,
                    level.random.nextInt(3) - 1);
                // Abandons the whole try, so plants never end up on the far side of solid blocks.
                if (level.getBlockState(current).isCollisionShapeFullBlock(level, current)) {
                    continue tries;
                }
            }
            // Once changed, the biome stays changed for all later tries, including ones that land
            // back near start.
            if (kind == Kind.TIDAL && current.distManhattan(start) > 4) {
                // Tidal meal follows the biome once it wanders away from the start.
                biome = plantsAt(level, current);
            }
            var placed = level.getBlockState(current);
            if (isOpenWater(level, current)) {
                // Only try 0, which always sits on start, carries the clicked face. A wall fan
                // placed there faces that way and so hangs on the clicked block.
                place(level, random, current, biome, i == 0 ? fromDirection : null);
            } else if (biome.seagrass().contains(placed.getBlock())
                && random.nextInt(10) == 0
                && placed.getBlock() instanceof BonemealableBlock tall) {
                tall.performBonemeal(level, random, current, placed);
            }
        }
    }

    private static void place(ServerLevel level, RandomSource random, BlockPos pos,
                              Plants biome, @Nullable Direction align) {
        // Weights are 60, 14, 16 and 4, and an empty list drops out. With only seagrass and kelp,
        // total is 74: rolls 0 to 59 give seagrass and 60 to 73 give kelp.
        int seagrass = biome.seagrass().isEmpty() ? 0 : 60;
        int kelp = biome.kelp().isEmpty() ? 0 : 14;
        int coral = biome.corals().isEmpty() ? 0 : 16;
        int pickle = biome.pickles().isEmpty() ? 0 : 4;
        int total = seagrass + kelp + coral + pickle;
        // All four lists empty leaves nothing to place.
        if (total == 0) {
            return;
        }
        int roll = random.nextInt(total);
        if (roll < seagrass) {
            var state = pick(biome.seagrass(), random).defaultBlockState();
            if (state.canSurvive(level, pos)) {
                level.setBlock(pos, state, Block.UPDATE_ALL);
            }
        } else if ((roll -= seagrass) < kelp) {
            var chosen = biome.kelp().get(random.nextInt(biome.kelp().size()));
            growKelp(level, random, pos, chosen);
        } else if ((roll -= kelp) < coral) {
            placeCoral(level, random, pos, biome.corals(), align);
        } else {
            var state = pick(biome.pickles(), random).defaultBlockState()
                .setValue(SeaPickleBlock.PICKLES, 1 + random.nextInt(4));
            if (state.canSurvive(level, pos)) {
                level.setBlock(pos, state, Block.UPDATE_ALL);
            }
        }
    }

    /** Grows a kelp column of up to nine blocks, kept below the water's top. */
    private static void growKelp(ServerLevel level, RandomSource random, BlockPos pos, Kelp kelp) {
        var head = kelp.head().defaultBlockState();
        // Only the head is checked at the base; later blocks are checked only for open water.
        if (!head.canSurvive(level, pos)) {
            return;
        }
        // Target height 2 to 9 blocks.
        int height = 2 + random.nextInt(8);
        int top = 0;
        // Grows only while the next two blocks up are full water, so the head always has water
        // above it. With water from pos to pos+3 and air at pos+4, top ends at 2: stems at 0 and
        // 1, head at 2.
        while (top + 1 < height
            && isOpenWater(level, pos.above(top + 1))
            && isOpenWater(level, pos.above(top + 2))) {
            top++;
        }
        for (int y = 0; y < top; y++) {
            // Stems go in first, updating clients without neighbour updates; the head is placed
            // last with full updates.
            level.setBlock(pos.above(y), kelp.stem().defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        if (head.hasProperty(GrowingPlantHeadBlock.AGE)) {
            // Sets the head's age to a value from 20 to 23 where the block has one.
            head = head.setValue(GrowingPlantHeadBlock.AGE, 20 + random.nextInt(4));
        }
        level.setBlock(pos.above(top), head, Block.UPDATE_ALL);
    }

    private static void placeCoral(ServerLevel level, RandomSource random, BlockPos pos,
                                   List<Block> corals, @Nullable Direction align) {
        // Only a horizontal face picks wall fans, facing that way. If none is listed or none can
        // stay, a floor coral is tried instead.
        if (align != null && align.getAxis().isHorizontal()) {
            var fans = new ArrayList<Block>();
            for (var block : corals) {
                if (block instanceof BaseCoralWallFanBlock) {
                    fans.add(block);
                }
            }
            if (!fans.isEmpty()) {
                var state = pick(fans, random).defaultBlockState().setValue(BaseCoralWallFanBlock.FACING, align);
                if (state.canSurvive(level, pos)) {
                    level.setBlock(pos, state, Block.UPDATE_ALL);
                    return;
                }
            }
        }
        var floors = new ArrayList<Block>();
        for (var block : corals) {
            if (!(block instanceof BaseCoralWallFanBlock)) {
                floors.add(block);
            }
        }
        if (floors.isEmpty()) {
            return;
        }
        var state = pick(floors, random).defaultBlockState();
        // Floor corals go into water, so they are placed waterlogged where the block allows it.
        if (state.hasProperty(BlockStateProperties.WATERLOGGED)) {
            state = state.setValue(BlockStateProperties.WATERLOGGED, true);
        }
        if (state.canSurvive(level, pos)) {
            level.setBlock(pos, state, Block.UPDATE_ALL);
        }
    }

    /**
     * Uniform choice. Every caller reaches it only with a non-empty list, since nextInt would
     * reject a size of zero.
     */
    private static Block pick(List<Block> blocks, RandomSource random) {
        return blocks.get(random.nextInt(blocks.size()));
    }

    /** A kelp species: its growing head block and its stem block. */
    private record Kelp(Block head, Block stem) {
    }

    /**
     * What grows under water at a spot: a biome's own plants, or a kind's fixed family.
     *
     * @param corals empty, except in biomes that produce coral from bone meal
     */
    private record Plants(List<Block> seagrass, List<Kelp> kelp, List<Block> corals, List<Block> pickles) {
        /**
         * Copy with its coral list replaced and the other lists kept.
         */
        Plants withCoral(List<Block> coral) {
            return new Plants(seagrass, kelp, coral, pickles);
        }
    }

    /**
     * Coral is added for every kind, the fixed families included, when the biome produces coral
     * from bone meal.
     */
    private Plants plantsAt(ServerLevel level, BlockPos pos) {
        var biome = level.getBiome(pos);
        Plants plants = switch (kind) {
            case TIDAL, VANILLA -> biomePlants(biome);
            case ALGAE -> new Plants(List.of(ModBlocks.ALGAE_SEAGRASS.get()),
                List.of(new Kelp(ModBlocks.ALGAE_KELP.get(), ModBlocks.ALGAE_KELP_PLANT.get())),
                List.of(), List.of(ModBlocks.ALGAE_SEA_PICKLE.get()));
            case FROZEN -> new Plants(List.of(ModBlocks.FROZEN_SEAGRASS.get()),
                List.of(new Kelp(ModBlocks.ICE_KELP.get(), ModBlocks.ICE_KELP_PLANT.get())),
                List.of(), List.of(ModBlocks.FROZEN_SEA_PICKLE.get()));
            case ASHEN -> new Plants(List.of(ModBlocks.ASHEN_SEAGRASS.get()),
                List.of(new Kelp(ModBlocks.ASHEN_KELP.get(), ModBlocks.ASHEN_KELP_PLANT.get())),
                List.of(), List.of(ModBlocks.ASHEN_SEA_PICKLE.get()));
        };
        return biome.is(BiomeTags.PRODUCES_CORALS_FROM_BONEMEAL) ? plants.withCoral(vanillaCorals()) : plants;
    }

    /**
     * Filled on first call and then kept; unlike BIOMES it is never cleared on server stop.
     */
    private static List<Block> vanillaCorals;

    /** Every registered block tagged as coral or wall coral, read once. */
    private static List<Block> vanillaCorals() {
        if (vanillaCorals == null) {
            var corals = new ArrayList<Block>();
            // Tests each block's default state against the coral and wall coral tags.
            for (var block : BuiltInRegistries.BLOCK) {
                var state = block.defaultBlockState();
                if (state.is(BlockTags.CORALS) || state.is(BlockTags.WALL_CORALS)) {
                    corals.add(block);
                }
            }
            vanillaCorals = List.copyOf(corals);
        }
        return vanillaCorals;
    }

    /**
     * The sea plants a biome's features place, with the biome's plant swaps
     * applied to vanilla seagrass and kelp. A biome with none grows plain
     * seagrass. Cached per biome.
     */
    private static Plants biomePlants(Holder<Biome> biome) {
        // The lock covers only lookup and store, not the build. Two threads can both build the
        // same biome's plants, and the later store overwrites the earlier one.
        synchronized (BIOMES) {
            var known = BIOMES.get(biome.value());
            if (known != null) {
                return known;
            }
        }
        var seagrass = new ArrayList<Block>();
        var kelp = new ArrayList<Kelp>();
        var pickles = new ArrayList<Block>();
        var swaps = new ArrayList<PlantSwapFeature.Config>();
        // Visits every generation step's placed features and reads each configured feature they
        // yield.
        for (var step : biome.value().getGenerationSettings().features()) {
            for (var placed : step) {
                placed.value().getFeatures().forEach(
                    configured -> read(configured, seagrass, kelp, pickles, swaps, biome));
            }
        }
        // Swaps are applied in collection order. Only entries still vanilla seagrass or kelp are
        // replaced, so the first matching swap wins.
        for (var swap : swaps) {
            seagrass.replaceAll(block -> block == Blocks.SEAGRASS ? swap.seagrass() : block);
            kelp.replaceAll(plant -> plant.head() == Blocks.KELP
                ? new Kelp(swap.kelp(), swap.kelpPlant()) : plant);
        }
        // Removes duplicates from repeated features, which would otherwise skew pick toward one
        // block. Kelp relies on record equality for this.
        var plants = new Plants(
            seagrass.stream().distinct().toList(),
            kelp.stream().distinct().toList(), List.of(),
            pickles.stream().distinct().toList());
        // A biome with no sea features, such as a dry one, still grows plain seagrass.
        if (plants.seagrass().isEmpty() && plants.kelp().isEmpty() && plants.pickles().isEmpty()) {
            plants = new Plants(List.of(Blocks.SEAGRASS), plants.kelp(), plants.corals(), plants.pickles());
        }
        synchronized (BIOMES) {
            BIOMES.put(biome.value(), plants);
        }
        return plants;
    }

    /** Collects the plants one configured feature places. */
    private static void read(ConfiguredFeature<?, ?> configured, List<Block> seagrass,
                             List<Kelp> kelp, List<Block> pickles,
                             List<PlantSwapFeature.Config> swaps, Holder<Biome> biome) {
        // Vanilla features match by identity first; mod plants match by their config types.
        var feature = configured.feature();
        var config = configured.config();
        if (feature == Feature.SEAGRASS) {
            seagrass.add(Blocks.SEAGRASS);
        } else if (feature == Feature.KELP) {
            kelp.add(new Kelp(Blocks.KELP, Blocks.KELP_PLANT));
        } else if (feature == Feature.SEA_PICKLE) {
            pickles.add(Blocks.SEA_PICKLE);
        } else if (config instanceof SeaPlantFeatures.SeagrassConfig grass) {
            seagrass.add(grass.seagrass());
        } else if (config instanceof SeaPlantFeatures.KelpConfig kelpConfig) {
            kelp.add(new Kelp(kelpConfig.kelp(), kelpConfig.kelpPlant()));
        } else if (config instanceof SeaPlantFeatures.PickleConfig pickleConfig) {
            pickles.add(pickleConfig.pickle());
        } else if (config instanceof PlantSwapFeature.Config swap && biome.is(swap.biomes())) {
            swaps.add(swap);
        }
    }

    /** Plants read per biome, keyed by identity. */
    private static final Map<Biome, Plants> BIOMES = new IdentityHashMap<>();

    /** Clears the biome cache when the server stops. */
    @EventBusSubscriber(modid = "berksheepmod")
    public static final class Forget {
        private Forget() {
        }

        @SubscribeEvent
        public static void onStopped(ServerStoppedEvent event) {
            // Uses the same lock as biomePlants, so a clear cannot interleave with a lookup or
            // store.
            synchronized (BIOMES) {
                BIOMES.clear();
            }
        }
    }

    /**
     * Selects the plant family for each use: fixed mod sets, the biome's own plants, or vanilla.
     */
    public enum Kind {
        TIDAL,
        ALGAE,
        FROZEN,
        ASHEN,
        /** Biome plants under water and vanilla grass on land; no island plant family. */
        VANILLA
    }

    /**
     * Dispenser use: grows the whole chunk, or the underwater plants in front.
     * Returns whether the meal was used.
     */
    public boolean dispense(ServerLevel level, BlockPos front, Direction facing) {
        // Whole-chunk meal always reports use, even where nothing grew.
        if (wholeChunk) {
            growChunk(level, new ChunkPos(front));
            return true;
        }
        var facingState = level.getBlockState(front);
        // && binds tighter than ||: full water, or a waterlogged bonemealable block.
        boolean wet = isOpenWater(level, front)
            || facingState.getFluidState().is(FluidTags.WATER)
                && facingState.getBlock() instanceof BonemealableBlock;
        if (wet) {
            // Front acts as both start and clicked block. The opposite of the dispenser's facing
            // hangs a fan on the block beyond front, facing back toward the dispenser.
            grow(level, front, front, facing.getOpposite());
            level.levelEvent(1505, front, 0);
            return true;
        }
        // False lets registerDispenser fall back to vanilla crop growing.
        return false;
    }

    /**
     * Registers the dispense behaviour for one of these bone meals. Where it
     * finds no water it falls back to vanilla crop growing.
     */
    public static void registerDispenser(Item item) {
        DispenserBlock.registerBehavior(item,
            new OptionalDispenseItemBehavior() {
                @Override
                protected ItemStack execute(BlockSource source, ItemStack stack) {
                    var level = source.level();
                    var facing = source.state().getValue(DispenserBlock.FACING);
                    var front = source.pos().relative(facing);
                    // The cast requires that only AquaticBoneMealItem instances are registered
                    // here.
                    boolean used = ((AquaticBoneMealItem) stack.getItem()).dispense(level, front, facing);
                    if (used) {
                        // dispense never changes the stack, so the item is used here.
                        stack.shrink(1);
                    } else if (BoneMealItem.growCrop(stack, level, front)) {
                        level.levelEvent(1505, front, 0);
                        used = true;
                    }
                    // Tells the dispenser whether the meal did anything.
                    setSuccess(used);
                    return stack;
                }
            });
    }
}
