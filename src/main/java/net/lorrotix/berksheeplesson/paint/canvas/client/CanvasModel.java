package net.lorrotix.berksheeplesson.paint.canvas.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.lorrotix.berksheeplesson.paint.canvas.CanvasBlockEntity;
import net.lorrotix.berksheeplesson.paint.canvas.CanvasLook;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * The baked model of a canvas block.
 *
 * It wraps the original model, retextures its faces with the chosen skin block
 * and adds the paint rectangles as extra quads in the translucent layer.
 */
public class CanvasModel extends BakedModelWrapper<BakedModel> {

    /** How far paint quads sit off the face, in blocks. */
    private static final float LIFT = 0.0015f;

    /** The sprite paint quads are drawn with; their colour comes from the vertex colour. */
    private static final ResourceLocation WHITE_ID =
            ResourceLocation.fromNamespaceAndPath("berksheepmod", "block/canvas_paint");

    /** Base faces render in the cutout mipped layer, paint in the translucent one. */
    private static final ChunkRenderTypeSet LAYERS =
            ChunkRenderTypeSet.of(RenderType.cutoutMipped(), RenderType.translucent());

    /** Per skin state, the sprite and tint index of each face, cached until models are rebaked. */
    private static final Map<BlockState, Face[]> SKINS = new ConcurrentHashMap<>();

    /**
     * Tint -1 means the face is not tinted.
     */
    private record Face(TextureAtlasSprite sprite, int tint) {}

    /** The paint sprite, looked up lazily and reset on model reload. */
    @Nullable
    private static volatile TextureAtlasSprite white;

    public CanvasModel(BakedModel original) {
        super(original);
    }

    /**
     * Both layers are always requested; getQuads decides what each layer receives.
     */
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
        return LAYERS;
    }

    @Override
    public TextureAtlasSprite getParticleIcon(ModelData data) {
        CanvasLook look = data.get(CanvasBlockEntity.LOOK);
        // With a skin, particles use the skin's north face.
        if (look != null && look.skin() != null)
            return face(look.skin(), Direction.NORTH).sprite();
        else return super.getParticleIcon(data);
    }

    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side,
            RandomSource rand, ModelData data, @Nullable RenderType renderType) {
        // Base faces go into every layer except translucent, paint only into translucent;
        // a null render type asks for both.
        boolean base = renderType == null || renderType != RenderType.translucent();
        boolean paint = renderType == null || renderType == RenderType.translucent();

        // Base geometry is fetched once for all layers. The paint quads are derived from those
        // same quads.
        List<BakedQuad> quads = originalModel.getQuads(state, side, rand, data, null);
        CanvasLook look = data.get(CanvasBlockEntity.LOOK);

        // With nothing to show, the base quads pass through unchanged, and the translucent layer
        // stays empty.
        if (look == null || look.isBlank())
            return base ? quads : List.of();

        // This sizes for one base quad plus one paint quad per face; more rectangles just grow the
        // list.
        List<BakedQuad> out = new ArrayList<>(quads.size() * 2);
        for (BakedQuad quad : quads) {
            if (base)
                out.add(look.skin() == null ? quad : retexture(quad, face(look.skin(), quad.getDirection())));
            if (paint)
                paint(out, quad, look);
        }
        return out;
    }

    private static Face face(BlockState skin, Direction side) {
        // Faces are indexed by 3D data value, one slot per direction. Entries live until the next
        // model rebake clears the map.
        return SKINS.computeIfAbsent(skin, CanvasModel::faces)[side.get3DDataValue()];
    }

    /**
     * Which sprite and tint index stand behind each face of the skin's model.
     *
     * Uses the first culled quad of a side, else the first unculled quad facing
     * that way, else the model's particle icon without tint.
     */
    private static Face[] faces(BlockState skin) {
        BakedModel model = Minecraft.getInstance().getBlockRenderer().getBlockModel(skin);
        // A fixed seed makes models with random variants pick the same quads on every lookup, so a
        // skin's look stays stable.
        RandomSource random = RandomSource.create(42);
        List<BakedQuad> loose = model.getQuads(skin, null, random, ModelData.EMPTY, null);

        Face[] out = new Face[6];
        for (Direction side : Direction.values()) {
            List<BakedQuad> quads = model.getQuads(skin, side, random, ModelData.EMPTY, null);
            BakedQuad first = quads.isEmpty()
                    ? loose.stream().filter(q -> q.getDirection() == side).findFirst().orElse(null)
                    : quads.get(0);
            // Tint -1 means the fallback face is drawn untinted.
            out[side.get3DDataValue()] = first == null
                    ? new Face(model.getParticleIcon(ModelData.EMPTY), -1)
                    : new Face(first.getSprite(), first.getTintIndex());
        }
        return out;
    }

    /**
     * Moves the quad's UVs from its own sprite onto the target sprite, keeping
     * each vertex's offset within the texture, and takes over the target's tint.
     */
    private static BakedQuad retexture(BakedQuad quad, Face to) {
        // The base model's vertex array is shared by every block using it, so it is copied before
        // any UV is rewritten.
        int[] v = quad.getVertices().clone();
        int stride = v.length / 4; // ints per vertex

        TextureAtlasSprite from = quad.getSprite();
        for (int i = 0; i < 4; i++) {
            // This assumes each vertex starts with three position floats and one packed colour
            // int, so U sits at offset 4 and V at offset 5.
            int at = i * stride + 4; // U then V, after position and colour
            float u = Float.intBitsToFloat(v[at]);
            float w = Float.intBitsToFloat(v[at + 1]);
            // Offset in pixels within the old sprite, placed into the new one.
            v[at]     = Float.floatToRawIntBits(to.sprite().getU(from.getUOffset(u)));
            v[at + 1] = Float.floatToRawIntBits(to.sprite().getV(from.getVOffset(w)));
        }
        return new BakedQuad(v, to.tint(), quad.getDirection(), to.sprite(), quad.isShade());
    }

    /**
     * Adds one coloured quad per paint rectangle on this quad's side, clipped
     * to the quad's extent and lifted slightly off its surface.
     */
    private static void paint(List<BakedQuad> out, BakedQuad quad, CanvasLook look) {
        Direction side = quad.getDirection();
        List<int[]> rects = look.rects(side);
        if (rects.isEmpty()) return;

        TextureAtlasSprite paint = white();
        int[] v = quad.getVertices();
        int stride = v.length / 4;

        // Each vertex's position in the face plane, and the bounds they span.
        float[][] uv = new float[4][];
        // The bounds start inverted so the first vertex sets them.
        float u0 = 1, u1 = 0, v0 = 1, v1 = 0;
        for (int i = 0; i < 4; i++) {
            int at = i * stride;
            uv[i] = CanvasLook.plane(side,
                    Float.intBitsToFloat(v[at]),
                    Float.intBitsToFloat(v[at + 1]),
                    Float.intBitsToFloat(v[at + 2]));
            u0 = Math.min(u0, uv[i][0]); u1 = Math.max(u1, uv[i][0]);
            v0 = Math.min(v0, uv[i][1]); v1 = Math.max(v1, uv[i][1]);
        }
        // A quad with no extent in the face plane has no room for paint.
        if (u1 - u0 < 1e-4f || v1 - v0 < 1e-4f) return;

        float uMid = (u0 + u1) / 2f, vMid = (v0 + v1) / 2f;

        // Outwards, along whichever coordinate makes this face the face.
        int axis = side.getAxis().ordinal();
        // Axis ordinals X=0, Y=1, Z=2 match the first three position ints, so this reads the first
        // vertex's coordinate along the face normal. The step then pushes it outward. A north face
        // at z=0 gives depth -0.0015, just in front of the face, which keeps paint from z-fighting
        // the base.
        float depth = Float.intBitsToFloat(v[axis]) + side.getAxisDirection().getStep() * LIFT;

        // All four vertices share one UV point, so the paint sprite only supplies a flat texel.
        // The visible colour comes from the vertex colour.
        float su = paint.getU(0.5F), sv = paint.getV(0.5F);
        for (int[] rect : rects) {
            // the part of the rectangle that lies on this quad
            float a0 = Math.max(rect[0] / 16f, u0), a1 = Math.min(rect[2] / 16f, u1);
            float b0 = Math.max(rect[1] / 16f, v0), b1 = Math.min(rect[3] / 16f, v1);
            if (a1 - a0 < 1e-4f || b1 - b0 < 1e-4f) continue;

            // ARGB to the ABGR order of the vertex colour.
            int argb = rect[4];
            // Red and blue swap places: 0xFF112233 becomes 0xFF332211. The mask after the shift
            // drops sign-extended bits.
            int abgr = (argb & 0xFF000000) | ((argb & 0xFF) << 16) | (argb & 0x00FF00) | ((argb >> 16) & 0xFF);

            // Cloning carries over the base quad's remaining per-vertex data. Position, colour and
            // UV are then overwritten.
            int[] nv = v.clone();
            for (int i = 0; i < 4; i++) {
                int at = i * stride;
                // Each vertex moves to the clipped corner on the same side of the midpoint it held
                // before. The paint quad therefore keeps the base quad's vertex order and winding,
                // so it faces the same way.
                float[] p = CanvasLook.point(side,
                        uv[i][0] <= uMid ? a0 : a1,
                        uv[i][1] <= vMid ? b0 : b1,
                        depth);
                nv[at] = Float.floatToRawIntBits(p[0]);
                nv[at + 1] = Float.floatToRawIntBits(p[1]);
                nv[at + 2] = Float.floatToRawIntBits(p[2]);
                nv[at + 3] = abgr;
                nv[at + 4] = Float.floatToRawIntBits(su);
                nv[at + 5] = Float.floatToRawIntBits(sv);
            }
            // Tint -1 keeps the colour handler away from paint, so only the vertex colour applies.
            out.add(new BakedQuad(nv, -1, side, paint, quad.isShade()));
        }
    }

    /**
     * Racing threads may both look up the sprite, but they store the same result.
     */
    private static TextureAtlasSprite white() {
        TextureAtlasSprite sprite = white;
        if (sprite == null) {
            sprite = Minecraft.getInstance().getModelManager().getAtlas(InventoryMenu.BLOCK_ATLAS)
                    .getSprite(WHITE_ID);
            white = sprite;
        }
        return sprite;
    }

    /**
     * Wraps the baked models of every canvas shape and registers the tint
     * handler that passes the skin's colours through.
     */
    @EventBusSubscriber(modid = "berksheepmod", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Hooks {

        private Hooks() {}

        private static Set<String> ids() {
            return ModBlocks.CANVAS_SHAPES.stream()
                    .map(shape -> shape.getId().getPath())
                    .collect(Collectors.toSet());
        }

        /**
         * Wraps every non-inventory canvas shape model that is not wrapped yet.
         */
        @SubscribeEvent
        public static void onModifyBakingResult(ModelEvent.ModifyBakingResult event) {
            Set<String> ids = ids();
            var models = event.getModels();
            for (var entry : models.entrySet()) {
                if (!(entry.getKey() instanceof ModelResourceLocation model)) continue;
                if (!model.id().getNamespace().equals("berksheepmod")) continue;
                // Inventory variants stay unwrapped, so item rendering uses the plain model.
                if (model.variant().equals("inventory")) continue;
                if (!ids.contains(model.id().getPath())) continue;
                // Skips models that are already wrapped, so a repeated event does not nest
                // wrappers.
                if (entry.getValue() instanceof CanvasModel) continue;
                entry.setValue(new CanvasModel(entry.getValue()));
            }
        }

        /** Clears the caches once the new models and atlas are in place. */
        @SubscribeEvent
        public static void onBakingCompleted(ModelEvent.BakingCompleted event) {
            // Sprites cached from the old atlas are stale after a reload.
            SKINS.clear();
            white = null;
        }

        /** Tinted faces take the skin block's colour at this position. */
        @SubscribeEvent
        public static void onBlockColours(RegisterColorHandlersEvent.Block event) {
            Block[] blocks = ModBlocks.CANVAS_SHAPES.stream()
                    .map(DeferredHolder::get)
                    .toArray(Block[]::new);

            event.register((state, level, pos, tint) -> {
                // A negative tint index means an untinted quad. Without a level or position there
                // is no skin to ask, so -1 leaves the quad white.
                if (tint < 0 || level == null || pos == null) return -1;
                BlockEntity blockEntity = level.getBlockEntity(pos);
                if (!(blockEntity instanceof CanvasBlockEntity canvas) || canvas.look().skin() == null)
                    return -1;
                // Tint indices come from the skin's own quads through retexture, so the skin's
                // handler receives indices it knows.
                return event.getBlockColors().getColor(canvas.look().skin(), level, pos, tint);
            }, blocks);
        }
    }
}
