// Stand-in for Minecraft's RenderType (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

/** A named draw setup: vertex format, mode and its state shards. Each factory hands out one instance per key. */
public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> MADE = new ConcurrentHashMap<>();
    private static final RenderType SOLID = create("solid", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS,
            4194304, true, false, blockState(false));
    private static final RenderType CUTOUT_MIPPED = create("cutout_mipped", DefaultVertexFormat.BLOCK,
            VertexFormat.Mode.QUADS, 4194304, true, false, blockState(false));
    private static final RenderType CUTOUT = create("cutout", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS,
            786432, true, false, blockState(false));
    private static final RenderType TRANSLUCENT = create("translucent", DefaultVertexFormat.BLOCK,
            VertexFormat.Mode.QUADS, 786432, true, true, blockState(true));

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final boolean affectsCrumbling;
    private final boolean sortOnUpload;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.affectsCrumbling = affectsCrumbling;
        this.sortOnUpload = sortOnUpload;
    }

    /**
     * The block layers built here set no shader, so each keeps the builder's default shader shard,
     * whereas the game gives solid, cutout and translucent their own shaders; cutout also gets the
     * mipped block atlas here, unlike the game's cutout, which uses the unmipped block sheet.
     */
    private static CompositeState blockState(boolean translucent) {
        CompositeState.CompositeStateBuilder b = CompositeState.builder().setLightmapState(LIGHTMAP)
                .setTextureState(BLOCK_SHEET_MIPPED);
        if (translucent) b.setTransparencyState(TRANSLUCENT_TRANSPARENCY).setOutputState(TRANSLUCENT_TARGET);
        return b.createCompositeState(true);
    }

    public static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    private static RenderType entity(String name, ResourceLocation texture, boolean translucent, boolean cull,
            boolean outline) {
        return MADE.computeIfAbsent(name + "|" + texture + "|" + outline, key -> {
            // Every entity kind gets the entity-translucent shader in this stub, whereas the game
            // gives solid, cutout, no-cull, translucent-cull and emissive each their own shader;
            // so here the kinds differ only in transparency, culling, outline and the
            // sort-on-upload flag.
            CompositeState.CompositeStateBuilder b = CompositeState.builder()
                    .setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_SHADER)
                    .setTextureState(new TextureStateShard(texture, false, false))
                    .setLightmapState(LIGHTMAP).setOverlayState(OVERLAY);
            if (translucent) b.setTransparencyState(TRANSLUCENT_TRANSPARENCY);
            if (!cull) b.setCullState(NO_CULL);
            return create(name, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, true, translucent,
                    b.createCompositeState(outline));
        });
    }

    public static RenderType solid() {
        return SOLID;
    }

    public static RenderType cutoutMipped() {
        return CUTOUT_MIPPED;
    }

    public static RenderType cutout() {
        return CUTOUT;
    }

    public static RenderType translucent() {
        return TRANSLUCENT;
    }

    public static RenderType entitySolid(ResourceLocation texture) {
        return entity("entity_solid", texture, false, true, true);
    }

    public static RenderType entityCutout(ResourceLocation texture) {
        return entity("entity_cutout", texture, false, true, true);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return entity("entity_cutout_no_cull", texture, false, false, true);
    }

    public static RenderType entityTranslucentCull(ResourceLocation texture) {
        return entity("entity_translucent_cull", texture, true, true, true);
    }

    public static RenderType entityTranslucent(ResourceLocation texture, boolean outline) {
        return entity("entity_translucent", texture, true, false, outline);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return entityTranslucent(texture, true);
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture, boolean outline) {
        return entity("entity_translucent_emissive", texture, true, false, outline);
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    @Override
    public String toString() {
        return "RenderType[" + name + "]";
    }

    static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                    () -> state.states.forEach(RenderStateShard::setupRenderState),
                    () -> state.states.forEach(RenderStateShard::clearRenderState));
            this.state = state;
        }

        @Override
        public String toString() {
            return "RenderType[" + name + ":" + state + "]";
        }
    }

    public static final class CompositeState {
        final List<RenderStateShard> states;
        private final boolean outline;

        private CompositeState(List<RenderStateShard> states, boolean outline) {
            this.states = states;
            this.outline = outline;
        }

        public static CompositeStateBuilder builder() {
            return new CompositeStateBuilder();
        }

        @Override
        public String toString() {
            return "CompositeState[" + states + ", outlineProperty=" + (outline ? "affects_outline" : "none") + "]";
        }

        public static class CompositeStateBuilder {
            private EmptyTextureStateShard textureState = new EmptyTextureStateShard(() -> { }, () -> { });
            private ShaderStateShard shaderState = new ShaderStateShard();
            private TransparencyStateShard transparencyState =
                    new TransparencyStateShard("no_transparency", () -> { }, () -> { });
            private DepthTestStateShard depthTestState = new DepthTestStateShard("<=", 515);
            private CullStateShard cullState = new CullStateShard(true);
            private LightmapStateShard lightmapState = new LightmapStateShard(false);
            private OverlayStateShard overlayState = new OverlayStateShard(false);
            private LayeringStateShard layeringState = new LayeringStateShard("no_layering", () -> { }, () -> { });
            private OutputStateShard outputState = new OutputStateShard("main_target", () -> { }, () -> { });
            private WriteMaskStateShard writeMaskState = new WriteMaskStateShard(true, true);
            private LineStateShard lineState = new LineStateShard(java.util.OptionalDouble.of(1.0));

            public CompositeStateBuilder setTextureState(EmptyTextureStateShard state) {
                textureState = state;
                return this;
            }

            public CompositeStateBuilder setShaderState(ShaderStateShard state) {
                shaderState = state;
                return this;
            }

            public CompositeStateBuilder setTransparencyState(TransparencyStateShard state) {
                transparencyState = state;
                return this;
            }

            public CompositeStateBuilder setDepthTestState(DepthTestStateShard state) {
                depthTestState = state;
                return this;
            }

            public CompositeStateBuilder setCullState(CullStateShard state) {
                cullState = state;
                return this;
            }

            public CompositeStateBuilder setLightmapState(LightmapStateShard state) {
                lightmapState = state;
                return this;
            }

            public CompositeStateBuilder setOverlayState(OverlayStateShard state) {
                overlayState = state;
                return this;
            }

            public CompositeStateBuilder setLayeringState(LayeringStateShard state) {
                layeringState = state;
                return this;
            }

            public CompositeStateBuilder setOutputState(OutputStateShard state) {
                outputState = state;
                return this;
            }

            public CompositeStateBuilder setWriteMaskState(WriteMaskStateShard state) {
                writeMaskState = state;
                return this;
            }

            public CompositeStateBuilder setLineState(LineStateShard state) {
                lineState = state;
                return this;
            }

            /**
             * This builder has no texturing or colour-logic shard, which the game's composite
             * state also holds in its list, so only these eleven shards are set up and cleared by
             * a composite type.
             */
            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(List.of(textureState, shaderState, transparencyState, depthTestState,
                        cullState, lightmapState, overlayState, layeringState, outputState, writeMaskState,
                        lineState), outline);
            }
        }
    }
}
