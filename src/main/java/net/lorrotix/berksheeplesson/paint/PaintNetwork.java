/*
 * Carries the paint system's messages over one versioned channel and runs their server-side checks
 * and effects. The client-to-server messages (Hold, Stroke, SurfaceStroke, Stamp, Upload) carry
 * only aim, placement or picture data. Each handler re-reads the sender's hands, checks ranges and
 * reach, and then edits a mob's paint grid, an armour stand slot, a banner, a shield stand, a
 * canvas face, a stored wall painting or a palette plate. Mob strokes and stamps go back to
 * clients as Patch messages of changed cells, split into chunks of at most Patch.MAX_CELLS, while
 * Sync and Holding push whole grids and hold state. The shared lay method turns a Brush reading
 * into changed cells for both stroke handlers, and the byte helpers at the end pack, deflate and
 * inflate pixel arrays for uploads.
 */
package net.lorrotix.berksheeplesson.paint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.function.Supplier;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.Item.PaintBrushItem;
import net.lorrotix.berksheeplesson.Item.PalettePlateItem;
import net.lorrotix.berksheeplesson.block.entity.ShieldStandBlockEntity;
import net.lorrotix.berksheeplesson.net.NetworkDirection;
import net.lorrotix.berksheeplesson.net.NetworkEvent;
import net.lorrotix.berksheeplesson.net.NetworkRegistry;
import net.lorrotix.berksheeplesson.net.PacketDistributor;
import net.lorrotix.berksheeplesson.net.SimpleChannel;
import net.lorrotix.berksheeplesson.paint.bomb.BlockSplats;
import net.lorrotix.berksheeplesson.paint.bomb.SplatMessages;
import net.lorrotix.berksheeplesson.paint.canvas.CanvasBlockEntity;
import net.lorrotix.berksheeplesson.paint.canvas.CanvasLook;
import net.lorrotix.berksheeplesson.paint.canvas.PaintingImage;
import net.lorrotix.berksheeplesson.paint.canvas.PaintingStore;
import net.lorrotix.berksheeplesson.paint.canvas.PaintingSync;
import net.lorrotix.berksheeplesson.paint.canvas.WallPainting;
import net.lorrotix.berksheeplesson.paint.client.ClientHold;
import net.lorrotix.berksheeplesson.paint.client.ClientPaint;
import net.lorrotix.berksheeplesson.paint.mix.SwatchMessages;
import net.lorrotix.berksheeplesson.race.DragonPaints;
import net.lorrotix.berksheeplesson.util.DistExecutor;
import net.lorrotix.berksheeplesson.util.ModAdvancements;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Networking for the paint system. A mob's {@link PaintGrid} is server data,
 * so every edit is computed on the server — the client only aims a
 * {@link Stroke} and draws what it's told:
 *
 * <ul>
 *   <li>{@link Sync} — the whole grid, sent to tracking clients or to one player.</li>
 *   <li>{@link Patch} — the cells one stroke changed, so an edit is cheap on the wire.</li>
 * </ul>
 */
public final class PaintNetwork {

    /**
     * Both sides accept the channel only when the other reports exactly this string, so a change
     * to any message layout here needs a new value.
     */
    private static final String VERSION = "12";

    /**
     * One channel carries every paint message, including the painting, swatch and splat messages
     * registered below.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
            .named(ResourceLocation.fromNamespaceAndPath("berksheepmod", "paint"))
            .networkProtocolVersion(() -> VERSION)
            .clientAcceptedVersions(v -> VERSION.equals(v))
            .serverAcceptedVersions(v -> VERSION.equals(v))
            .simpleChannel();

    /** Upper bound on each byte array read from an upload. */
    public static final int MAX_UPLOAD = 30000;

    /**
     * Minimum number of game ticks between two accepted uploads from one player, checked in
     * Upload.handle against a time kept in the player's persistent data.
     */
    private static final int UPLOAD_COOLDOWN = 20;

    /**
     * Holds only static members and is never instantiated.
     */
    private PaintNetwork() {}

    /**
     * Ids are handed out in call order starting at 0, so each message's id depends on its position
     * here. Inserting or moving a line shifts every later id, so both sides must register the same
     * list in the same order. The direction argument says which side sends each message.
     */
    public static void register() {
        int id = 0;
        CHANNEL.messageBuilder(Sync.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Sync::encode).decoder(Sync::decode).consumerMainThread(Sync::handle).add();
        CHANNEL.messageBuilder(Patch.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Patch::encode).decoder(Patch::decode).consumerMainThread(Patch::handle).add();
        CHANNEL.messageBuilder(Stroke.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(Stroke::encode).decoder(Stroke::decode).consumerMainThread(Stroke::handle).add();
        CHANNEL.messageBuilder(Upload.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(Upload::encode).decoder(Upload::decode).consumerMainThread(Upload::handle).add();
        CHANNEL.messageBuilder(Hold.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(Hold::encode).decoder(Hold::decode).consumerMainThread(Hold::handle).add();
        CHANNEL.messageBuilder(Holding.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Holding::encode).decoder(Holding::decode).consumerMainThread(Holding::handle).add();
        CHANNEL.messageBuilder(SurfaceStroke.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SurfaceStroke::encode).decoder(SurfaceStroke::decode).consumerMainThread(SurfaceStroke::handle).add();
        CHANNEL.messageBuilder(Stamp.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(Stamp::encode).decoder(Stamp::decode).consumerMainThread(Stamp::handle).add();
        CHANNEL.messageBuilder(PaintingSync.Whole.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(PaintingSync.Whole::encode).decoder(PaintingSync.Whole::decode).consumerMainThread(PaintingSync.Whole::handle).add();
        CHANNEL.messageBuilder(PaintingSync.Patch.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(PaintingSync.Patch::encode).decoder(PaintingSync.Patch::decode).consumerMainThread(PaintingSync.Patch::handle).add();
        CHANNEL.messageBuilder(PaintingImage.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(PaintingImage::encode).decoder(PaintingImage::decode).consumerMainThread(PaintingImage::handle).add();
        CHANNEL.messageBuilder(SwatchMessages.Edit.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SwatchMessages.Edit::encode).decoder(SwatchMessages.Edit::new).consumerMainThread(SwatchMessages.Edit::handle).add();
        CHANNEL.messageBuilder(SwatchMessages.Sample.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SwatchMessages.Sample::encode).decoder(SwatchMessages.Sample::new).consumerMainThread(SwatchMessages.Sample::handle).add();
        CHANNEL.messageBuilder(SplatMessages.Request.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SplatMessages.Request::encode).decoder(SplatMessages.Request::new).consumerMainThread(SplatMessages.Request::handle).add();
        CHANNEL.messageBuilder(SplatMessages.Result.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SplatMessages.Result::encode).decoder(SplatMessages.Result::new).consumerMainThread(SplatMessages.Result::handle).add();
        CHANNEL.messageBuilder(BlockSplats.Add.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(BlockSplats.Add::encode).decoder(BlockSplats.Add::new).consumerMainThread(BlockSplats.Add::handle).add();
    }

    /* ---------------- Holding ---------------- */

    /**
     * Client -> server: hold / let go of a mob's paint. The server checks
     * reach and that the mob can be painted before flipping anything.
     */
    public record Hold(int entity) {
        /**
         * Only the entity id crosses the wire, and the server looks the entity up again.
         */
        void encode(FriendlyByteBuf buf) {
            buf.writeVarInt(entity);
        }

        static Hold decode(FriendlyByteBuf buf) {
            return new Hold(buf.readVarInt());
        }

        /**
         * Checks run in this order: a real sender, a living target in the sender's level, brush
         * reach, then paintability. Only the paintability failure tells the player why. The true
         * flag puts the message on the action bar rather than in chat.
         */
        void handle(Supplier<NetworkEvent.Context> supplier) {
            var sender = supplier.get().getSender();
            // Null when the context has no player, and the message is then dropped.
            if (sender == null) return;
            var target = sender.level().getEntity(entity);
            if (!(target instanceof LivingEntity living)) return;
            if (!EntityPaint.withinBrushReach(sender, target)) return;
            if (!EntityPaint.paintable(target)) {
                sender.displayClientMessage(
                        Component.translatable("message.berksheepmod.paint.hold_cannot", target.getDisplayName()),
                        true);
                return;
            }
            // PaintHold.toggle flips the hold and returns the text to show. The cast relies on the
            // sender's level being a server level.
            sender.displayClientMessage(PaintHold.toggle((ServerLevel) sender.level(), living, sender), true);
        }
    }

    /** Server -> clients: this mob is now (or is no longer) being held. */
    public record Holding(int entity, boolean held) {
        void encode(FriendlyByteBuf buf) {
            buf.writeVarInt(entity);
            buf.writeBoolean(held);
        }

        static Holding decode(FriendlyByteBuf buf) {
            return new Holding(buf.readVarInt(), buf.readBoolean());
        }

        void handle(Supplier<NetworkEvent.Context> supplier) {
            // Runs only on the client. The nested supplier keeps ClientHold out of the server's
            // execution path.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHold.set(entity, held));
        }
    }

    /** Tells everyone tracking {@code entity} about its hold state. */
    public static void holding(Entity entity, boolean held) {
        // Goes to every player tracking the entity; holdingTo below targets a single player
        // instead.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> entity),
                new Holding(entity.getId(), held));
    }

    public static void holdingTo(ServerPlayer player, Entity entity, boolean held) {
        // Same message as holding, but delivered to one player only.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new Holding(entity.getId(), held));
    }

    /** Sends {@code grid} (of {@code entity}) to every client tracking it. */
    public static void sync(Entity entity, @Nullable PaintGrid grid) {
        // A null grid is sent as a false presence flag and arrives as null on the client.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> entity), new Sync(entity.getId(), grid));
    }

    /** Sends {@code grid} (of {@code entity}) to one player. */
    public static void sendTo(ServerPlayer player, Entity entity, @Nullable PaintGrid grid) {
        // Same payload as sync, but to a single player rather than to all trackers.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Sync(entity.getId(), grid));
    }

    /* ---------------- Wire records ---------------- */

    public record Sync(int entity, @Nullable PaintGrid grid) {

        void encode(FriendlyByteBuf buf) {
            buf.writeVarInt(entity);
            // The flag comes before the grid so that decode knows whether grid bytes follow.
            buf.writeBoolean(grid != null);
            if (grid != null) grid.encode(buf);
        }

        static Sync decode(FriendlyByteBuf buf) {
            // The id is read before the flag and the grid, matching the order in which encode
            // writes them.
            int entity = buf.readVarInt();
            return new Sync(entity, buf.readBoolean() ? PaintGrid.decode(buf) : null);
        }

        void handle(Supplier<NetworkEvent.Context> supplier) {
            // Client-only, like Holding.handle; the grid or null is passed straight to
            // ClientPaint.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPaint.sync(entity, grid));
        }
    }

    /**
     * Changed cells of one stroke or stamp: cells[i] is a cell index into a width x height grid
     * and colours[i] is that cell's new stored colour, so both arrays have the same length. The
     * grid size travels with every patch, so each chunk stands alone.
     */
    public record Patch(int entity, int width, int height, int[] cells, int[] colours) {

        /** Most cells one patch carries; decoding never sizes its arrays past this. */
        static final int MAX_CELLS = 256;

        void encode(FriendlyByteBuf buf) {
            buf.writeVarInt(entity);
            buf.writeVarInt(width);
            buf.writeVarInt(height);
            // The count is written once, then each cell index is followed by its colour as a fixed
            // four-byte int.
            buf.writeVarInt(cells.length);
            for (int i = 0; i < cells.length; i++) {
                buf.writeVarInt(cells[i]);
                buf.writeInt(colours[i]);
            }
        }

        static Patch decode(FriendlyByteBuf buf) {
            int entity = buf.readVarInt(), width = buf.readVarInt(), height = buf.readVarInt();
            // The count is clamped to MAX_CELLS so that a larger count can't size huge arrays. The
            // senders in this class split bigger edits, so a patch they send never exceeds it.
            int count = Math.min(buf.readVarInt(), MAX_CELLS);
            int[] cells = new int[count], colours = new int[count];
            for (int i = 0; i < count; i++) {
                cells[i] = buf.readVarInt();
                colours[i] = buf.readInt();
            }
            return new Patch(entity, width, height, cells, colours);
        }

        void handle(Supplier<NetworkEvent.Context> supplier) {
            // Client-only; the arrays are handed to ClientPaint.patch as decoded.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientPaint.patch(entity, width, height, cells, colours));
        }
    }

    /**
     * One client-reported stroke: where a brush dab lands (u, v on the surface
     * facing {@code face}). Only the aim crosses the wire; the server reads
     * the brush and paint from the player's own hands.
     */
    public record Stroke(int entity, float u, float v, int width, int height, float[] face,
                         @Nullable float[] gradient, float reach) {

        /**
         * Constructor without a gradient or a reach limit. A reach of -1 is the value the handler
         * treats as unlimited.
         */
        public Stroke(int entity, float u, float v, int width, int height, float[] face) {
            this(entity, u, v, width, height, face, null, -1f);
        }

        /**
         * Constructor with a gradient but no reach limit, again -1.
         */
        public Stroke(int entity, float u, float v, int width, int height, float[] face, @Nullable float[] gradient) {
            this(entity, u, v, width, height, face, gradient, -1f);
        }

        void encode(FriendlyByteBuf buf) {
            buf.writeVarInt(entity);
            buf.writeFloat(u);
            buf.writeFloat(v);
            buf.writeVarInt(width);
            buf.writeVarInt(height);
            // The face always has four values on the wire. The gradient is optional behind a flag,
            // and reach is written last.
            for (int i = 0; i < 4; i++) buf.writeFloat(face[i]);
            buf.writeBoolean(gradient != null);
            if (gradient != null) {
                for (int i = 0; i < 4; i++) buf.writeFloat(gradient[i]);
            }
            buf.writeFloat(reach);
        }

        static Stroke decode(FriendlyByteBuf buf) {
            int entity = buf.readVarInt();
            float u = buf.readFloat();
            float v = buf.readFloat();
            int width = buf.readVarInt();
            int height = buf.readVarInt();
            // The arrays are sized here rather than from the wire, so face and gradient always
            // hold exactly four values.
            float[] face = new float[4];
            for (int i = 0; i < 4; i++) face[i] = buf.readFloat();
            float[] gradient = null;
            if (buf.readBoolean()) {
                gradient = new float[4];
                for (int i = 0; i < 4; i++) gradient[i] = buf.readFloat();
            }
            float reach = buf.readFloat();
            return new Stroke(entity, u, v, width, height, face, gradient, reach);
        }

        static boolean unit(float value) {
            // Inclusive check on the range 0 to 1. NaN fails both comparisons and is therefore
            // rejected.
            return value >= 0.0F && value <= 1.0F;
        }

        void handle(Supplier<NetworkEvent.Context> supplier) {
            var sender = supplier.get().getSender();
            if (sender == null) return;
            // Validation comes first and touches nothing in the level. u, v and the four face
            // values must lie in 0 to 1, and the grid size must be legal, before the brush, the
            // target or the event are looked at.
            if (!unit(u) || !unit(v) || !PaintGrid.legal(width, height)) return;
            for (float value : face) {
                if (!unit(value)) return;
            }

            // Brush.of already tells the player when the hands hold no usable paint, so a null
            // here just drops the stroke.
            Brush brush = Brush.of(sender);
            if (brush == null) return;
            // A reach-limited stroke is only accepted from an edging brush,
            // and never reaches further than that brush allows.
            if (reach >= 0.0F && !BrushTip.edging(brush.brush)) return;
            // Worked example: a client reach of 5 with a brush that allows 3 sweeps 3. A negative
            // client reach stays -1, which is what an unlimited stroke passes on.
            float swept = reach >= 0.0F ? Math.min(reach, BrushTip.reach(brush.brush)) : -1.0F;

            // The target must be in the sender's level, paintable, and within brush reach of the
            // sender.
            var target = sender.level().getEntity(entity);
            if (target == null || !EntityPaint.paintable(target)
                    || !EntityPaint.withinBrushReach(sender, target)) return;

            // Other listeners can cancel this stroke.
            if (NeoForge.EVENT_BUS.post(new BrushStrokeEvent(sender, target, brush.brush,
                    brush.off, u, v, width, height, face, swept)).isCanceled()) return;

            // A tool in the offhand paints nothing here; it only fires the event.
            if (brush.tool) return;

            // Two-colour strokes fade to the paint in the next hotbar slot.
            int strokeEnd = 0;
            // line stays null and strokeEnd stays 0 unless every gradient condition holds: the
            // client sent a line, the brush has the gradient tip, and the offhand holds a solid
            // paint rather than a remover.
            float[] line = null;
            if (gradient != null
                    && BrushTip.gradient(brush.brush) && brush.solid != 0 && !brush.strip) {
                // The gradient values get the same 0 to 1 check as the face, but only when they
                // will actually be used.
                for (float value : gradient) {
                    if (!unit(value)) return;
                }
                // The next hotbar slot wraps around: selected slot 8 looks at slot 0, and slot 3
                // looks at slot 4.
                int index = (sender.getInventory().selected + 1) % 9;
                int end = DragonPaints.solidOf(sender.getInventory().getItem(index));
                if (end == 0) {
                    sender.displayClientMessage(Component.translatable(
                            "message.berksheepmod.paint.gradient_no_end"), true);
                    return;
                }
                strokeEnd = end;
                line = gradient;
            }
            // Copied into final locals so the lambda below can capture them.
            final int end = strokeEnd;
            final float[] along = line;

            // ifPresent skips mobs without the paint attachment. Inside, lay works on the current
            // grid, which is null for an unpainted mob.
            EntityPaint.PAINT.of(target).ifPresent(paint -> {
                var touch = lay(brush, paint.grid(), u, v, width, height, face, along, end, swept);
                if (touch == null) return;
                // The new grid is stored first, then the award, the chunked patches and the sound
                // follow.
                paint.setGrid(touch.grid);
                award(sender, brush);

                // Flush in MAX_CELLS chunks (each chunk is self-contained)
                // so a stroke that outran MAX_CELLS can't break the codec.
                for (int from = 0; from < touch.cells.length; from += Patch.MAX_CELLS) {
                    // Example: 600 changed cells go out as three patches covering 0 to 256, 256 to
                    // 512 and 512 to 600.
                    int to = Math.min(touch.cells.length, from + Patch.MAX_CELLS);
                    CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> target),
                            new Patch(target.getId(), touch.grid.width(), touch.grid.height(),
                                    Arrays.copyOfRange(touch.cells, from, to),
                                    Arrays.copyOfRange(touch.colours, from, to)));
                }
                // A null player means no one is left out of hearing the sound, the sender
                // included.
                sender.level().playSound(null, target, SoundEvents.DYE_USE, SoundSource.PLAYERS,
                        0.3F, 1.4F);
            });
        }
    }

    /** What the server reads off the player's hands before painting a stroke. */
    record Brush(ItemStack brush, ItemStack off, @Nullable DyeColor colour,
                 int solid, boolean strip, boolean tool, boolean smooth,
                 boolean shade, boolean tint) {

        /**
         * Reads the main hand as the brush and the offhand as paint, remover or tool, and decides
         * the stroke mode. Returns null silently when the main hand isn't a paint brush. Also
         * returns null, after telling the player, when smoothing meets paint in hand or when
         * nothing usable is held.
         */
        @Nullable
        static Brush of(ServerPlayer sender) {
            ItemStack brush = sender.getMainHandItem();
            if (!(brush.getItem() instanceof PaintBrushItem)) return null;
            ItemStack off = sender.getOffhandItem();
            var colour = DragonPaints.colourOf(off);
            int solid = DragonPaints.solidOf(off);
            boolean strip = DragonPaints.isRemover(off);
            // A tool counts only when the offhand holds neither solid paint nor a remover, so
            // paint always wins over a tool reading.
            boolean tool = solid == 0 && !strip && BrushTools.isTool(off);
            // Smoothing follows from the brush enchantment alone, but it is off for removers and
            // tools.
            boolean smooth = !strip && !tool && BrushTip.smoothing(brush);
            // Smoothing reads existing colours and lays none, so a stroke with paint in the
            // offhand is refused rather than silently ignoring that paint.
            if (smooth && solid != 0) {
                sender.displayClientMessage(Component.translatable(
                        "message.berksheepmod.paint.smoothing_no_paint"), true);
                return null;
            }
            // Nothing to do: no paint, no remover, no smoothing and no tool.
            if (solid == 0 && !strip && !smooth && !tool) {
                sender.displayClientMessage(Component.translatable(
                        "message.berksheepmod.paint.no_paint"), true);
                return null;
            }
            // The shading enchantment only shades with black or white paint;
            // any other colour in the offhand is an ordinary stroke.
            boolean shade = !strip && !smooth && BrushTip.shading(brush)
                    && (colour == DyeColor.WHITE
                    || colour == DyeColor.BLACK);
            // Unlike shading, tinting is not limited to certain colours. Both are off for removers
            // and for smoothing.
            boolean tint = !strip && !smooth && BrushTip.tinting(brush);
            return new Brush(brush, off, colour, solid, strip, tool, smooth, shade, tint);
        }
    }

    /* ---------------- Stroke application (server) ---------------- */

    /** A changed grid plus the cells that changed, for the wire. */
    record Touch(PaintGrid grid, int[] cells, int[] colours) {}

    /**
     * Lays one stroke's worth of dabs on {@code grid}, creating the grid on
     * first paint. Shared by the mob and surface stroke handlers — the caller
     * has already passed the reach checks and stores and broadcasts the result.
     * Returns null when nothing changed.
     */
    @Nullable
    static Touch lay(Brush b, @Nullable PaintGrid grid, float u, float v,
                     int width, int height, float[] face) {
        // Wrapper without a gradient or a reach limit: the end colour is 0 and the reach is -1.
        return lay(b, grid, u, v, width, height, face, null, 0, -1f);
    }

    /**
     * Works out each dab's new colour from the brush mode and writes it into grid in place, so a
     * caller that must keep the original passes a copy, as the painting case does. When gradient
     * is set, each cell's colour comes from BrushTip.along between b.solid and gradientEnd instead
     * of the plain solid colour.
     */
    @Nullable
    static Touch lay(Brush b, @Nullable PaintGrid grid, float u, float v,
                     int width, int height, float[] face,
                     @Nullable float[] gradient, int gradientEnd, float reach) {
        if (grid == null) {
            // Stripping, shading, tinting and smoothing need existing paint
            // to work on; plain painting starts a new grid.
            if (b.strip || b.shade || b.tint || b.smooth) return null;
            // A new grid takes the size the client aimed at; the footprint below is then computed
            // from the grid itself.
            grid = new PaintGrid(width, height);
        }
        // The footprint comes from the grid, the brush, the aim and the four face values. A
        // negative reach is what unlimited strokes pass through.
        var dabs = BrushTip.footprint(grid, b.brush, u, v, face[0], face[1], face[2], face[3], reach);

        // Sized for the case where every dab changes, then trimmed to the changed count at the
        // end.
        int[] cells = new int[dabs.size()], colours = new int[dabs.size()];
        int touched = 0;
        int colour = 0;
        // Strip and smooth ignore colour, so it stays 0 for them; otherwise the offhand's solid
        // paint is the starting colour.
        if (!b.strip && !b.smooth) colour = b.solid;
        // Smoothing blends the source grid, so all target pixels are computed
        // before any are written — a dab's own blend mustn't feed the next one.
        int[] smoothed = b.smooth
                ? BrushTip.smooth(grid, dabs, u, v, face[0], face[1], face[2], face[3]) : null;
        // Opacity matters only for the last two cases: below 1 the paint is glazed over the
        // current colour, and at 1 it is laid straight.
        float opacity = BrushTip.opacity(b.brush);
        for (int i = 0; i < dabs.size(); i++) {
            var dab = dabs.get(i);
            // Read before the write so that each mode blends against the old value.
            int current = grid.at(dab.cell());
            // Gradient: the colour depends on where the dab sits along the line.
            if (gradient != null) {
                colour = BrushTip.along(gradient, dab.cell(), grid.width(), grid.height(),
                        b.solid, gradientEnd);
            }
            // Mode precedence follows the nesting: strip, then smooth, then shade, then tint, and
            // glaze or plain paint only when none of those is set. For shading, b.colour picks
            // between the white and the black branch.
            int next = b.strip ? BrushTip.strip(current, dab.strength())
                    : b.smooth ? smoothed[i]
                    : b.shade ? BrushTip.shade(current, b.colour == DyeColor.WHITE,
                    dab.strength())
                    : b.tint ? BrushTip.tint(current, colour, dab.strength())
                    // Translucency: the paint colour at the brush's
                    // opacity; 100% is just straight paint.
                    : opacity < 1f ? BrushTip.glaze(current, colour, dab.strength(), opacity)
                    : BrushTip.paint(current, colour, dab.strength());
            // Only a change that set reports is recorded. The colour is read back from the grid,
            // so the wire carries exactly what was stored.
            if (grid.set(dab.cell(), next)) {
                cells[touched] = dab.cell();
                colours[touched] = grid.at(dab.cell());
                touched++;
            }
        }
        // No change means no grid to store, no patch and no award for the caller.
        if (touched == 0) return null;
        // Example: 40 dabs of which 12 changed give two arrays of length 12.
        return new Touch(grid, Arrays.copyOf(cells, touched),
                Arrays.copyOf(colours, touched));
    }

    /** Counts the brush enchantments present and awards the milestones. */
    static void award(ServerPlayer sender, Brush b) {
        // Counts distinct enchantments, not their levels. Six are checked, and any three or more
        // give the masterpiece milestone. A tinting brush triggers tuned_palette on each
        // successful stroke.
        int modded = 0;
        if (BrushEnchantments.level(b.brush, BrushEnchantments.BRUSH_SIZE.get()) > 0) modded++;
        if (BrushEnchantments.level(b.brush, BrushEnchantments.SOFTNESS.get()) > 0) modded++;
        if (BrushEnchantments.level(b.brush, BrushEnchantments.SHADING.get()) > 0) modded++;
        if (BrushEnchantments.level(b.brush, BrushEnchantments.TINTING.get()) > 0) modded++;
        if (BrushEnchantments.level(b.brush, BrushEnchantments.TRANSLUCENCY.get()) > 0) modded++;
        if (BrushEnchantments.level(b.brush, BrushEnchantments.SMOOTHING.get()) > 0) modded++;
        if (modded >= 3) ModAdvancements.award(sender, "masterpiece");
        if (b.tint) ModAdvancements.award(sender, "tuned_palette");
    }

    /* ---------------- Surface strokes ---------------- */

    /**
     * One client-reported stroke on armour on a stand, a banner, a shield
     * stand, a canvas or a wall painting. The target, its reach and surface
     * are re-checked here, and the server writes the real stack or block.
     */
    public record SurfaceStroke(Kind kind, int entity, BlockPos pos,
                                EquipmentSlot slot, float u, float v, int width, int height,
                                float[] face) {

        /** Furthest a block surface may be from the player's eyes. */
        private static final double BLOCK_REACH = 8.0;

        /**
         * Written with writeEnum, so adding or reordering constants changes what arrives on the
         * other side. entity carries an entity id for ARMOUR and PAINTING and a face direction
         * index for CANVAS. pos is read for BANNER, SHIELD_STAND and CANVAS.
         */
        public enum Kind { ARMOUR, BANNER, SHIELD_STAND, CANVAS, PAINTING }

        /**
         * Every field is sent whatever the kind, so fields a kind ignores still cross the wire.
         */
        void encode(FriendlyByteBuf buf) {
            buf.writeEnum(kind);
            buf.writeVarInt(entity);
            buf.writeBlockPos(pos);
            buf.writeEnum(slot);
            buf.writeFloat(u);
            buf.writeFloat(v);
            buf.writeVarInt(width);
            buf.writeVarInt(height);
            for (int i = 0; i < 4; i++) buf.writeFloat(face[i]);
        }

        static SurfaceStroke decode(FriendlyByteBuf buf) {
            var kind = buf.readEnum(Kind.class);
            int entity = buf.readVarInt();
            var pos = buf.readBlockPos();
            var slot = buf.readEnum(EquipmentSlot.class);
            float u = buf.readFloat(), v = buf.readFloat();
            int width = buf.readVarInt(), height = buf.readVarInt();
            float[] face = new float[4];
            for (int i = 0; i < 4; i++) face[i] = buf.readFloat();
            // Fields are read back in the exact order encode wrote them.
            return new SurfaceStroke(kind, entity, pos, slot, u, v, width, height, face);
        }

        /**
         * After the shared range checks and brush reading, each kind checks its own target and
         * reach, lays the stroke on that target's grid, and stores the result its own way. Only a
         * stored change reaches the award and the sound at the end.
         */
        void handle(Supplier<NetworkEvent.Context> supplier) {
            var sender = supplier.get().getSender();
            if (sender == null) return;
            // The opening half of Stroke.handle: reject malformed dab data
            // before anything touches a grid.
            if (!Stroke.unit(u) || !Stroke.unit(v) || !PaintGrid.legal(width, height)) return;
            for (float value : face) {
                if (!Stroke.unit(value)) return;
            }

            // Uses the same Brush.of reading as mob strokes, so the same offhand rules and
            // messages apply.
            Brush brush = Brush.of(sender);
            if (brush == null) return;
            // Brush tools only work on creatures.
            if (brush.tool) {
                sender.displayClientMessage(Component.translatable(
                        "message.berksheepmod.paint.creatures_only"), true);
                return;
            }

            // effect is where the sound plays. Each case that stores a change sets it, and every
            // other path returns before it is read.
            var level = sender.serverLevel();
            Vec3 effect;
            switch (kind) {
                case ARMOUR -> {
                    // entity must name an armour stand, and slot picks the worn piece to paint.
                    if (!(level.getEntity(entity) instanceof ArmorStand stand)) return;
                    if (!EntityPaint.withinBrushReach(sender, stand)) return;
                    ItemStack stored = stand.getItemBySlot(slot);
                    // Only armour sitting in its proper slot takes paint.
                    if (!SurfacePaint.isArmour(stored, slot)) return;
                    var touch = lay(brush, SurfacePaint.read(SurfacePaint.paintTag(stored)),
                            u, v, width, height, face);
                    if (touch == null) return;
                    // A painted copy replaces the stored stack through setItemSlot rather than
                    // editing the stack in place.
                    ItemStack painted = stored.copy();
                    SurfacePaint.write(painted, touch.grid);
                    stand.setItemSlot(slot, painted);
                    effect = stand.position();
                }
                case BANNER, SHIELD_STAND -> {
                    // Block targets are measured from the eye to the block centre, squared on both
                    // sides, so 8 blocks becomes 64. A centre 7 blocks away passes (49) and one 9
                    // blocks away fails (81). Unloaded positions are refused before any block
                    // entity lookup.
                    if (!level.isLoaded(pos)
                            || sender.getEyePosition().distanceToSqr(Vec3.atCenterOf(pos))
                            > BLOCK_REACH * BLOCK_REACH) return;
                    var block = level.getBlockEntity(pos);
                    // The kind and the actual block entity must agree; a mismatch falls to the
                    // final else and drops the stroke.
                    if (kind == Kind.BANNER && block instanceof BannerBlockEntity banner) {
                        var touch = lay(brush, SurfacePaint.read(SurfacePaint.paintTag(banner)),
                                u, v, width, height, face);
                        if (touch == null) return;
                        SurfacePaint.write(banner, touch.grid);
                        // setChanged marks the block entity to be saved with its chunk.
                        banner.setChanged();
                        // UPDATE_CLIENTS sends the changed banner to clients.
                        level.sendBlockUpdated(pos, banner.getBlockState(), banner.getBlockState(), Block.UPDATE_CLIENTS);
                    } else if (kind == Kind.SHIELD_STAND
                            && block instanceof ShieldStandBlockEntity stand
                            && SurfacePaint.isShield(stand.shield())) {
                        var touch = lay(brush,
                                SurfacePaint.read(SurfacePaint.paintTag(stand.shield())),
                                u, v, width, height, face);
                        if (touch == null) return;
                        // The shield is copied, painted and handed back through setShield, the
                        // same way as the armour case.
                        ItemStack shield = stand.shield().copy();
                        SurfacePaint.write(shield, touch.grid);
                        stand.setShield(shield);
                    } else {
                        return;
                    }
                    effect = Vec3.atCenterOf(pos);
                }
                case CANVAS -> {
                    if (!level.isLoaded(pos)
                            || sender.getEyePosition().distanceToSqr(Vec3.atCenterOf(pos))
                            > BLOCK_REACH * BLOCK_REACH) return;
                    if (!(level.getBlockEntity(pos) instanceof CanvasBlockEntity canvas)) return;
                    // For canvases, entity must be a direction index from 0 to 5.
                    if (entity < 0 || entity > 5) return;
                    if (canvas.waxed()) {
                        sender.displayClientMessage(Component.translatable(
                                "message.berksheepmod.canvas.waxed"), true);
                        return;
                    }
                    // Canvases stay square — the face IS the 16x16 grid;
                    // the entity field carries the face's direction index.
                    Direction face = Direction.from3DDataValue(entity);
                    // Both sizes are CanvasLook.SIDE whatever the client sent. this.face is the
                    // four-value face array, because the local face shadows it as a Direction.
                    var touch = lay(brush, canvas.face(face), u, v, CanvasLook.SIDE, CanvasLook.SIDE, this.face);
                    if (touch == null) return;
                    // The laid grid is stored back onto the face it was taken from.
                    canvas.setFace(face, touch.grid);
                    effect = Vec3.atCenterOf(pos);
                }
                case PAINTING -> {
                    // The painting's grid lives in the level store — check
                    // reach against its bounding box, work on a copy of the
                    // stored grid, write back.
                    if (!(level.getEntity(entity) instanceof WallPainting painting)) return;
                    Vec3 eye = sender.getEyePosition();
                    // Clamping the eye into the box gives the box's closest point. An eye at x =
                    // 10 beside a box spanning 0 to 2 clamps to x = 2, and an eye inside the box
                    // gives distance 0.
                    Vec3 nearest = new Vec3(
                            Math.max(painting.getBoundingBox().minX,
                                    Math.min(eye.x, painting.getBoundingBox().maxX)),
                            Math.max(painting.getBoundingBox().minY,
                                    Math.min(eye.y, painting.getBoundingBox().maxY)),
                            Math.max(painting.getBoundingBox().minZ,
                                    Math.min(eye.z, painting.getBoundingBox().maxZ)));
                    // The same 8-block limit as for blocks, but measured to the nearest point, so
                    // a large painting can be reached at its edge.
                    if (eye.distanceToSqr(nearest) > BLOCK_REACH * BLOCK_REACH) return;
                    if (painting.waxed()) {
                        sender.displayClientMessage(Component.translatable(
                                "message.berksheepmod.canvas.waxed"), true);
                        return;
                    }
                    // The pixel size follows the painting's size in PIXELS per unit; a painting 2
                    // wide and 1 high becomes 2*PIXELS by PIXELS.
                    int pw = painting.wide() * PaintingStore.PIXELS;
                    int ph = painting.high() * PaintingStore.PIXELS;
                    var stored = PaintingStore
                            .get(sender.server, painting.picture());
                    // A missing store entry, or one of another size, is replaced by a blank grid
                    // of the current size.
                    if (stored == null || stored.width() != pw || stored.height() != ph)
                        stored = new PaintGrid(pw, ph);
                    // lay writes in place, so it gets a copy; the store changes only through the
                    // set call below.
                    var touch = lay(brush, stored.copy(), u, v, pw, ph, face);
                    if (touch == null) return;
                    PaintingStore
                            .set(sender.server, painting.picture(), touch.grid);
                    // Clients learn of painting changes through PaintingSync, not through Patch.
                    PaintingSync.changed(painting, pw, ph, touch.cells, touch.colours);
                    effect = painting.position();
                }
                // Covers any kind without its own case, and keeps effect definitely assigned
                // below.
                default -> { return; }
            }
            // Reached only after a change was stored.
            award(sender, brush);
            // The sound plays at effect's coordinates with the same volume and pitch as mob
            // strokes.
            level.playSound(null, effect.x, effect.y, effect.z, SoundEvents.DYE_USE,
                    SoundSource.PLAYERS, 0.3F, 1.4F);
        }
    }

    /* ---------------- Stamping ---------------- */

    /**
     * A client's "stamp the held pattern here" — only the placement crosses
     * the wire. The pattern comes from the stamp in the main hand and the
     * paint from the offhand, both read on the server.
     */
    public record Stamp(int entity, float u, float v, int width, int height, float[] face) {

        void encode(FriendlyByteBuf buf) {
            buf.writeVarInt(entity);
            buf.writeFloat(u);
            buf.writeFloat(v);
            buf.writeVarInt(width);
            buf.writeVarInt(height);
            // Same wire layout as Stroke, without the gradient and reach fields.
            for (int i = 0; i < 4; i++) buf.writeFloat(face[i]);
        }

        static Stamp decode(FriendlyByteBuf buf) {
            int entity = buf.readVarInt();
            float u = buf.readFloat(), v = buf.readFloat();
            int width = buf.readVarInt(), height = buf.readVarInt();
            float[] face = new float[4];
            for (int i = 0; i < 4; i++) face[i] = buf.readFloat();
            return new Stamp(entity, u, v, width, height, face);
        }

        /**
         * Uses the same range checks as strokes, but the main hand must hold a pattern stamp and
         * the offhand a solid paint. Removers, tools and brush enchantments play no part here.
         */
        void handle(Supplier<NetworkEvent.Context> supplier) {
            var sender = supplier.get().getSender();
            if (sender == null) return;
            if (!Stroke.unit(u) || !Stroke.unit(v) || !PaintGrid.legal(width, height)) return;
            for (float value : face) {
                if (!Stroke.unit(value)) return;
            }
            ItemStack plate = sender.getMainHandItem();
            if (!(plate.getItem() instanceof PatternStampItem)) return;
            // Paint comes from the offhand, as everywhere else.
            int solid = DragonPaints.solidOf(sender.getOffhandItem());
            if (solid == 0) {
                sender.displayClientMessage(Component.translatable(
                        "message.berksheepmod.paint.no_paint"), true);
                return;
            }
            var target = sender.level().getEntity(entity);
            if (target == null || !EntityPaint.paintable(target)
                    || !EntityPaint.withinBrushReach(sender, target)) return;
            EntityPaint.PAINT.of(target).ifPresent(paint -> {
                // An unpainted mob gets a new grid of the client's reported size, already passed
                // by the legality check above. It is stored only if a cell changes.
                var grid = paint.grid() != null ? paint.grid()
                        : new PaintGrid(width, height);
                // Maps the stamp's pattern and size onto cell indices of this grid at the aimed
                // spot.
                var cells = PatternStampItem.cells(PatternStampItem.patternOf(plate),
                        PatternStampItem.sizeOf(plate), u, v, face, grid.width(), grid.height());
                int[] touched = new int[cells.size()], colours = new int[cells.size()];
                int count = 0;
                for (int cell : cells) {
                    // Each cell is painted at full strength. Cells whose value doesn't change are
                    // skipped and never sent.
                    if (!grid.set(cell, BrushTip.paint(grid.at(cell), solid, 1.0F))) continue;
                    touched[count] = cell;
                    colours[count] = grid.at(cell);
                    count++;
                }
                if (count == 0) return;
                paint.setGrid(grid);
                // Same chunking as Stroke, but bounded by count rather than the array length,
                // since the arrays can hold unused slots at the end.
                for (int from = 0; from < count; from += Patch.MAX_CELLS) {
                    int to = Math.min(count, from + Patch.MAX_CELLS);
                    CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> target),
                            new Patch(target.getId(), grid.width(), grid.height(),
                                    Arrays.copyOfRange(touched, from, to),
                                    Arrays.copyOfRange(colours, from, to)));
                }
                // The stamp plays its own sound, louder than a brush dab.
                sender.level().playSound(null, target, SoundEvents.SLIME_BLOCK_PLACE,
                        SoundSource.PLAYERS, 0.6F, 1.3F);
            });
        }
    }

    /* ---------------- Upload ---------------- */

    /**
     * A named picture to load onto an empty palette plate — for a creature
     * type, or for a surface stencil when {@code type} is in the
     * {@code stencil} namespace. {@code grid} is null when the sent size or
     * pixels don't check out. The server only accepts registered, non-player
     * entity types and known stencil kinds.
     */
    public record Upload(String name, ResourceLocation type, @Nullable PaintGrid grid,
                         CompoundTag layers) {

        /**
         * Longest name accepted; it is enforced on both writeUtf and readUtf.
         */
        public static final int MAX_NAME = 50;

        void encode(FriendlyByteBuf buf) {
            buf.writeUtf(name, MAX_NAME);
            buf.writeResourceLocation(type);
            // Width and height go first so that decode can check them before inflating. The layer
            // tag follows as its own packed byte array.
            buf.writeVarInt(grid.width());
            buf.writeVarInt(grid.height());
            // Pixels are deflated on the wire.
            buf.writeByteArray(squeeze(bytes(grid.pixels())));
            buf.writeByteArray(PatternLayers.pack(layers));
        }

        static Upload decode(FriendlyByteBuf buf) {
            String name = buf.readUtf(MAX_NAME);
            ResourceLocation type = buf.readResourceLocation();
            int width = buf.readVarInt();
            int height = buf.readVarInt();
            // Each of the two arrays is capped at MAX_UPLOAD bytes.
            byte[] zipped = buf.readByteArray(MAX_UPLOAD);
            byte[] layerBytes = buf.readByteArray(MAX_UPLOAD);
            CompoundTag layers;
            // A layer tag that fails to unpack becomes an empty tag instead of failing the whole
            // upload.
            try {
                layers = PatternLayers.unpack(layerBytes);
            } catch (IOException malformed) {
                layers = new CompoundTag();
            }
            // An illegal size keeps the name, type and layers but no grid, and handle ignores a
            // grid of null.
            if (!PaintGrid.legal(width, height)) return new Upload(name, type, null, layers);
            // The inflate target is exactly width*height*4 bytes, one int per pixel. A 32x32
            // upload must inflate to exactly 4096 bytes.
            byte[] raw = unsqueeze(zipped, width * height * 4);
            return new Upload(name, type,
                    raw == null ? null : PaintGrid.of(width, height, ints(raw)), layers);
        }

        /** The number of payload bytes this upload puts on the wire. */
        public static int squeezedSize(PaintGrid grid, CompoundTag layers) {
            // Recomputes both byte payloads the way encode builds them, without the length
            // prefixes or the other fields.
            return squeeze(bytes(grid.pixels())).length + PatternLayers.pack(layers).length;
        }

        void handle(Supplier<NetworkEvent.Context> supplier) {
            var ctx = supplier.get();
            var sender = ctx.getSender();
            if (sender == null) return;
            // Uploads with a bad size or bad pixels end here without a message.
            if (grid == null) return;

            // At most one upload per UPLOAD_COOLDOWN ticks.
            long now = sender.level().getGameTime();
            // The last accepted time lives in the player's persistent data and reads as 0 when
            // absent. A first upload passes once game time reaches UPLOAD_COOLDOWN.
            long last = sender.getPersistentData().getLong("BerksheepPaintUpload");
            // Blocks only when now is 0 to 19 ticks after last. If last is ahead of now, the
            // upload is let through and the stored time is reset.
            if (now - last < UPLOAD_COOLDOWN && now >= last) return;
            // The time is stored before the type and plate checks, so a refused upload still
            // starts the cooldown.
            sender.getPersistentData().putLong("BerksheepPaintUpload", now);

            // stencil namespace: the path must be a known stencil kind and the main hand must hold
            // an empty palette plate.
            if (type.getNamespace().equals("stencil")) {
                ItemStack plate = sender.getMainHandItem();
                if (!SurfaceStencils.KINDS
                        .contains(type.getPath())) {
                    sender.displayClientMessage(Component.translatable(
                            "message.berksheepmod.paint.unknown_creature", type.toString()), false);
                    return;
                }
                if (!(plate.getItem() instanceof PalettePlateItem)
                        || PalettePlateItem.isLoaded(plate)) {
                    sender.displayClientMessage(Component.translatable(
                            "message.berksheepmod.paint.need_empty_plate"), false);
                    return;
                }
                SurfaceStencils.load(plate, type.getPath(), grid);
                // A blank or whitespace-only name leaves the plate's name untouched.
                String shown = name.strip();
                if (!shown.isEmpty())
                    plate.set(DataComponents.CUSTOM_NAME,
                            Component.literal(shown));
                sender.displayClientMessage(Component.translatable(
                        "message.berksheepmod.paint.stencil_loaded", shown,
                        SurfaceStencils.nameOf(type.getPath())),
                        false);
                return;
            }
            // Both get and containsKey must agree before the type is used, and players are never
            // accepted as a picture target.
            EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.get(type);
            if (entityType == null || entityType == EntityType.PLAYER
                    || !BuiltInRegistries.ENTITY_TYPE.containsKey(type)) {
                sender.displayClientMessage(Component.translatable(
                        "message.berksheepmod.paint.unknown_creature", type.toString()), false);
                return;
            }

            ItemStack plate = sender.getMainHandItem();
            // The same empty-plate rule as stencils, checked after the type so that an unknown
            // creature is reported first.
            if (!(plate.getItem() instanceof PalettePlateItem)
                    || PalettePlateItem.isLoaded(plate)) {
                sender.displayClientMessage(Component.translatable(
                        "message.berksheepmod.paint.need_empty_plate"), false);
                return;
            }
            // The plate takes the uploaded grid and layers for the chosen type.
            PalettePlateItem.load(plate, entityType, grid, layers);
            String shown = name.strip();
            if (!shown.isEmpty())
                plate.set(DataComponents.CUSTOM_NAME,
                        Component.literal(shown));
            sender.displayClientMessage(Component.translatable(
                    "message.berksheepmod.paint.loaded", shown, entityType.getDescription()), false);
        }
    }

    /* ---------------- Pixel byte conversion ---------------- */

    /** Packs ARGB pixels into big-endian bytes for the wire. */
    public static byte[] bytes(int[] pixels) {
        // ByteBuffer is big-endian by default, so each pixel becomes its four bytes from high to
        // low: 0xFF102030 becomes FF 10 20 30.
        ByteBuffer buffer = ByteBuffer.allocate(pixels.length * 4);
        buffer.asIntBuffer().put(pixels);
        return buffer.array();
    }

    /** Inverse of {@link #bytes(int[])}. */
    public static int[] ints(byte[] bytes) {
        // Bytes past a multiple of four are dropped: 10 bytes give 2 pixels.
        int[] pixels = new int[bytes.length / 4];
        ByteBuffer.wrap(bytes).asIntBuffer().get(pixels);
        return pixels;
    }

    /** Deflates pixel bytes for upload at the highest compression level. */
    public static byte[] squeeze(byte[] raw) {
        // BEST_COMPRESSION trades deflate time for smaller uploads.
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(raw);
        deflater.finish();
        // The starting capacity grows as needed; 4096 raw bytes start it at 1088.
        ByteArrayOutputStream out = new ByteArrayOutputStream(raw.length / 4 + 64);
        byte[] chunk = new byte[4096];
        while (!deflater.finished()) out.write(chunk, 0, deflater.deflate(chunk));
        // end frees the Deflater's native memory, and the Deflater can't be used afterwards.
        deflater.end();
        return out.toByteArray();
    }

    /**
     * Inverse of {@link #squeeze(byte[])}. {@code expected} is the size the
     * caller already validated the grid at, so a packet claiming a small grid
     * can't balloon us into a huge inflate buffer. Null when the bytes are
     * truncated, corrupt, or the wrong size.
     */
    @Nullable
    public static byte[] unsqueeze(byte[] zipped, int expected) {
        Inflater inflater = new Inflater();
        inflater.setInput(zipped);
        // The output is allocated once at the expected size and never sized from the stream.
        byte[] out = new byte[expected];
        try {
            int read = 0;
            // Stops when the buffer is full or the stream ends.
            while (read < expected && !inflater.finished()) {
                int added = inflater.inflate(out, read, expected - read);
                // No progress while the inflater wants more input or a dictionary means the data
                // is truncated or needs a preset dictionary; breaking stops the loop from
                // spinning.
                if (added == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
                read += added;
            }
            // Both conditions must hold. Too little data fails read == expected, and a stream with
            // more data than expected fills the buffer without finishing; either case gives null.
            return read == expected && inflater.finished() ? out : null;
        } catch (DataFormatException corrupt) {
            return null;
        } finally {
            // end runs on every path, including the corrupt-data case.
            inflater.end();
        }
    }
}
