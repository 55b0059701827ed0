package net.lorrotix.berksheeplesson.paint;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.cap.Capability;
import net.lorrotix.berksheeplesson.entity.BerkianSheep;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

/**
 * Paint applied to mobs through the painter's brush. {@link BerkianSheep} is the exception: its
 * paint is not held by this capability.
 *
 * <p>Paint persists with the entity and is sent to players that start tracking it. Removing the
 * paint is the dragon paintbrush's job.
 */
public final class EntityPaint {
    /** The capability holding an entity's paint grid. */
    public static final Capability<EntityPaint> PAINT = Capability.register("paint", EntityPaint::new,
            EntityPaint::paintable,
            p -> p.grid == null ? new net.minecraft.nbt.CompoundTag() : p.grid.save(),
            (p, t) -> p.grid = t.isEmpty() ? null : PaintGrid.load(t));

    /** The paint capability's id. */
    private static final net.minecraft.resources.ResourceLocation ID =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("berksheepmod", "paint");

    /**
     * Null is the only unpainted state, because setGrid never stores an empty grid.
     */
    @Nullable
    private PaintGrid grid;

    /** The grid, or {@code null} when unpainted. */
    @Nullable
    public PaintGrid grid() {
        return this.grid;
    }

    public void setGrid(@Nullable PaintGrid grid) {
        // An empty grid becomes null, so the serialiser writes an empty tag and loading gives null
        // again.
        this.grid = grid == null || grid.isEmpty() ? null : grid;
    }

    /** The entity's paint grid, or {@code null} when it is unpainted or has no paint capability. */
    @Nullable
    public static PaintGrid of(Entity entity) {
        // Null also when the entity has no paint capability attached.
        return PAINT.of(entity).resolve().map(EntityPaint::grid).orElse(null);
    }

    /** Mobs other than race sheep are paintable. */
    public static boolean paintable(Entity entity) {
        // Players are not Mobs, so they are never paintable. refusal() gives them their own
        // message.
        return entity instanceof Mob && !isRaceSheep(entity);
    }

    /** The one entity whose paint lives outside this capability. */
    public static boolean isRaceSheep(Entity entity) {
        return entity instanceof BerkianSheep;
    }

    /**
     * The margin around an entity's bounding box that its paint may reach: the box's longest
     * side times {@link #SIZE_REACH}, clamped to {@link #MIN_MODEL_MARGIN}..{@link #MAX_MODEL_MARGIN}.
     */
    public static final double MIN_MODEL_MARGIN = 2.0;
    /** The multiplier applied to the longest bounding-box side (see {@link #modelMargin}). */
    public static final double SIZE_REACH = 8.0;
    public static final double MAX_MODEL_MARGIN = 32.0;

    /**
     * For example, a 0.9 by 1.4 box gives 1.4 * 8 = 11.2. A 0.2 box gives 1.6, which is raised to
     * 2.0. A 5-high box gives 40, which is capped at 32.
     */
    public static double modelMargin(Entity entity) {
        return Mth.clamp(Math.max(entity.getBbWidth(), entity.getBbHeight()) * SIZE_REACH,
                MIN_MODEL_MARGIN, MAX_MODEL_MARGIN);
    }

    /** The brush's reach from the player's eye to the entity's box grown by its model margin. */
    public static final double BRUSH_REACH = 8;

    public static boolean withinBrushReach(Player player, Entity entity) {
        // This compares squared distances. An eye inside the inflated box has distance 0, so it is
        // always in reach.
        return entity.getBoundingBox().inflate(modelMargin(entity))
                .distanceToSqr(player.getEyePosition()) <= BRUSH_REACH * BRUSH_REACH;
    }

    /** The translation key of the message shown when the brush is refused on this entity. */
    public static String refusal(Entity entity) {
        // Players are checked first, so they get their own message even though they are not mobs.
        if (entity instanceof Player) {
            return "message.berksheepmod.paint.no_players";
        }
        if (isRaceSheep(entity)) {
            return "message.berksheepmod.paint.race_sheep";
        }
        return "message.berksheepmod.paint.cannot";
    }

    @EventBusSubscriber(modid = "berksheepmod")
    public static final class Events {
        private Events() {
        }

        /** The dragon paintbrush strips the paint from a paintable mob or a race sheep. */
        @SubscribeEvent
        public static void onInteract(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract event) {
            // Any other item is left to the normal interaction.
            if (!net.lorrotix.berksheeplesson.race.DragonPaints.isRemover(event.getItemStack())) {
                return;
            }
            Entity entity = event.getTarget();
            // Race sheep are not paintable but can still be stripped, because their paint is held
            // by the sheep itself.
            if (!paintable(entity) && !isRaceSheep(entity)) {
                return;
            }
            // A painted Berkian chicken's daub comes off in her own interaction.
            if (entity instanceof net.lorrotix.berksheeplesson.entity.BerkianChicken hen && hen.painted()) {
                return;
            }
            // The event is cancelled on both sides so the item's own use does not also run. The
            // client only reports success, and the server does the stripping.
            event.setCanceled(true);
            if (event.getLevel().isClientSide) {
                event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
                return;
            }
            boolean stripped = false;
            EntityPaint carrier = PAINT.of(entity).resolve().orElse(null);
            // A mob with no grid leaves stripped false, so it can still get the "nothing to strip"
            // message.
            if (carrier != null && carrier.grid() != null) {
                carrier.setGrid(null);
                // Syncing null tells trackers to drop their copy of the paint.
                PaintNetwork.sync(entity, null);
                stripped = true;
            }
            if (entity instanceof BerkianSheep berk) {
                // |= keeps a true result from the capability branch.
                stripped |= berk.stripPaint();
            }
            if (stripped) {
                entity.level().playSound(null, entity, net.minecraft.sounds.SoundEvents.AXE_WAX_OFF,
                        net.minecraft.sounds.SoundSource.PLAYERS, 1, 1);
            } else {
                // The true flag shows this in the action bar, not in chat.
                event.getEntity().displayClientMessage(
                        net.minecraft.network.chat.Component.translatable("message.berksheepmod.paint.nothing_to_strip"), true);
            }
            event.setCancellationResult(net.minecraft.world.InteractionResult.CONSUME);
        }

        /** Sync painted entities (and currently-held ones) to whoever starts tracking them. */
        @SubscribeEvent
        public static void onStartTracking(net.neoforged.neoforge.event.entity.player.PlayerEvent.StartTracking event) {
            // Only server players can be sent paint packets.
            if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer player)) {
                return;
            }
            PaintGrid grid = of(event.getTarget());
            if (grid != null) {
                PaintNetwork.sendTo(player, event.getTarget(), grid);
            }
            // The hold state is sent separately from the paint, so a held mob with no paint still
            // shows as held to a new tracker.
            if (net.lorrotix.berksheeplesson.paint.PaintHold.isHeld(event.getTarget().level(), event.getTarget())) {
                net.lorrotix.berksheeplesson.paint.PaintNetwork.holdingTo(player, event.getTarget(), true);
            }
        }
    }
}
