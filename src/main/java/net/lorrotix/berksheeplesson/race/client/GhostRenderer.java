package net.lorrotix.berksheeplesson.race.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.race.Ghosts;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.model.pipeline.VertexConsumerWrapper;

/**
 * Plays the recorded race back as translucent, tinted, walking ghosts, so the best time is something a runner can
 * <em>chase</em> rather than merely beat as a number.
 *
 * <p>A ghost lives only in this client: its puppet entities are rebuilt from {@link ClientGhosts} whenever the takes
 * change, and are forgotten as soon as no race is running.</p>
 */
@EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT)
public final class GhostRenderer {

    /** The ghost's see-through-ness: seen, but not lived in. */
    private static final float ALPHA = 0.45f;
    /**
     * The ghost is <em>tinted</em> as well as faded, so it stands apart from the world behind it rather than only thinning
     * toward it.
     */
    private static final float TINT_RED = 0.70f;
    private static final float TINT_GREEN = 0.84f;
    private static final float TINT_BLUE = 1.00f;
    /** A ghost out past 160 blocks (25600 squared distance) is a smudge - past a point it only spends draw calls. */
    private static final double RANGE_SQ = 160.0 * 160.0;

    private GhostRenderer() {}

    /**
     * Every ghost's puppet is two of these: the entity that wears the run, and - if the run was ridden - its mount.
     */
    private static final class Puppet {
        /** The thing that is drawn - a {@link RemotePlayer}, or whatever the run's type turned out to name. */
        @Nullable
        private final Entity rider;
        /** The mount under the rider - whatever {@link Ghosts.Ghost#mount()} said. */
        @Nullable
        private final Entity mount;
        /** Whether the rider is seated on the mount <em>right now</em> - it can change during a run. */
        private boolean seated;

        private Puppet(@Nullable Entity rider, @Nullable Entity mount) {
            this.rider = rider;
            this.mount = mount;
        }

        /** Seats (or dismounts) the rider to suit what the run did at this moment. */
        private void seat(boolean mounted) {
            // Only a real change of state touches riding: seated starts false, so a run that never
            // mounts never calls stopRiding. A missing rider or mount leaves the flag alone.
            if (rider == null || mount == null || seated == mounted) {
                return;
            }
            seated = mounted;
            if (mounted) {
                // The second argument forces the ride, so the mount's own rules about who may ride
                // it are not consulted.
                rider.startRiding(mount, true);
            } else {
                rider.stopRiding();
            }
        }
    }

    /** Ghost id to puppet, the entities built for the current {@link ClientGhosts#version() version} of the takes. */
    private static final Map<UUID, Puppet> puppets = new HashMap<>();
    /** The {@link ClientGhosts#version() version} the puppets were built for; -1 means never. */
    private static int builtFor = -1;
    /** The game-tick time we last advanced an animation at; one walk-cycle step per tick per ghost, not per frame. */
    private static long lastAnimated = Long.MIN_VALUE;

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires once per render stage each frame; answering only this stage draws each
        // ghost once, after translucent blocks.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Ghosts are only drawn while a race with takes is running; otherwise the puppets are dropped.
        if (level == null || !ClientGhosts.running()) {
            forget();
            return;
        }
        Ghosts.Take take = ClientGhosts.take();
        rebuildIfStale(level, take);

        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // Fractional ticks since the race began: game time 1010, start 1000 and partial 0.5 give
        // 10.5.
        double ticks = level.getGameTime() - ClientGhosts.startTick() + partial;
        // Only the first frame of each game tick animates. The very first frame always does, since
        // lastAnimated starts at Long.MIN_VALUE.
        boolean animate = lastAnimated != level.getGameTime();
        lastAnimated = level.getGameTime();

        Vec3 camera = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        EntityRenderDispatcher dispatcher = mc.getEntityRenderDispatcher();

        for (Ghosts.Ghost ghost : take.ghosts()) {
            draw(level, dispatcher, ghost, ticks, partial, camera, pose, buffers, animate);
        }

        // Faded translucent moves must reach the framebuffer before anything else asks for a buffer.
        buffers.endBatch();
    }

    /** Draws one {@code ghost} at {@code ticks} since the race started, if its run covers that moment. */
    private static void draw(ClientLevel level, EntityRenderDispatcher dispatcher, Ghosts.Ghost ghost, double ticks,
                             float partial, Vec3 camera, PoseStack pose, MultiBufferSource.BufferSource buffers,
                             boolean animate) {
        Puppet puppet = puppets.get(ghost.id());
        // A ghost whose type could not be built has no puppet and is not drawn.
        if (puppet == null || puppet.rider == null) {
            return;
        }
        // Samples are recorded every 4 ticks.
        double frame = ticks / 4.0;
        // At 10.5 ticks, frame is 2.625: sample 2, blended 0.625 of the way toward sample 3. The
        // lerp reads tick + 1, hence the length - 1 bound below.
        int tick = (int) Math.floor(frame);
        // Not started yet, or finished: a ghost runs the course once, then is gone.
        if (tick < 0 || tick >= ghost.length() - 1) {
            return;
        }
        float blend = (float) (frame - tick);

        Vec3 at = ghost.rider(tick).lerp(ghost.rider(tick + 1), blend);
        // Out-of-range ghosts return before seating and walk updates, so their walk cycle pauses
        // while they are far away.
        if (at.distanceToSqr(camera) > RANGE_SQ) {
            return;
        }
        // Mount and dismount as the run did; without a mount puppet the rider stays on foot.
        boolean mounted = ghost.mounted(tick) && puppet.mount != null;
        puppet.seat(mounted);

        // Body, head and pitch are recorded separately, so each is interpolated on its own.
        float body = Mth.rotLerp(blend, ghost.bodyYaw(tick), ghost.bodyYaw(tick + 1));
        float head = Mth.rotLerp(blend, ghost.headYaw(tick), ghost.headYaw(tick + 1));
        float pitch = Mth.rotLerp(blend, ghost.pitch(tick), ghost.pitch(tick + 1));

        if (animate) {
            // Blocks per tick between the two samples. walk scales this by 4 and caps it at 1, so
            // a 0.2-block gap swings at 0.2 and any gap from 1 block up swings fully.
            double speed = ghost.rider(tick).distanceTo(ghost.rider(tick + 1)) / 4.0;
            walk(puppet.rider, speed);
            walk(puppet.mount, speed);
        }

        place(puppet.rider, at, body, head, pitch);
        // The light is taken where the rider is, and shared with the mount.
        int light = LevelRenderer.getLightColor(level, BlockPos.containing(at));
        if (mounted) {
            Vec3 under = ghost.mountAt(tick).lerp(ghost.mountAt(tick + 1), blend);
            float mountYaw = Mth.rotLerp(blend, ghost.mountYaw(tick), ghost.mountYaw(tick + 1));
            // The mount's yaw drives both its body and its facing, and its pitch is held at 0.
            place(puppet.mount, under, mountYaw, mountYaw, 0f);
            render(dispatcher, puppet.mount, under, mountYaw, partial, camera, pose, buffers, light);
        }
        render(dispatcher, puppet.rider, at, body, partial, camera, pose, buffers, light);
    }

    private static void render(EntityRenderDispatcher dispatcher, Entity puppet, Vec3 at, float bodyYaw, float partial,
                               Vec3 camera, PoseStack pose, MultiBufferSource.BufferSource buffers, int light) {
        // Entities without a texture are skipped; the rest are drawn through a fading buffer source.
        EntityRenderer<? super Entity> renderer = dispatcher.getRenderer(puppet);
        ResourceLocation texture = renderer.getTextureLocation(puppet);
        if (texture == null) {
            return;
        }
        // The pose stack here is camera-relative, so the entity is placed by its offset from the
        // camera.
        dispatcher.render(puppet, at.x - camera.x, at.y - camera.y, at.z - camera.z, bodyYaw, partial, pose,
                new Faded(buffers, texture), light);
    }

    /**
     * Advances the puppet's leg-swing to how fast it ran <em>this moment</em>, so the walk cycle tracks the recording.
     * Called once per game tick so the animation runs in game time whatever the frame rate.
     */
    private static void walk(@Nullable Entity puppet, double speed) {
        if (puppet instanceof LivingEntity living) {
            living.walkAnimation.update((float) Math.min(1.0, speed * 4.0), 0.4f);
        }
    }

    /**
     * Puts an entity where the <em>run</em> put it, and everywhere its interpolation would otherwise look for it.
     *
     * <p>A puppet is never ticked, so nothing would catch a stale previous position up; left alone, its render
     * interpolation would slide it in from where it was last frame.</p>
     */
    private static void place(@Nullable Entity puppet, Vec3 at, float bodyYaw, float facingYaw, float pitch) {
        if (puppet == null) {
            return;
        }
        puppet.setPos(at.x, at.y, at.z);
        puppet.xOld = at.x;
        puppet.yOld = at.y;
        puppet.zOld = at.z;
        // The previous-tick position is used for interpolation too, so it is pinned as well.
        puppet.xo = at.x;
        puppet.yo = at.y;
        puppet.zo = at.z;
        // Where it looked and where its body faced are kept apart, as the run had them.
        puppet.setYRot(facingYaw);
        // Rotations are pinned like positions: each previous value equals the current one, so no
        // partial-tick turn is drawn.
        puppet.yRotO = facingYaw;
        puppet.setXRot(pitch);
        puppet.xRotO = pitch;
        if (puppet instanceof LivingEntity living) {
            living.yBodyRot = bodyYaw;
            living.yBodyRotO = bodyYaw;
            living.yHeadRot = facingYaw;
            living.yHeadRotO = facingYaw;
        }
    }

    /**
     * Builds a puppet per ghost, but only when the takes have actually changed.
     */
    private static void rebuildIfStale(ClientLevel level, Ghosts.Take take) {
        int version = ClientGhosts.version();
        if (builtFor == version) {
            return;
        }
        builtFor = version;
        // Every puppet is rebuilt on a version change, even for ghosts still in the take, so each
        // starts out unseated.
        puppets.clear();
        for (Ghosts.Ghost ghost : take.ghosts()) {
            Entity rider = build(level, ghost.type(), ghost.id(), ghost.name());
            if (rider == null) {
                continue;
            }
            // The mount gets a fresh random id and no name.
            Entity mount = ghost.hasMount() ? build(level, ghost.mount(), UUID.randomUUID(), "") : null;
            // Ghosts sharing an id share one entry; the later one in the take wins.
            puppets.put(ghost.id(), new Puppet(rider, mount));
        }
    }

    /**
     * The entity a ghost is drawn as.
     *
     * <p>A player is drawn as a client-side {@link RemotePlayer} with the ghost's id and name ("ghost" when the name is
     * blank). Anything else is created from its entity type; an unknown or malformed type yields null.</p>
     */
    @Nullable
    private static Entity build(ClientLevel level, String type, UUID id, String name) {
        ResourceLocation key = ResourceLocation.tryParse(type);
        if (key == null) {
            return null;
        }
        // Parsed keys are compared, so both "player" and "minecraft:player" get a RemotePlayer.
        if (key.equals(EntityType.getKey(EntityType.PLAYER))) {
            GameProfile profile = new GameProfile(id, name.isBlank() ? "ghost" : name);
            return new RemotePlayer(level, profile);
        }
        return EntityType.byString(type).map(entityType -> entityType.create(level)).orElse(null);
    }

    /**
     * Puts the ghosts out of our world.
     */
    public static void forget() {
        // With no puppets, builtFor is kept as it is. A take whose ghosts all failed to build is
        // therefore not retried until the version changes.
        if (puppets.isEmpty()) {
            return;
        }
        puppets.clear();
        builtFor = -1;
    }

    /**
     * Hands a puppet the translucent types a ghost is drawn in, recoloured on the way to the screen.
     */
    private record Faded(MultiBufferSource.BufferSource parent, ResourceLocation texture) implements MultiBufferSource {
        @Override
        public VertexConsumer getBuffer(RenderType requested) {
            // Only the entity-format types are faded; anything else passes through unchanged.
            if (requested.format() != DefaultVertexFormat.NEW_ENTITY) {
                return parent.getBuffer(requested);
            }
            // Layers and shadows drawn with a texture of their own keep their type and are only tinted.
            if (requested != RenderType.entityCutoutNoCull(texture) && requested != RenderType.entityCutout(texture)
                    && requested != RenderType.entitySolid(texture) && requested != RenderType.entityTranslucent(texture)) {
                return new Ghostly(parent.getBuffer(requested));
            }
            // Body geometry is redirected to a translucent type for the puppet's texture and tinted on the way.
            VertexConsumer source = parent.getBuffer(RenderType.entityTranslucent(texture));
            return new Ghostly(source);
        }
    }

    /** A buffer that tints and fades every colour written through it. */
    private static final class Ghostly extends VertexConsumerWrapper {
        private Ghostly(VertexConsumer parent) {
            super(parent);
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            // Each channel is scaled and truncated: opaque white (255, 255, 255, 255) becomes
            // (178, 214, 255, 114).
            parent.setColor((int) (red * TINT_RED), (int) (green * TINT_GREEN), (int) (blue * TINT_BLUE),
                    (int) (alpha * ALPHA));
            return this;
        }
    }
}
