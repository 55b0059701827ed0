/*
 * Trims a wrapped block model whose quads cover a 3x3 area of blocks, keeping only the cells the
 * block spreads into. getModelData works out a nine-bit mask for each position from the water and
 * block states around it and the static whirlpool list. It attaches that mask to the model data
 * and also stores it with the block state in a per-thread slot. Both getQuads overloads take the
 * mask from the data, or else from that slot when the state matches, and drop each quad whose
 * centre falls in an unset cell. Baking wraps the matching models whenever models are baked, while
 * Check wraps again any found unwrapped at login and logs the counters a minute later; every other
 * model method passes straight through.
 */
package net.lorrotix.berksheeplesson.block.client;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiPredicate;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.lorrotix.berksheeplesson.block.TrackBlock;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.IQuadTransformer;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;
import net.neoforged.neoforge.common.util.TriState;

import org.slf4j.Logger;

/**
 * Wraps an algae sheet model whose quads cover a 3x3 area and drops the quads
 * of every neighbouring cell the algae does not spread into.
 */
public final class AlgaeSpread implements BakedModel
{
    /**
     * Bitmask of the cells whose quads are kept, one bit per cell of the 3x3.
     */
    private static final ModelProperty<Integer> SPREAD = new ModelProperty<>();

    /**
     * The whirlpools as {@code {x, z, radius}}; algae inside one is not drawn.
     */
    private static volatile double[][] whirlpools = new double[0][];

    /**
     * Swaps the whole array reference in one volatile write, so swallowed sees either the old
     * array or the new one; each entry must hold at least three values, read as x, z and radius.
     */
    public static void setWhirlpools(double[][] pools)
    {
        whirlpools = pools;
    }

    /**
     * Optional filter on which neighbour offsets are considered; only read
     * while {@link #BYPASS} is set.
     */
    public static final ThreadLocal<BiPredicate<Integer, Integer>> LEVEL_WITH =
        new ThreadLocal<>();

    /**
     * True when the point lies strictly inside any whirlpool circle, compared by squared distance
     * so no square root is taken; e.g. a pool {10, 10, 3} swallows (12, 11.5) since 4 + 2.25 =
     * 6.25 < 9, but not (13, 10) since 9 is not less than 9. An empty array gives false.
     */
    public static boolean swallowed(final double x, final double z)
    {
        for (final double[] w : whirlpools)
        {
            final double dx = x - w[0];
            final double dz = z - w[1];
            if (dx * dx + dz * dz < w[2] * w[2])
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Index of the block's own cell: cell(0, 0) = 1 * 3 + 1 = 4.
     */
    private static final int OWN = cell(0, 0);
    /**
     * All nine bits set, 511; a mask equal to this keeps every quad, so getQuads skips filtering
     * and returns the wrapped list.
     */
    private static final int ALL = (1 << 9) - 1;

    /**
     * The model every call delegates to; only the quad lists returned from it are ever changed.
     */
    private final BakedModel wrapped;

    private AlgaeSpread(final BakedModel wrapped)
    {
        this.wrapped = wrapped;
    }

    /**
     * Maps offsets of -1..1 on each axis to indices 0..8, X major then Z; e.g. (-1, -1) is 0, (1,
     * -1) is 6 and (1, 1) is 8. Offsets outside -1..1 would fall outside 0..8.
     */
    private static int cell(final int dx, final int dz)
    {
        return (dx + 1) * 3 + (dz + 1);
    }

    /**
     * Which of the nine cells a quad lies in, read from the average X and Z of
     * its four corners. Quads with too little vertex data count as the block's
     * own cell.
     */
    private static int cellOf(final BakedQuad quad)
    {
        final int[] vertices = quad.getVertices();
        if (vertices.length < 4 * IQuadTransformer.STRIDE)
        {
            return OWN;
        }

        float x = 0;
        float z = 0;
        // Sums the X and Z of the four corners, stored as raw float bits at the POSITION offset of
        // each STRIDE-long vertex, with Z two ints after X.
        for (int corner = 0; corner < 4; corner++)
        {
            final int at = corner * IQuadTransformer.STRIDE + IQuadTransformer.POSITION;
            x += Float.intBitsToFloat(vertices[at]);
            z += Float.intBitsToFloat(vertices[at + 2]);
        }

        // The average is the quad's centre; e.g. a quad spanning X 1 to 2 has centre 1.5, past
        // 1.01, so it lands in the +X column.
        return cell(side(x / 4), side(z / 4));
    }

    /**
     * Which side of the block a centre coordinate falls on, with a small
     * tolerance around the block's edges.
     */
    private static int side(final float centre)
    {
        // Centres up to 0.01 outside the block's 0..1 range still count as the block's own, so a
        // quad centred exactly on an edge, such as 1.0 or -0.005, stays in the middle column.
        if (centre < -0.01f) return -1;
        if (centre > 1.01f) return 1;
        return 0;
    }

    @Override
    public ModelData getModelData(final BlockAndTintGetter level, final BlockPos pos,
                                  final BlockState state, final ModelData data)
    {
        // When the block itself sits in a whirlpool, the mask is 0 and getQuads keeps no quad, not
        // even those of the block's own cell.
        if (!BYPASS.get() && swallowed(pos.getX() + 0.5, pos.getZ() + 0.5))
        {
            return data.derive().with(SPREAD, 0).build();
        }

        // The own cell is set from the start; each of the eight neighbours adds its bit only if it
        // passes the optional filter and spreadsInto.
        int mask = 1 << OWN;
        // The filter is read only under BYPASS, and a null filter lets every neighbour through.
        final BiPredicate<Integer, Integer> levelWith = BYPASS.get() ? LEVEL_WITH.get() : null;

        for (int dx = -1; dx <= 1; dx++)
        {
            for (int dz = -1; dz <= 1; dz++)
            {
                if ((dx != 0 || dz != 0) &&
                    (levelWith == null || levelWith.test(dx, dz)) &&
                    spreadsInto(level, pos, pos.offset(dx, 0, dz)))
                {
                    // E.g. if only the +X neighbour (1, 0) is spread into, the mask is 1 << 4 | 1
                    // << 7 = 16 + 128 = 144.
                    mask |= 1 << cell(dx, dz);
                }
            }
        }

        // The whirlpool early return above neither counts the call nor updates LAST.
        MODEL_DATA_CALLS.incrementAndGet();
        // Remembered per thread for quad requests that arrive without this data.
        LAST.set(new Object[] { state, mask });

        // derive builds new model data carrying the mask alongside the entries already in data.
        return data.derive().with(SPREAD, mask).build();
    }

    /**
     * Holds the last state and its mask computed on this thread, compared by identity in getQuads,
     * so any later request for the same state object on this thread reuses that mask.
     */
    private static final ThreadLocal<Object[]> LAST = new ThreadLocal<>();
    /**
     * Counters read only for the log in Check.onTick; apart from MODEL_DATA_CALLS they are bumped
     * only for requests with a null side.
     */
    static final AtomicLong MODEL_DATA_CALLS = new AtomicLong();
    static final AtomicLong FROM_DATA = new AtomicLong();
    static final AtomicLong FROM_LAST = new AtomicLong();
    static final AtomicLong UNTRIMMED = new AtomicLong();

    /**
     * When set on a thread, whirlpools are ignored and {@link #LEVEL_WITH}
     * may limit which neighbours are checked.
     */
    public static final ThreadLocal<Boolean> BYPASS = ThreadLocal.withInitial(() -> false);

    private static boolean spreadsInto(final BlockAndTintGetter level, final BlockPos pos,
                                       final BlockPos cell)
    {
        // Only neighbours in the same chunk are looked at.
        if ((cell.getX() >> 4) != (pos.getX() >> 4) ||
            (cell.getZ() >> 4) != (pos.getZ() >> 4))
        {
            // Shifting right by 4 gives the chunk coordinate, rounded down for negatives too; e.g.
            // X 15 and 16 are in chunks 0 and 1, and X -1 and 0 are in chunks -1 and 0, so a
            // neighbour across that border is not spread into.
            return false;
        }

        // The neighbour's own centre must be clear of whirlpools too, unless BYPASS is set.
        if (!BYPASS.get() && swallowed(cell.getX() + 0.5, cell.getZ() + 0.5))
        {
            return false;
        }

        // The neighbour must stand over a water source.
        final BlockPos below = cell.below();
        final FluidState under = level.getFluidState(below);

        // Flowing water, or any fluid outside the water tag, stops the spread.
        if (!under.is(FluidTags.WATER) || !under.isSource())
        {
            return false;
        }

        // Open water only: nothing solid in the water block.
        if (!level.getBlockState(below).getCollisionShape(level, below).isEmpty())
        {
            return false;
        }

        // Even open source water does not count when the block below is an algae whirlpool.
        if (level.getBlockState(below).is(ModBlocks.ALGAE_WHIRLPOOL.get()))
        {
            return false;
        }

        // The neighbour itself must be air or a track.
        final BlockState seat = level.getBlockState(cell);
        // Any block whose class extends TrackBlock qualifies, besides air.
        return seat.isAir() || seat.getBlock() instanceof TrackBlock;
    }

    @Override
    public List<BakedQuad> getQuads(final BlockState state, @Nullable final Direction side,
                                    final RandomSource rand, final ModelData data,
                                    @Nullable final RenderType renderType)
    {
        // The wrapped list is fetched first and returned as it is whenever no trimming applies.
        final List<BakedQuad> quads = wrapped.getQuads(state, side, rand, data, renderType);

        // Prefer the mask in the model data, else the last one computed for this state.
        Integer mask = data.get(SPREAD);

        if (mask != null)
        {
            if (side == null)
            {
                FROM_DATA.incrementAndGet();
            }
        }
        else
        {
            // Fallback for requests made without the mask: the remembered mask is used only if it
            // was computed for this very state object.
            final Object[] last = LAST.get();
            if (last != null && last[0] == state)
            {
                mask = (Integer) last[1];
                if (side == null)
                {
                    FROM_LAST.incrementAndGet();
                }
            }
            else if (side == null)
            {
                // Neither source has a mask, so this request is drawn whole.
                UNTRIMMED.incrementAndGet();
            }
        }

        // A missing mask, the full mask or an empty list returns the wrapped list itself;
        // otherwise a new list holds the kept quads in their original order.
        if (mask == null || mask == ALL || quads.isEmpty())
        {
            return quads;
        }

        final List<BakedQuad> kept = new ArrayList<>(quads.size());
        for (final BakedQuad quad : quads)
        {
            // E.g. with mask 144, only quads centred in cell 4 (own) and cell 7 (+X) are kept.
            if ((mask & (1 << cellOf(quad))) != 0) kept.add(quad);
        }
        return kept;
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable final BlockState state, @Nullable final Direction side,
                                    final RandomSource rand)
    {
        // No model data here, so only the last mask computed for this state on this thread is used.
        final List<BakedQuad> quads = wrapped.getQuads(state, side, rand);
        final Object[] last = LAST.get();
        // A null state or a missing or mismatched LAST returns the list untrimmed without bumping
        // UNTRIMMED.
        if (state == null || last == null || last[0] != state || quads.isEmpty()) return quads;

        final int mask = (Integer) last[1];

        if (side == null) FROM_LAST.incrementAndGet();
        if (mask == ALL) return quads;

        final List<BakedQuad> kept = new ArrayList<>(quads.size());
        for (final BakedQuad quad : quads)
        {
            if ((mask & (1 << cellOf(quad))) != 0) kept.add(quad);
        }
        return kept;
    }

    /**
     * This and every later method of the model pass straight to the wrapped model.
     */
    @Override
    public ChunkRenderTypeSet getRenderTypes(final BlockState state, final RandomSource rand,
                                             final ModelData data)
    {
        return wrapped.getRenderTypes(state, rand, data);
    }

    @Override
    public List<RenderType> getRenderTypes(final ItemStack stack, final boolean fabulous)
    {
        return wrapped.getRenderTypes(stack, fabulous);
    }

    @Override
    public List<BakedModel> getRenderPasses(final ItemStack stack, final boolean fabulous)
    {
        return wrapped.getRenderPasses(stack, fabulous);
    }

    @Override
    public boolean useAmbientOcclusion()
    {
        return wrapped.useAmbientOcclusion();
    }

    @Override
    public TriState useAmbientOcclusion(final BlockState state, final ModelData data,
                                        final RenderType renderType)
    {
        return wrapped.useAmbientOcclusion(state, data, renderType);
    }

    @Override
    public boolean isGui3d()
    {
        return wrapped.isGui3d();
    }

    @Override
    public boolean usesBlockLight()
    {
        return wrapped.usesBlockLight();
    }

    @Override
    public boolean isCustomRenderer()
    {
        return wrapped.isCustomRenderer();
    }

    @Override
    public TextureAtlasSprite getParticleIcon()
    {
        return wrapped.getParticleIcon();
    }

    @Override
    public TextureAtlasSprite getParticleIcon(final ModelData data)
    {
        return wrapped.getParticleIcon(data);
    }

    @Override
    public ItemTransforms getTransforms()
    {
        return wrapped.getTransforms();
    }

    @Override
    public ItemOverrides getOverrides()
    {
        return wrapped.getOverrides();
    }

    /**
     * On login, wraps again any algae block model that is no longer wrapped,
     * and a minute later logs how the trimming went.
     */
    @EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT)
    public static final class Check
    {
        private static final Logger LOG = LogUtils.getLogger();
        /**
         * -1 means idle; onLogin sets 0 to start counting client ticks, and onTick logs once when
         * the count reaches 1200 and then sets it back to -1.
         */
        private static int ticks = -1;

        private Check() {}

        @SubscribeEvent
        public static void onLogin(final ClientPlayerNetworkEvent.LoggingIn event)
        {
            ticks = 0;

            final BlockModelShaper shaper =
                Minecraft.getInstance().getBlockRenderer().getBlockModelShaper();

            final Map<BlockState, BakedModel> fixed = new HashMap<>();
            String found = null;
            int algae = 0;

            // Scans every registered block state, counting the algae ones and wrapping each algae
            // model found unwrapped.
            for (final BlockState state : Block.BLOCK_STATE_REGISTRY)
            {
                if (!isAlgae(state)) continue;
                algae++;

                final BakedModel model = shaper.getBlockModel(state);
                if (model instanceof AlgaeSpread) continue;

                // Only the first unwrapped model's class name is kept, for the warning below.
                if (found == null) found = model.getClass().getName();
                fixed.put(state, new AlgaeSpread(model));
            }

            // Nothing to wrap again, so the shaper's cache is left as it is.
            if (fixed.isEmpty())
            {
                LOG.info("[berksheepmod] Algae sheet trim: all {} algae block models are trimmed", algae);
                return;
            }

            // Rebuild the whole state-to-model cache with the rewrapped models.
            final Map<BlockState, BakedModel> all = new IdentityHashMap<>();
            // replaceCache takes the whole map, so every state is copied in, with the new wrapper
            // where one was made and the current model otherwise.
            for (final BlockState state : Block.BLOCK_STATE_REGISTRY)
            {
                final BakedModel model = fixed.get(state);
                all.put(state, model != null ? model : shaper.getBlockModel(state));
            }
            shaper.replaceCache(all);

            // Marks all loaded chunks for rebuilding so the wrapped models are used when they are
            // drawn again.
            Minecraft.getInstance().levelRenderer.allChanged();
            LOG.warn("[berksheepmod] Algae sheet trim: {} of {} algae block models had been replaced (by {}); wrapped again",
                fixed.size(), algae, found);
        }

        @SubscribeEvent
        public static void onTick(final ClientTickEvent.Post event)
        {
            if (ticks < 0) return;
            // Pre-increment: the first tick after login makes 1, so the log runs on the tick that
            // makes 1200.
            if (++ticks < 1200) return;
            ticks = -1;

            LOG.info("[berksheepmod] Algae sheet trim after a minute: {} asked, {} trimmed from data, {} trimmed from the last answer, {} drawn whole with no answer",
                MODEL_DATA_CALLS.get(), FROM_DATA.get(), FROM_LAST.get(), UNTRIMMED.get());
        }

        private static boolean isAlgae(final BlockState state)
        {
            final ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
            // Only block ids in the mod's namespace can match.
            if (id == null || !id.getNamespace().equals("berksheepmod")) return false;

            final String path = id.getPath();
            if (path.equals("sea_track") || path.equals("frozen_sea_track") || path.equals("ash_sea_track")) return true;
            // The three sea track ids match in every state, while phantom_track matches only when
            // its variant string contains surface=sea.
            return path.equals("phantom_track") &&
                BlockModelShaper.stateToModelLocation(state).variant().contains("surface=sea");
        }
    }

    /**
     * Wraps the algae block models whenever models are baked.
     */
    @EventBusSubscriber(modid = "berksheepmod", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Baking
    {
        private Baking() {}

        @SubscribeEvent
        public static void onModifyBakingResult(final ModelEvent.ModifyBakingResult event)
        {
            // setValue replaces the model in the event's map in place; a model that is already a
            // wrapper is left alone, so the wrapping never stacks.
            for (final Map.Entry<ModelResourceLocation, BakedModel> entry : event.getModels().entrySet())
            {
                if (isAlgae(entry.getKey()) && !(entry.getValue() instanceof AlgaeSpread))
                {
                    entry.setValue(new AlgaeSpread(entry.getValue()));
                }
            }
        }

        private static boolean isAlgae(final ModelResourceLocation key)
        {
            // The pattern only binds the name model, and a null key fails it.
            if (!(key instanceof ModelResourceLocation model) ||
                !model.id().getNamespace().equals("berksheepmod")) return false;

            // Item models use the inventory variant and are left untrimmed.
            if (model.variant().equals("inventory")) return false;

            // && binds tighter than ||, so the surface=sea test applies to phantom_track alone,
            // matching the rule in Check.isAlgae.
            return model.id().getPath().equals("sea_track") ||
                model.id().getPath().equals("frozen_sea_track") ||
                model.id().getPath().equals("ash_sea_track") ||
                model.id().getPath().equals("phantom_track") &&
                    model.variant().contains("surface=sea");
        }
    }
}
