package net.lorrotix.berksheeplesson.paint.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.Item.PaintBrushItem;
import net.lorrotix.berksheeplesson.paint.BrushAim;
import net.lorrotix.berksheeplesson.paint.BrushTip;
import net.lorrotix.berksheeplesson.paint.BrushTools;
import net.lorrotix.berksheeplesson.paint.EntityPaint;
import net.lorrotix.berksheeplesson.paint.PaintGrid;
import net.lorrotix.berksheeplesson.paint.PaintNetwork;
import net.lorrotix.berksheeplesson.paint.PatternStampItem;
import net.lorrotix.berksheeplesson.paint.mix.SwatchBookItem;
import net.lorrotix.berksheeplesson.paint.mix.SwatchMessages;
import net.lorrotix.berksheeplesson.race.DragonPaints;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;

import org.slf4j.Logger;

// finds the spot on a paint-capable entity that the player aims at
@EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT)
public final class PaintPick {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** How far ahead a brush can reach. */
    private static final double REACH = 6.0;
    /** How far in front of the animal another hit must lie to count as covering it. */
    private static final double IN_FRONT = 0.01;

    // the entity being traced right now
    @Nullable private static Entity picking;

    // the net that receives the bare animal model during a trace
    @Nullable private static Net animal;

    static boolean isPicking(Entity entity) {
        // This is an identity test against the entity currently being traced. It is always false
        // between traces.
        return picking == entity;
    }

    /**
     * Draws a model's paint layer into the animal net while a trace is running.
     */
    static void captureAnimal(EntityModel<?> model, PoseStack pose) {
        if (animal != null) {
            PaintLayer.draw(model, pose, animal, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        }
    }

    /** Starts routing every quad into the animal net; false when no trace runs or one is already capturing. */
    static boolean beginAnimalCapture() {
        if (animal != null && !capturing) {
            capturing = true;
            return true;
        }
        return false;
    }

    static void endAnimalCapture() {
        capturing = false;
    }

    private PaintPick() {
    }

    /** Use key: stamp with the pattern stamp, sample with the swatch book, otherwise paint. */
    @SubscribeEvent
    public static void onUse(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isUseItem() || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) {
            return;
        }

        // The pattern stamp is checked before the swatch book and the brush, so it wins if both
        // rules could apply.
        if (player.getMainHandItem().getItem() instanceof PatternStampItem) {
            stamp(mc, player, event);
            return;
        }
        if (player.getMainHandItem().getItem() instanceof SwatchBookItem) {
            if (!player.isShiftKeyDown()) {
                return;
            }
            Spot at = aim(mc, player);
            // Sampling needs a clean hit on the animal itself: refusals and armour pieces are let
            // through to vanilla.
            if (at != null && at.message() == null && at.slot() == null) {
                event.setCanceled(true);
                PaintNetwork.CHANNEL.sendToServer(new SwatchMessages.Sample(at.target().getId(),
                        at.u(), at.v()));
            }
            return;
        }

        // from here on, only the paintbrush remains
        if (!(player.getMainHandItem().getItem() instanceof PaintBrushItem)) {
            return;
        }
        // Shift with the brush sends a hold for any aimed entity, refused or not.
        if (player.isShiftKeyDown()) {
            Spot at = aim(mc, player);
            if (at == null) {
                return;
            }
            event.setCanceled(true); // stop the vanilla use key from acting
            PaintNetwork.CHANNEL.sendToServer(new PaintNetwork.Hold(at.target().getId()));
            return;
        }
        // a gradient brush draws a line between two clicks
        boolean fresh = GradientPoints.fresh();
        boolean gradient = BrushTip.gradient(player.getMainHandItem());

        // the nearer of an entity spot and a surface spot gets the stroke
        Spot spot = aim(mc, player);
        SurfacePick.Spot surface = SurfacePick.aim(mc, player);
        // The surface takes the stroke only when strictly nearer, so a tie goes to the entity.
        if (surface != null && (spot == null || surface.t() < spot.t())) {
            event.setCanceled(true);
            if (handsReady(player)) {
                PaintNetwork.CHANNEL.sendToServer(new PaintNetwork.SurfaceStroke(surface.kind(),
                        surface.target(), surface.pos(), EquipmentSlot.MAINHAND, surface.u(),
                        surface.v(), surface.width(), surface.height(), surface.face()));
            }
            return;
        }
        if (spot == null && gradient && fresh && mc.hitResult != null
                && mc.hitResult.getType() == HitResult.Type.MISS) {
            // aiming at nothing cancels a started line and says nothing
            GradientPoints.clear(player);
            return;
        }
        if (spot == null) {
            // A miss is reported, and the click consumed, only when vanilla also aimed at an
            // entity. Otherwise the click passes through.
            if (mc.hitResult instanceof EntityHitResult) {
                event.setCanceled(true);
                say(player, "message.berksheepmod.paint.missed");
            }
            return;
        }
        event.setCanceled(true);
        if (spot.message() != null) {
            say(player, spot.message());
            return;
        }
        // handsReady reports its own reason when it refuses.
        if (!handsReady(player)) {
            return;
        }
        if (spot.slot() != null) {
            // armour is painted as a surface stroke on its equipment slot
            PaintNetwork.CHANNEL.sendToServer(new PaintNetwork.SurfaceStroke(
                    PaintNetwork.SurfaceStroke.Kind.ARMOUR, spot.target().getId(), BlockPos.ZERO,
                    spot.slot(), spot.u(), spot.v(), spot.width(), spot.height(), spot.face()));
            return;
        }
        float[] line = null;
        // A gradient line is built only with paint in the off hand. A null line makes a plain
        // stroke.
        if (gradient && DragonPaints.paints(player.getOffhandItem())) {
            line = GradientPoints.click(player, spot.target().getId(), spot.u(), spot.v(), fresh);
            if (line == null) {
                return; // this click makes no stroke
            }
        }
        PaintNetwork.CHANNEL.sendToServer(new PaintNetwork.Stroke(spot.target().getId(), spot.u(),
                spot.v(), spot.width(), spot.height(), spot.face(), line));
        // edge strokes carry the paint onto the touching faces
        for (float[] edge : spot.edges()) {
            // Each edge carries u and v, then the four face bounds at indices 2 to 5, then the
            // remaining reach at index 6.
            PaintNetwork.CHANNEL.sendToServer(new PaintNetwork.Stroke(spot.target().getId(),
                    edge[0], edge[1], spot.width(), spot.height(),
                    new float[] {edge[2], edge[3], edge[4], edge[5]}, line, edge[6]));
        }
    }

    /** Pattern stamp: stamp the pattern on the aimed spot. */
    private static void stamp(Minecraft mc, LocalPlayer player, InputEvent.InteractionKeyMappingTriggered event) {
        Spot spot = aim(mc, player);
        if (spot == null) {
            return; // nothing aimed at: leave the click alone
        }
        // The click is consumed before the checks below, so a refused stamp never falls through to
        // vanilla use.
        event.setCanceled(true);
        if (!GradientPoints.fresh()) {
            return; // an open gradient line must be settled or cancelled first
        }
        if (spot.message() != null) {
            say(player, spot.message());
            return;
        }
        if (spot.slot() != null) {
            return; // armour cannot be stamped
        }
        if (!DragonPaints.paints(player.getOffhandItem())) {
            say(player, "message.berksheepmod.paint.no_paint");
            return;
        }
        PaintNetwork.CHANNEL.sendToServer(new PaintNetwork.Stamp(spot.target().getId(), spot.u(),
                spot.v(), spot.width(), spot.height(), spot.face()));
    }

    /** Whether the off hand fits the brush: a paint, a remover or a tool, or no paint while smoothing. */
    private static boolean handsReady(LocalPlayer player) {
        ItemStack off = player.getOffhandItem();
        boolean smoothing = BrushTip.smoothing(player.getMainHandItem());
        // Smoothing works with an empty or non-paint off hand, but never with paint.
        if (smoothing && DragonPaints.paints(off)) {
            say(player, "message.berksheepmod.paint.smoothing_no_paint");
            return false;
        }
        if (!smoothing && !DragonPaints.paints(off) && !DragonPaints.isRemover(off)
                && !BrushTools.isTool(off)) {
            say(player, "message.berksheepmod.paint.no_paint");
            return false;
        }
        return true;
    }

    private static void say(LocalPlayer player, String key) {
        // True sends the message to the action bar rather than to chat.
        player.displayClientMessage(Component.translatable(key), true);
    }

    /** The paintable spot the player aims at, or a reason it is not one. */
    private record Spot(Entity target, double t, float u, float v, int width, int height,
                       float[] face, @Nullable String message, @Nullable EquipmentSlot slot,
                       List<float[]> edges) {
        Spot(Entity target, double t, float u, float v, int width, int height, float[] face,
             @Nullable String message, @Nullable EquipmentSlot slot) {
            this(target, t, u, v, width, height, face, message, slot, List.of());
        }

        static Spot fail(Entity target, double t, String key) {
            // A failed spot has zero canvas size and an all-zero face, so only its target,
            // distance and message are meaningful.
            return new Spot(target, t, 0, 0, 0, 0, new float[4], key, null);
        }
    }

    /**
     * The paintable spot the player aims at, or a reason it is not one. The hit is on the entity's
     * own rendered model, or on an armour stand's worn pieces.
     */
    @Nullable
    static Spot aim(Minecraft mc, LocalPlayer player) {
        float partial = mc.getTimer().getGameTimeDeltaPartialTick(false);
        Vec3 camera = mc.gameRenderer.getMainCamera().getPosition();
        Vec3 eye = player.getEyePosition(partial);
        Vec3 along = player.getViewVector(partial);
        double limit = REACH;
        // A targeted block caps the reach, so an entity behind a wall can't take the stroke.
        if (mc.hitResult != null && mc.hitResult.getType() == HitResult.Type.BLOCK) {
            limit = Math.min(limit, mc.hitResult.getLocation().distanceTo(eye));
        }
        // The sweep and the hitbox test always run the full REACH. The shorter block limit is
        // applied only when spots are compared below.
        Vec3 far = eye.add(along.scale(PaintPick.REACH));

        Spot best = null;
        // search from the nearest, tracing at most MOST_TRACED entities
        int traced = 0;
        for (Entity entity : nearest(mc, player, new AABB(eye, far).inflate(FAR_SWEEP), eye)) {
            // Entities that fail reachesRay still count toward MOST_TRACED, so only the 24 nearest
            // in the box are ever considered.
            if (traced++ >= MOST_TRACED) {
                break;
            }
            if (!reachesRay(entity, eye, far)) {
                continue;
            }
            Spot spot = trace(mc, entity, camera, eye, along, partial);
            // On an exact tie in distance, the entity found first (the nearer by position) keeps
            // the spot.
            if (spot != null && spot.t() <= limit && (best == null || spot.t() < best.t())) {
                best = spot;
            }
        }
        return best;
    }

    /** How far the entity search box is grown around the aiming line. */
    private static final double FAR_SWEEP = 32.0;
    /** The most entities traced in one sweep. */
    private static final int MOST_TRACED = 24;

    /**
     * Every living, non-spectator entity in the sweep, nearest first.
     */
    private static List<Entity> nearest(Minecraft mc, LocalPlayer player, AABB sweep, Vec3 eye) {
        List<Entity> found = new ArrayList<>(mc.level.getEntities(player, sweep,
                entity -> entity instanceof LivingEntity && entity.isAlive() && !entity.isSpectator()));
        // The squared distance keeps the same order as the true distance without a square root.
        found.sort(Comparator.comparingDouble(entity -> entity.distanceToSqr(eye)));
        return found;
    }

    /**
     * Could this entity lie across the aiming line at all?
     *
     * <p>Skips the costly model trace in {@link #trace} when the ray misses the grown hitbox.</p>
     */
    private static boolean reachesRay(Entity entity, Vec3 eye, Vec3 far) {
        // the hitbox grown by the model's margin beyond it
        AABB grown = entity.getBoundingBox().inflate(EntityPaint.modelMargin(entity));
        // An eye inside the grown box counts as reaching it, as well as a ray that enters it.
        return grown.contains(eye) || grown.clip(eye, far).isPresent();
    }

    /** Traces one entity's rendered model along the aiming ray. */
    @Nullable
    private static Spot trace(Minecraft mc, Entity target, Vec3 camera, Vec3 eye, Vec3 along,
                              float partial) {
        EntityRenderer renderer = mc.getEntityRenderDispatcher().getRenderer(target);
        // only non-player entities whose renderer draws paint, with a known skin size, are traced
        ResourceLocation skin = null;
        int[] size = null;
        // Precedence reads as: not a player, and either a living renderer with a paint layer or a
        // renderer that paintedAz accepts.
        boolean traceable = !(target instanceof Player) && (renderer instanceof
                LivingEntityRenderer<?, ?> living && hasPaintLayer(living)
                || PaintClient.paintedAz(renderer));
        if (traceable) {
            skin = renderer.getTextureLocation(target);
            size = skin == null ? null : PaintTextures.sizeOf(skin);
            if (size != null) {
                // From here on, size is the paint canvas from PaintGrid.canvasFor, not the
                // texture's own size. Spot width and height carry that canvas.
                size = PaintGrid.canvasFor(size[0], size[1]);
            }
            traceable = size != null;
        }
        if (!traceable) {
            // Untraceable entities still take part in the distance contest through their picking
            // hitbox, so the nearest one can explain why it is refused.
            Optional<Vec3> at = target.getBoundingBox().inflate(target.getPickRadius())
                    .clip(eye, eye.add(along.scale(REACH)));
            if (at.isEmpty()) {
                return null;
            }
            return Spot.fail(target, at.get().distanceTo(eye), target instanceof Player
                    ? "message.berksheepmod.paint.no_players" : "message.berksheepmod.paint.cannot");
        }
        // render the model just as the world will see it, and read the quads it builds
        Vec3 offset = renderer.getRenderOffset(target, partial);
        PoseStack pose = new PoseStack();
        // The model is posed at its interpolated position relative to the camera, plus the
        // renderer's offset, the same as for drawing. The quads are therefore camera-relative.
        pose.translate(
                Mth.lerp(partial, target.xOld, target.getX()) - camera.x + offset.x,
                Mth.lerp(partial, target.yOld, target.getY()) - camera.y + offset.y,
                Mth.lerp(partial, target.zOld, target.getZ()) - camera.z + offset.z);
        // one pass collects both, so they stay in agreement about where the entity is
        Net everything = new Net();
        Net bare = new Net();
        // The trace state is static, and the finally block clears it even when the renderer
        // throws. Without that, later frames would keep routing paint layers into a dead net.
        picking = target;
        animal = bare;
        try {
            renderer.render(target, Mth.lerp(partial, target.yRotO, target.getYRot()), partial, pose,
                    new NetSource(everything), LightTexture.FULL_BRIGHT);
        } catch (RuntimeException e) {
            LOGGER.warn("Could not trace {} for the paint brush", target, e);
            return null;
        } finally {
            picking = null;
            animal = null;
        }

        // holes come from the skin this model renders with
        PaintTextures.Skin solid = PaintTextures.skinOf(skin);
        ItemStack offhand = mc.player != null ? mc.player.getOffhandItem() : ItemStack.EMPTY;
        // Tagged armour quads are see-through where their own texture is. Skin quads are
        // see-through where the skin mask is clear or where BrushAim lets the off-hand item pass.
        // With no skin mask, only BrushAim makes holes.
        Gap gap = (tag, texture, u, v) -> tag > 0
                ? armourGap(texture, u, v)
                : solid != null && !solid.solidAt(u, v) || BrushAim.passesThrough(target, offhand, u, v);
        // net quads are camera-relative, so the ray starts at the eye relative to the camera
        Vec3 from = eye.subtract(camera);

        // the nearest hit on anything rendered
        Hit first = everything.nearest(from, along, gap);
        // For an armour stand only the visible net matters, and the nearest worn piece decides the
        // spot.
        if (target instanceof ArmorStand) {
            return armourSpot(target, first);
        }
        Hit onAnimal = bare.nearest(from, along, gap);

        if (first == null && onAnimal == null) {
            return null;
        }
        double t = first != null ? first.t() : onAnimal.t();
        // The animal's surface is recorded in both nets at almost the same distance. A hit in
        // front only counts as covering when it is more than IN_FRONT closer. For example, first
        // at 2.000 and animal at 2.005 still paints, but first at 1.98 is refused.
        if (onAnimal == null || first != null && first.t() < onAnimal.t() - IN_FRONT) {
            // the animal was missed, or something in front of it took the hit
            return Spot.fail(target, t, bare.isEmpty()
                    ? "message.berksheepmod.paint.cannot"
                    : "message.berksheepmod.paint.equipment");
        }
        // Paintability is checked only once the ray really lands on the animal, so refusal
        // messages never show for a covered or missed model.
        if (!EntityPaint.paintable(target)) {
            return Spot.fail(target, t, EntityPaint.refusal(target));
        }
        ItemStack brush = mc.player != null ? mc.player.getMainHandItem() : ItemStack.EMPTY;
        // an edging brush also carries the stroke onto touching faces
        List<float[]> edges = BrushTip.edging(brush)
                ? bare.carried(onAnimal, from.add(along.scale(onAnimal.t())), BrushTip.reach(brush),
                        size[0], size[1], gap)
                : List.of();
        // UVs are clamped to 0..1 so the server always gets a spot inside the canvas.
        return new Spot(target, onAnimal.t(), Mth.clamp(onAnimal.u(), 0, 1),
                Mth.clamp(onAnimal.v(), 0, 1), size[0], size[1], onAnimal.face(), null, null, edges);
    }

    /**
     * The skin UVs a splat hits, with the canvas size they belong to.
     */
    public record SplatHits(int width, int height, List<float[]> uvs) {
    }

    /**
     * The skin UVs where rays from a point meet an entity's model, or null when the entity cannot
     * be traced. The same model {@link #trace} uses for aiming.
     */
    @Nullable
    public static SplatHits splat(Entity target, Vec3 from, List<Vec3> dirs) {
        Minecraft mc = Minecraft.getInstance();
        float partial = mc.getTimer().getGameTimeDeltaPartialTick(false);
        Vec3 camera = mc.gameRenderer.getMainCamera().getPosition();
        EntityRenderer renderer = mc.getEntityRenderDispatcher().getRenderer(target);
        if (target instanceof Player || !(renderer instanceof LivingEntityRenderer<?, ?> living
                && hasPaintLayer(living) || PaintClient.paintedAz(renderer))) {
            return null;
        }
        ResourceLocation skin = renderer.getTextureLocation(target);
        int[] size = skin == null ? null : PaintTextures.sizeOf(skin);
        if (size == null) {
            return null;
        }
        size = PaintGrid.canvasFor(size[0], size[1]);

        Vec3 offset = renderer.getRenderOffset(target, partial);
        PoseStack pose = new PoseStack();
        pose.translate(
                Mth.lerp(partial, target.xOld, target.getX()) - camera.x + offset.x,
                Mth.lerp(partial, target.yOld, target.getY()) - camera.y + offset.y,
                Mth.lerp(partial, target.zOld, target.getZ()) - camera.z + offset.z);
        Net everything = new Net();
        Net bare = new Net();
        picking = target;
        animal = bare;
        try {
            renderer.render(target, Mth.lerp(partial, target.yRotO, target.getYRot()), partial, pose,
                    new NetSource(everything), LightTexture.FULL_BRIGHT);
        } catch (RuntimeException e) {
            LOGGER.warn("Could not trace {} for a paint bomb", target, e);
            return null;
        } finally {
            picking = null;
            animal = null;
        }

        PaintTextures.Skin solid = PaintTextures.skinOf(skin);
        // A splat passes through every armour-tagged quad and ignores BrushAim, so only skin holes
        // stop it.
        Gap gap = (tag, texture, u, v) -> tag > 0 || solid != null && !solid.solidAt(u, v);
        Vec3 origin = from.subtract(camera);
        List<float[]> uvs = new ArrayList<>();
        for (Vec3 dir : dirs) {
            // Directions are normalised so t stays a distance. A direction that misses adds
            // nothing, so uvs can be shorter than dirs, or even empty.
            Hit hit = bare.nearest(origin, dir.normalize(), gap);
            if (hit != null) {
                uvs.add(new float[] {Mth.clamp(hit.u(), 0, 1), Mth.clamp(hit.v(), 0, 1)});
            }
        }
        return new SplatHits(size[0], size[1], uvs);
    }

    /** Whether the armour texture is see-through at this UV. */
    private static boolean armourGap(@Nullable ResourceLocation texture, float u, float v) {
        PaintTextures.Skin skin = PaintTextures.skinOf(texture);
        return skin != null && !skin.solidAt(u, v);
    }

    /** The worn piece a stand's hit landed on, or why none counts. */
    @Nullable
    private static Spot armourSpot(Entity stand, @Nullable Hit first) {
        if (first == null) {
            return null;
        }
        if (first.tag() == 0) {
            // the stand itself is not paintable, only its armour
            return Spot.fail(stand, first.t(), "message.berksheepmod.paint.armour_only");
        }
        int[] size = first.texture() == null ? null : PaintTextures.sizeOf(first.texture());
        if (size == null) {
            return Spot.fail(stand, first.t(), "message.berksheepmod.paint.cannot");
        }
        size = PaintGrid.canvasFor(size[0], size[1]);
        return new Spot(stand, first.t(), Mth.clamp(first.u(), 0, 1), Mth.clamp(first.v(), 0, 1),
                size[0], size[1], first.face(), null, EquipmentSlot.values()[first.tag() - 1]);
    }

    /** Whether this renderer draws paint. */
    private static boolean hasPaintLayer(LivingEntityRenderer<?, ?> renderer) {
        return PaintClient.painted(renderer);
    }

    /** Where a traced ray meets the model: the distance, and the skin UVs under it. */
    record Hit(double t, float u, float v, float[] face, int tag, @Nullable ResourceLocation texture, int quad) {
    }

    /** While true, every quad render goes into the animal net. */
    private static boolean capturing;

    /** Records rendered quads and casts rays against them. */
    static final class Net implements VertexConsumer {
        // five floats per corner: position, then skin UV
        private final List<float[]> quads = new ArrayList<>();
        private final List<Integer> tags = new ArrayList<>();
        private final List<ResourceLocation> textures = new ArrayList<>();

        private float[] building = new float[20];
        private int corners;
        private double x, y, z;
        private float u, v;
        private boolean pending;
        private int cornerTag;
        @Nullable private ResourceLocation cornerTexture;

        /**
         * A corner is stored only when the next corner starts or a query runs, because setUv
         * arrives after addVertex. The fourth corner closes the quad and takes the armour tag and
         * texture current when that corner was added.
         */
        private void commit() {
            if (!pending) {
                return;
            }
            pending = false;
            // Corner k occupies floats k*5 to k*5+4 (x, y, z, u, v), so corner 2 starts at float
            // 10.
            int at = corners * 5;
            building[at] = (float) x;
            building[at + 1] = (float) y;
            building[at + 2] = (float) z;
            building[at + 3] = u;
            building[at + 4] = v;
            if (++corners == 4) {
                quads.add(building);
                tags.add(cornerTag);
                textures.add(cornerTexture);
                // A fresh array is needed because the finished one is now held by the quads list.
                building = new float[20];
                corners = 0;
            }
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            commit();
            this.x = x;
            this.y = y;
            this.z = z;
            this.cornerTag = SurfaceRender.armourTag();
            this.cornerTexture = SurfaceRender.armourTexture();
            this.pending = true;
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            this.u = u;
            this.v = v;
            return this;
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }

        boolean isEmpty() {
            commit();
            return quads.isEmpty();
        }

        /**
         * The nearest hit among the recorded quads, each tested as the two triangles it is drawn as.
         */
        @Nullable
        Hit nearest(Vec3 from, Vec3 along, Gap gap) {
            // Flush a pending last corner so the final quad is not lost.
            commit();
            Hit best = null;
            for (int n = 0; n < quads.size(); n++) {
                float[] q = quads.get(n);
                int tag = tags.get(n);
                ResourceLocation texture = textures.get(n);
                // The two triangles 0-1-2 and 0-2-3 split the quad along its 0-2 diagonal.
                Hit a = triangle(q, 0, 1, 2, from, along, gap, tag, texture, n);
                if (a != null && (best == null || a.t() < best.t())) {
                    best = a;
                }
                Hit b = triangle(q, 0, 2, 3, from, along, gap, tag, texture, n);
                if (b != null && (best == null || b.t() < best.t())) {
                    best = b;
                }
            }
            return best;
        }

        /**
         * Stroke spots on the untagged quads that share a corner with the hit quad and lie within the
         * brush reach, measured in the hit quad's texels. Each is u, v, the face bounds, and how many
         * texels of reach are left on that face.
         */
        List<float[]> carried(Hit hit, Vec3 point, float reachPixels, int width, int height, Gap gap) {
            List<float[]> out = new ArrayList<>();
            float[] home = quads.get(hit.quad());
            // The texel size converts the brush reach from pixels to world units. For example, an
            // edge spanning 0.5 blocks over 8 texels gives 0.0625, and a reach of 3 pixels becomes
            // 0.1875.
            double texel = texel(home, width, height);
            if (texel <= 0) {
                return out;
            }
            double reach = reachPixels * texel;
            for (int n = 0; n < quads.size(); n++) {
                // The hit quad and armour-tagged quads are never carried onto.
                if (n == hit.quad() || tags.get(n) != 0) {
                    continue;
                }
                float[] q = quads.get(n);
                if (!touches(home, q)) {
                    continue;
                }
                double[] a = closest(q, 0, 1, 2, point);
                double[] b = closest(q, 0, 2, 3, point);
                // The nearer of the quad's two triangles gives the distance and the UV.
                double[] near = a[0] <= b[0] ? a : b;
                double d = Math.sqrt(near[0]);
                double own = texel(q, width, height);
                // A neighbour already at or beyond the reach, or one with no texture scale, gets
                // nothing.
                if (d >= reach || own <= 0) {
                    continue;
                }
                float[] face = faceOf(q);
                // keep a quarter pixel clear of the face's edges
                float u = inside((float) near[1], face[0], face[2], 0.25f / width);
                float v = inside((float) near[2], face[1], face[3], 0.25f / height);
                // A carried spot that falls on a skin hole is dropped.
                if (!gap.at(0, null, u, v)) {
                    out.add(new float[] {u, v, face[0], face[1], face[2], face[3],
                            (float) ((reach - d) / own)});
                }
            }
            return out;
        }

        /** Clamps x into lo..hi kept margin clear of both ends, or the middle when the range is too narrow. */
        private static float inside(float x, float lo, float hi, float margin) {
            // With lo 0.1, hi 0.104 and margin 0.0039, the range is narrower than two margins, so
            // the result is the midpoint 0.102.
            return hi - lo <= 2 * margin ? (lo + hi) / 2 : Mth.clamp(x, lo + margin, hi - margin);
        }

        /** Whether two quads share a corner. */
        private static boolean touches(float[] a, float[] b) {
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 4; j++) {
                    float dx = a[i * 5] - b[j * 5];
                    float dy = a[i * 5 + 1] - b[j * 5 + 1];
                    float dz = a[i * 5 + 2] - b[j * 5 + 2];
                    // Corners count as shared within 0.001 blocks, since the squared distance is
                    // compared with 1e-6.
                    if (dx * dx + dy * dy + dz * dz < 1e-6f) {
                        return true;
                    }
                }
            }
            return false;
        }

        /** World units per texel along the quad's longer texture edge, or 0 when it has no texture extent. */
        private static double texel(float[] q, int width, int height) {
            double best = 0;
            double world = 0;
            // Only the two adjacent sides, 0-1 and 1-2, are measured, and the one spanning more
            // texels sets the scale.
            int[][] edges = {{0, 1}, {1, 2}};
            for (int[] e : edges) {
                double pixels = Math.hypot((q[e[1] * 5 + 3] - q[e[0] * 5 + 3]) * width,
                        (q[e[1] * 5 + 4] - q[e[0] * 5 + 4]) * height);
                if (pixels > best) {
                    best = pixels;
                    world = Math.sqrt(sq(q[e[1] * 5] - q[e[0] * 5])
                            + sq(q[e[1] * 5 + 1] - q[e[0] * 5 + 1])
                            + sq(q[e[1] * 5 + 2] - q[e[0] * 5 + 2]));
                }
            }
            // A quad whose UVs span under 1e-4 texels has no usable scale, and 0 makes carried
            // skip it.
            return best < 1e-4 ? 0 : world / best;
        }

        private static double sq(double x) {
            return x * x;
        }

        /** Closest point on a triangle to a point: its squared distance and the UV there. */
        private static double[] closest(float[] q, int i, int j, int k, Vec3 p) {
            Vec3 a = new Vec3(q[i * 5], q[i * 5 + 1], q[i * 5 + 2]);
            Vec3 b = new Vec3(q[j * 5], q[j * 5 + 1], q[j * 5 + 2]);
            Vec3 c = new Vec3(q[k * 5], q[k * 5 + 1], q[k * 5 + 2]);
            Vec3 ab = b.subtract(a), ac = c.subtract(a), ap = p.subtract(a);
            double d1 = ab.dot(ap), d2 = ac.dot(ap);
            double wb, wc;
            // wb and wc are the weights of corners b and c at the closest point. The cases below
            // test the vertex a, vertex b, edge ab, vertex c, edge ac and edge bc regions, then
            // fall back to the interior.
            if (d1 <= 0 && d2 <= 0) { wb = 0; wc = 0; }
            else {
                Vec3 bp = p.subtract(b);
                double d3 = ab.dot(bp), d4 = ac.dot(bp);
                Vec3 cp = p.subtract(c);
                double d5 = ab.dot(cp), d6 = ac.dot(cp);
                double vc = d1 * d4 - d3 * d2, vb = d5 * d2 - d1 * d6, va = d3 * d6 - d5 * d4;
                if (d3 >= 0 && d4 <= d3) { wb = 1; wc = 0; }
                else if (vc <= 0 && d1 >= 0 && d3 <= 0) { wb = d1 / (d1 - d3); wc = 0; }
                else if (d6 >= 0 && d5 <= d6) { wb = 0; wc = 1; }
                else if (vb <= 0 && d2 >= 0 && d6 <= 0) { wb = 0; wc = d2 / (d2 - d6); }
                else if (va <= 0 && (d4 - d3) >= 0 && (d5 - d6) >= 0) {
                    wc = (d4 - d3) / ((d4 - d3) + (d5 - d6));
                    wb = 1 - wc;
                } else {
                    // Interior case: the weights are the region areas normalised by their sum.
                    double denom = 1 / (va + vb + vc);
                    wb = vb * denom;
                    wc = vc * denom;
                }
            }
            Vec3 at = a.add(ab.scale(wb)).add(ac.scale(wc));
            double u = q[i * 5 + 3] + wb * (q[j * 5 + 3] - q[i * 5 + 3]) + wc * (q[k * 5 + 3] - q[i * 5 + 3]);
            double v = q[i * 5 + 4] + wb * (q[j * 5 + 4] - q[i * 5 + 4]) + wc * (q[k * 5 + 4] - q[i * 5 + 4]);
            return new double[] { at.distanceToSqr(p), u, v };
        }

        /** A quad's UV bounds, clamped to 0..1. */
        private static float[] faceOf(float[] q) {
            // The bounds start inverted (min at 1, max at 0) so the first corner sets both.
            float u0 = 1, v0 = 1, u1 = 0, v1 = 0;
            for (int c = 0; c < 4; c++) {
                u0 = Math.min(u0, q[c * 5 + 3]);
                u1 = Math.max(u1, q[c * 5 + 3]);
                v0 = Math.min(v0, q[c * 5 + 4]);
                v1 = Math.max(v1, q[c * 5 + 4]);
            }
            return new float[] {Mth.clamp(u0, 0, 1), Mth.clamp(v0, 0, 1), Mth.clamp(u1, 0, 1), Mth.clamp(v1, 0, 1)};
        }

        @Nullable
        private static Hit triangle(float[] q, int i, int j, int k, Vec3 from, Vec3 d, Gap gap, int tag, @Nullable ResourceLocation texture,
                                    int quad) {
            // Moller–Trumbore
            double ax = q[i * 5], ay = q[i * 5 + 1], az = q[i * 5 + 2];
            double e1x = q[j * 5] - ax, e1y = q[j * 5 + 1] - ay, e1z = q[j * 5 + 2] - az;
            double e2x = q[k * 5] - ax, e2y = q[k * 5 + 1] - ay, e2z = q[k * 5 + 2] - az;
            double px = d.y * e2z - d.z * e2y, py = d.z * e2x - d.x * e2z, pz = d.x * e2y - d.y * e2x;
            double det = e1x * px + e1y * py + e1z * pz;
            // A near-zero determinant means the ray runs parallel to the triangle's plane.
            if (Math.abs(det) < 1.0e-12) {
                return null;
            }
            double inv = 1 / det;
            double sx = from.x - ax, sy = from.y - ay, sz = from.z - az;
            double b1 = (sx * px + sy * py + sz * pz) * inv;
            if (b1 < 0 || b1 > 1) {
                return null;
            }
            double qx = sy * e1z - sz * e1y, qy = sz * e1x - sx * e1z, qz = sx * e1y - sy * e1x;
            double b2 = (d.x * qx + d.y * qy + d.z * qz) * inv;
            if (b2 < 0 || b1 + b2 > 1) {
                return null;
            }
            // The view vector and the splat directions are unit length, so t is a distance in
            // blocks. Hits at or behind the start, or beyond REACH, are dropped.
            double t = (e2x * qx + e2y * qy + e2z * qz) * inv;
            if (t <= 0.0 || t > PaintPick.REACH) {
                return null;
            }
            float u = (float) (q[i * 5 + 3] + b1 * (q[j * 5 + 3] - q[i * 5 + 3]) + b2 * (q[k * 5 + 3] - q[i * 5 + 3]));
            float v = (float) (q[i * 5 + 4] + b1 * (q[j * 5 + 4] - q[i * 5 + 4]) + b2 * (q[k * 5 + 4] - q[i * 5 + 4]));
            // Because a hit on a hole returns nothing, nearest goes on to pick the next quad
            // behind it.
            if (gap.at(tag, texture, u, v)) {
                return null; // hole: the ray may fly on to the shape behind
            }
            return new Hit(t, u, v, faceOf(q), tag, texture, quad);
        }
    }

    /** Feeds every geometry-bearing render type to the trace net. */
    private static final class NetSource implements MultiBufferSource {
        private final Net visible;
        private final Net nowhere = new Net();

        NetSource(Net visible) {
            this.visible = visible;
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            // only quad buffers carry model geometry
            if (type.mode() != VertexFormat.Mode.QUADS) {
                // Non-quad buffers go to a net that is never queried, so their vertices cannot
                // pollute the trace.
                return nowhere;
            }
            // while capturing, everything goes to the animal net
            if (PaintPick.capturing && PaintPick.animal != null) {
                return PaintPick.animal;
            }
            // text, leashes, shadows, lines, outlines and glint are skipped by the type's name
            String name = type.toString();
            int colon = name.indexOf(':');
            String kind = name.startsWith("RenderType[") && colon > 0
                    ? name.substring("RenderType[".length(), colon) : name;
            return kind.contains("text") || kind.contains("leash")
                    || kind.contains("shadow") || kind.contains("lines")
                    || kind.contains("outline") || kind.contains("glint")
                    ? nowhere : visible;
        }
    }

    /**
     * Whether a ray passes through a quad at this skin UV.
     */
    @FunctionalInterface
    interface Gap {
        boolean at(int tag, @Nullable ResourceLocation texture, float u, float v);
    }
}
