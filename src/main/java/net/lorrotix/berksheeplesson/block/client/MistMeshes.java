package net.lorrotix.berksheeplesson.block.client;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import it.unimi.dsi.fastutil.HashCommon;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.TrackBlock;
import net.lorrotix.berksheeplesson.util.MistConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.event.level.LevelEvent;

/**
 * Draws mist blocks from per-section vertex buffers after the translucent terrain,
 * unless the mist is drawn in the terrain itself.
 *
 * <p>Every mist block bakes its quads into its section's mesh, skipping faces that
 * lie against other mist. Each section has a near mesh and a far mesh; the far one
 * leaves out blocks that are surrounded by mist on every side.
 *
 * <p>A section is rebuilt when a block changes inside it or next to it, when the
 * settings change, when models or the shader reload, and when its light changes.
 */
@EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT)
public final class MistMeshes {
    private static double fadeTo() {
        return MistConfig.drawDistance();
    }
    /**
     * Settings signature the meshes were built for; a difference rebuilds them.
     * Starts unset so the first reading is not treated as a change.
     */
    private static int settings = Integer.MIN_VALUE;
    private static final int REBUILDS_PER_FRAME = 4;
    /** About two seconds between light checks. */
    private static final int LIGHT_CHECK_TICKS = 40;

    // how far a section's bounds reach past the section itself
    private static final double OVERHANG = 1;
    /** every face, then the quads with no cull face (null). */
    static final Direction[] SIDES = {
            Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST, null
    };

    private static final class Section {
        final long key;
        /** the mist blocks themselves; rebuilding walks this, not the whole map */
        final LongOpenHashSet blocks = new LongOpenHashSet();
        @Nullable VertexBuffer buffer;
        /** outside blocks only; drawn instead of {@link #buffer} beyond {@link #farFrom()} */
        @Nullable VertexBuffer far;
        boolean dirty = true;
        /** summed light terms of every block, checked every {@link #LIGHT_CHECK_TICKS} */
        int light;

        Section(long key) {
            this.key = key;
        }

        void close() {
            if (this.buffer != null) {
                this.buffer.close();
                this.buffer = null;
            }
            if (this.far != null) {
                this.far.close();
                this.far = null;
            }
        }
    }

    private static final Long2ObjectOpenHashMap<Section> SECTIONS = new Long2ObjectOpenHashMap<>();
    @Nullable
    private static ShaderInstance shader;

    @Nullable
    private static BufferBuilder builder;
    private static int ticks;

    /** reused between rebuilds instead of allocating a new one each time */
    @Nullable
    private static ByteBufferBuilder bytes;

    private MistMeshes() {
    }

    public static void add(BlockPos pos) {
        SECTIONS.computeIfAbsent(SectionPos.asLong(pos), Section::new).blocks.add(pos.asLong());
        touch(pos);
    }

    public static void forget(BlockPos pos) {
        Section section = SECTIONS.get(SectionPos.asLong(pos));
        if (section != null) section.blocks.remove(pos.asLong());
        touch(pos);
    }

    /** a neighbour changed shape; its exposed faces may be different now */
    public static void changed(BlockPos pos) {
        touch(pos);
    }

    private static void touch(BlockPos pos) {
        dirty(SectionPos.asLong(pos));
        for (Direction side : Direction.values()) dirty(SectionPos.asLong(pos.relative(side)));
    }

    private static void dirty(long key) {
        Section section = SECTIONS.get(key);
        if (section != null) section.dirty = true;
    }

    /** Marks every section for a rebuild, e.g. after models or the shader reloaded. */
    static void dirtyAll() {
        for (Section section : SECTIONS.values()) section.dirty = true;
    }

    /** Takes the freshly loaded shader and rebuilds every section. */
    static void setShader(ShaderInstance loaded) {
        shader = loaded;
        dirtyAll();
    }

    private static boolean isMist(BlockState state) {
        return state.getBlock() instanceof TrackBlock block && block.isMist();
    }

    private static BufferBuilder builder() {
        if (bytes == null) bytes = new ByteBufferBuilder(262144);
        return new BufferBuilder(bytes, VertexFormat.Mode.QUADS, DefaultVertexFormat.BLOCK);
    }

    /** beyond this the far mesh is drawn */
    private static double farFrom() {
        return MistConfig.detailDistance();
    }

    /** surrounded by mist on every side, so never seen from outside. The far mesh's cut. */
    private static boolean inside(ClientLevel level, BlockPos pos) {
        for (Direction side : Direction.values()) {
            if (!isMist(level.getBlockState(pos.relative(side)))) return false;
        }
        return true;
    }

    /**
     * Baked in section space, not world, so the float matrices only ever see
     * numbers under 16; the world offset is applied in double when drawing.
     */
    private static void rebuild(ClientLevel level, Section section) {
        section.dirty = false;
        BlockRenderDispatcher blocks = Minecraft.getInstance().getBlockRenderer();
        BlockPos origin = SectionPos.of(section.key).origin();
        PoseStack pose = new PoseStack();
        RandomSource random = RandomSource.create();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // blocks with a non-mist neighbour, and blocks buried in mist
        List<BlockPos> outside = new ArrayList<>();
        List<BlockPos> within = new ArrayList<>();
        int light = 0;
        LongIterator iter = section.blocks.iterator();
        while (iter.hasNext()) {
            pos.set(iter.nextLong());
            if (!isMist(level.getBlockState(pos))) {
                iter.remove();
                continue;
            }
            light += lightTerm(pos, LevelRenderer.getLightColor(level, pos));
            (inside(level, pos) ? within : outside).add(pos.immutable());
        }
        section.light = light;

        BufferBuilder buffer = builder();
        for (BlockPos at : outside) bake(level, blocks, buffer, pose, random, origin, at);
        // buried blocks are only filled in when asked, and then only every other one
        boolean fill = MistConfig.fillDrifts() && MistConfig.quality() != MistConfig.Quality.MINIMAL;
        for (BlockPos at : within) {
            if (fill && ((at.getX() + at.getY() + at.getZ()) & 1) == 0) {
                bake(level, blocks, buffer, pose, random, origin, at);
            }
        }
        section.buffer = upload(section.buffer, buffer.build());
        if (section.buffer == null) {
            section.close();
            return;
        }

        buffer = builder();
        for (BlockPos at : outside) bake(level, blocks, buffer, pose, random, origin, at);
        section.far = upload(section.far, buffer.build());
    }

    private static void bake(ClientLevel level, BlockRenderDispatcher blocks, BufferBuilder buffer, PoseStack pose,
            RandomSource random, BlockPos origin, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        int packed = LevelRenderer.getLightColor(level, pos);
        BakedModel model = blocks.getBlockModel(state);
        int tint = MistConfig.biomeTint()
                ? MistTint.of(state, level, pos)
                : 0xFFFFFF;
        MistConfig.Quality quality = MistConfig.quality();
        float tr = ((tint >> 16) & 0xFF) / 255f;
        float tg = ((tint >> 8) & 0xFF) / 255f;
        float tb = (tint & 0xFF) / 255f;
        pose.pushPose();
        pose.translate(pos.getX() - origin.getX(), pos.getY() - origin.getY(), pos.getZ() - origin.getZ());
        for (Direction side : SIDES) {
            random.setSeed(42L);
            for (BakedQuad quad : model.getQuads(state, side, random, ModelData.EMPTY, RenderType.translucent())) {
                // hidden against a neighbouring mist block
                if (againstMist(level, pos, quad)) continue;
                // dropped by the quality setting
                if (!MistPuffs.keeps(quad, quality)) continue;
                // useShade=true: the game's per-face brightening, same as terrain
                buffer.putBulkData(pose.last(), quad, tr, tg, tb, 1f, packed, OverlayTexture.NO_OVERLAY, true);
            }
        }
        pose.popPose();
    }

    @Nullable
    private static VertexBuffer upload(@Nullable VertexBuffer into, @Nullable MeshData rendered) {
        if (rendered == null) {
            if (into != null) into.close();
            return null;
        }
        if (into == null) into = new VertexBuffer(VertexBuffer.Usage.STATIC);
        into.bind();
        into.upload(rendered);
        VertexBuffer.unbind();
        return into;
    }

    /**
     * {@code quad} lies on its block's face and the block it faces is mist, so it
     * won't be seen at all.
     */
    static boolean againstMist(BlockGetter level, BlockPos pos, BakedQuad quad) {
        return onBlockFace(quad) && isMist(level.getBlockState(pos.relative(quad.getDirection())));
    }

    /**
     * Reads the quad's own vertex positions: true only when all four lie on the
     * block boundary the quad faces.
     */
    static boolean onBlockFace(BakedQuad quad) {
        Direction side = quad.getDirection();
        int[] data = quad.getVertices();
        int stride = data.length / 4;
        int axis = side.getAxis().ordinal();
        float edge = side.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1f : 0f;
        for (int v = 0; v < 4; v++) {
            float at = Float.intBitsToFloat(data[v * stride + axis]);
            if (Math.abs(at - edge) > 0.0001f) return false;
        }
        return true;
    }

    /** one block's worth of what we compare to decide whether to rebuild */
    private static int lightTerm(BlockPos pos, int packed) {
        return (packed + 1) * (int) HashCommon.mix(pos.asLong());
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        if (TrackBlock.mistInTerrain()) return;
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || shader == null || SECTIONS.isEmpty()) return;

        Vec3 camera = event.getCamera().getPosition();
        Frustum frustum = event.getFrustum();

        List<Section> visible = new ArrayList<>();
        List<Section> empty = new ArrayList<>();
        int budget = REBUILDS_PER_FRAME;

        for (Section section : SECTIONS.values()) {
            AABB box = bounds(section.key);
            if (distance(box, camera) > fadeTo()) continue;
            if (frustum != null && !frustum.isVisible(box)) continue;
            if (section.dirty && budget > 0) {
                budget--;
                rebuild(level, section);
                if (section.blocks.isEmpty()) {
                    empty.add(section);
                    continue;
                }
            }
            if (section.buffer != null) visible.add(section);
        }

        for (Section section : empty) {
            section.close();
            SECTIONS.remove(section.key);
        }
        if (visible.isEmpty()) return;

        // far first, so nearer translucent sections blend over farther ones
        visible.sort(Comparator.<Section>comparingDouble(s -> bounds(s.key).getCenter().distanceToSqr(camera)).reversed());

        RenderType layer = MistRenderType.MIST;
        layer.setupRenderState();
        // set every frame so distance changes reach the shader
        Uniform fade = shader.getUniform("MistFade");
        if (fade != null) fade.set((float) fadeTo() * 0.5f, (float) fadeTo());

        PoseStack pose = new PoseStack();
        pose.last().pose().set(event.getModelViewMatrix());

        for (Section section : visible) {
            VertexBuffer mesh = section.far != null && distance(bounds(section.key), camera) > farFrom()
                    ? section.far
                    : section.buffer;
            // the only place world coordinates touch the matrix, and double there
            BlockPos origin = SectionPos.of(section.key).origin();
            pose.pushPose();
            pose.translate(origin.getX() - camera.x, origin.getY() - camera.y, origin.getZ() - camera.z);
            mesh.bind();
            mesh.drawWithShader(pose.last().pose(), event.getProjectionMatrix(), shader);
            pose.popPose();
        }
        VertexBuffer.unbind();
        layer.clearRenderState();
    }

    private static AABB bounds(long key) {
        SectionPos section = SectionPos.of(key);
        return new AABB(
                section.minBlockX(), section.minBlockY(), section.minBlockZ(),
                section.maxBlockX() + 1, section.maxBlockY() + 1, section.maxBlockZ() + 1
        ).inflate(OVERHANG);
    }

    private static double distance(AABB box, Vec3 camera) {
        double dx = Math.max(0, Math.max(box.minX - camera.x, camera.x - box.maxX));
        double dy = Math.max(0, Math.max(box.minY - camera.y, camera.y - box.maxY));
        double dz = Math.max(0, Math.max(box.minZ - camera.z, camera.z - box.maxZ));
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // while a shader pack is in use, mist is drawn with the terrain instead
        boolean terrain = ShaderPacks.inUse();
        if (terrain != TrackBlock.mistInTerrain()) {
            TrackBlock.setMistInTerrain(terrain);
            Minecraft.getInstance().levelRenderer.allChanged();
        }
        int now = MistConfig.signature();
        if (now != settings) {
            boolean first = settings == Integer.MIN_VALUE;
            settings = now;
            for (Section section : SECTIONS.values()) section.dirty = true;
            // terrain meshes carry the mist too then, so rebuild them; not on the first reading
            if (!first && TrackBlock.mistInTerrain() && Minecraft.getInstance().level != null) {
                Minecraft.getInstance().levelRenderer.allChanged();
            }
        }
        if (SECTIONS.isEmpty()) return;
        if (++ticks % LIGHT_CHECK_TICKS != 0) return;
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (Section section : SECTIONS.values()) {
            if (section.dirty) continue;
            int light = 0;
            LongIterator iter = section.blocks.iterator();
            while (iter.hasNext()) {
                pos.set(iter.nextLong());
                light += lightTerm(pos, LevelRenderer.getLightColor(level, pos));
            }
            if (light != section.light) section.dirty = true;
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (!event.getLevel().isClientSide()) return;
        for (Section section : SECTIONS.values()) section.close();
        SECTIONS.clear();
    }
}
