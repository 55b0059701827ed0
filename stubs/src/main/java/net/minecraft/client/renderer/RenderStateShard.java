// Stand-in for Minecraft's RenderStateShard (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.renderer;

import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Supplier;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

/** A named piece of draw state. There is no GL: setting it up and clearing it run the given hooks only. */
public abstract class RenderStateShard {
    protected final String name;
    private final Runnable setupState;
    private final Runnable clearState;

    protected static final ShaderStateShard POSITION_COLOR_SHADER =
            new ShaderStateShard(GameRenderer::getPositionColorShader);
    protected static final ShaderStateShard RENDERTYPE_TRANSLUCENT_SHADER =
            new ShaderStateShard(GameRenderer::getRendertypeTranslucentShader);
    protected static final ShaderStateShard RENDERTYPE_ENTITY_TRANSLUCENT_SHADER =
            new ShaderStateShard(GameRenderer::getRendertypeEntityTranslucentShader);
    protected static final ShaderStateShard RENDERTYPE_LINES_SHADER =
            new ShaderStateShard(GameRenderer::getRendertypeLinesShader);
    protected static final TextureStateShard BLOCK_SHEET_MIPPED =
            new TextureStateShard(TextureAtlas.LOCATION_BLOCKS, false, true);
    protected static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY =
            new TransparencyStateShard("translucent_transparency", () -> { }, () -> { });
    protected static final CullStateShard NO_CULL = new CullStateShard(false);
    protected static final DepthTestStateShard NO_DEPTH_TEST = new DepthTestStateShard("always", 519);
    protected static final WriteMaskStateShard COLOR_WRITE = new WriteMaskStateShard(true, false);
    protected static final LightmapStateShard LIGHTMAP = new LightmapStateShard(true);
    protected static final OverlayStateShard OVERLAY = new OverlayStateShard(true);
    protected static final LayeringStateShard VIEW_OFFSET_Z_LAYERING =
            new LayeringStateShard("view_offset_z_layering", () -> { }, () -> { });
    protected static final OutputStateShard TRANSLUCENT_TARGET =
            new OutputStateShard("translucent_target", () -> { }, () -> { });
    protected static final OutputStateShard ITEM_ENTITY_TARGET =
            new OutputStateShard("item_entity_target", () -> { }, () -> { });

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    public void setupRenderState() {
        setupState.run();
    }

    public void clearRenderState() {
        clearState.run();
    }

    @Override
    public String toString() {
        return name;
    }

    static class BooleanStateShard extends RenderStateShard {
        private final boolean enabled;

        BooleanStateShard(String name, boolean enabled) {
            super(name, () -> { }, () -> { });
            this.enabled = enabled;
        }

        @Override
        public String toString() {
            return name + "[" + enabled + "]";
        }
    }

    public static class EmptyTextureStateShard extends RenderStateShard {
        public EmptyTextureStateShard(Runnable setupState, Runnable clearState) {
            super("texture", setupState, clearState);
        }

        protected Optional<ResourceLocation> cutoutTexture() {
            return Optional.empty();
        }
    }

    public static class TextureStateShard extends EmptyTextureStateShard {
        private final Optional<ResourceLocation> texture;
        private final boolean blur;
        private final boolean mipmap;

        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super(() -> { }, () -> { });
            this.texture = Optional.of(texture);
            this.blur = blur;
            this.mipmap = mipmap;
        }

        @Override
        protected Optional<ResourceLocation> cutoutTexture() {
            return texture;
        }

        @Override
        public String toString() {
            return name + "[" + texture + "(blur=" + blur + ", mipmap=" + mipmap + ")]";
        }
    }

    public static class ShaderStateShard extends RenderStateShard {
        private final Optional<Supplier<net.minecraft.client.renderer.ShaderInstance>> shader;

        public ShaderStateShard(Supplier<net.minecraft.client.renderer.ShaderInstance> shader) {
            super("shader", () -> { }, () -> { });
            this.shader = Optional.of(shader);
        }

        public ShaderStateShard() {
            super("shader", () -> { }, () -> { });
            this.shader = Optional.empty();
        }

        @Override
        public String toString() {
            return name + "[" + shader + "]";
        }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }
    }

    public static class LightmapStateShard extends BooleanStateShard {
        public LightmapStateShard(boolean useLightmap) {
            super("lightmap", useLightmap);
        }
    }

    public static class OverlayStateShard extends BooleanStateShard {
        public OverlayStateShard(boolean useOverlay) {
            super("overlay", useOverlay);
        }
    }

    public static class CullStateShard extends BooleanStateShard {
        public CullStateShard(boolean useCull) {
            super("cull", useCull);
        }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        private final String functionName;

        public DepthTestStateShard(String functionName, int depthFunc) {
            super("depth_test", () -> { }, () -> { });
            this.functionName = functionName;
        }

        @Override
        public String toString() {
            return name + "[" + functionName + "]";
        }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        private final boolean writeColor;
        private final boolean writeDepth;

        public WriteMaskStateShard(boolean writeColor, boolean writeDepth) {
            super("write_mask_state", () -> { }, () -> { });
            this.writeColor = writeColor;
            this.writeDepth = writeDepth;
        }

        @Override
        public String toString() {
            return name + "[writeColor=" + writeColor + ", writeDepth=" + writeDepth + "]";
        }
    }

    public static class LayeringStateShard extends RenderStateShard {
        public LayeringStateShard(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }
    }

    public static class OutputStateShard extends RenderStateShard {
        public OutputStateShard(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }
    }

    public static class LineStateShard extends RenderStateShard {
        private final OptionalDouble width;

        public LineStateShard(OptionalDouble width) {
            super("line_width", () -> { }, () -> { });
            this.width = width;
        }

        @Override
        public String toString() {
            return name + "[" + (width.isPresent() ? width.getAsDouble() : "window_scale") + "]";
        }
    }
}
