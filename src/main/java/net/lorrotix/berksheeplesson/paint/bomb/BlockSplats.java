package net.lorrotix.berksheeplesson.paint.bomb;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.lorrotix.berksheeplesson.net.NetworkEvent;
import net.lorrotix.berksheeplesson.net.PacketDistributor;
import net.lorrotix.berksheeplesson.paint.PaintNetwork;
import net.lorrotix.berksheeplesson.paint.bomb.client.SplatRenderer;
import net.lorrotix.berksheeplesson.util.DistExecutor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Splats left where a bomb breaks.
 *
 * <p>The unit is a <em>face of a block</em>: the bomb takes the exposed faces
 * within reach and paints them with the bomb's colour. The server remembers
 * the splats for a while and sends them to the players that can see them.
 */
@EventBusSubscriber(modid = "berksheepmod")
public final class BlockSplats {
    private BlockSplats() {}

    /** How far the paint of a bomb carries. */
    private static final double REACH = 3.0;

    /** How long paint lasts, in ticks. */
    public static final long LIFE = 12000L;

    /** The most faces one burst may paint. */
    private static final int MOST_PER_BURST = 48;

    /**
     * encode and decode must read and write the fields in the same order.
     */
    public record Splat(BlockPos pos, Direction face, int rgb, int seed, long born) {
        void encode(FriendlyByteBuf buf) {
            buf.writeBlockPos(pos);
            buf.writeEnum(face);
            buf.writeInt(rgb);
            buf.writeVarInt(seed);
            buf.writeLong(born);
        }

        static Splat decode(FriendlyByteBuf buf) {
            return new Splat(buf.readBlockPos(), buf.readEnum(Direction.class),
                    buf.readInt(), buf.readVarInt(), buf.readLong());
        }
    }

    /** Splats live on clients, but the server has to remember them to send out. */
    private static final Map<ResourceKey<Level>, List<Splat>> LIVE = new HashMap<>();

    /** Forget the splats of a world once its server has stopped. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        LIVE.clear();
    }

    /** Remove long-dead splats. Called from server tick. */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Sweep only every 200 ticks, so a splat may outlive LIFE by up to that many ticks.
        if (event.getServer().getTickCount() % 200 != 0) return;
        for (Map.Entry<ResourceKey<Level>, List<Splat>> entry : LIVE.entrySet()) {
            ServerLevel level = event.getServer().getLevel(entry.getKey());
            // If the level is gone, now is the largest long, so its splats are dropped.
            long now = level == null ? Long.MAX_VALUE : level.getGameTime();
            entry.getValue().removeIf(s -> now - s.born() > LIFE);
        }
    }

    /**
     * Scatter paint from {@code centre} over the faces within reach.
     */
    static void burst(ServerLevel level, Vec3 centre, int rgb) {
        burst(level, centre, rgb, REACH);
    }

    static void burst(ServerLevel level, Vec3 centre, int rgb, double reach) {
        RandomSource random = level.random;
        List<Splat> made = new ArrayList<>();
        BlockPos origin = BlockPos.containing(centre);
        // The scan covers a cube of side 2r+1 around the block holding the centre: 7×7×7 for reach
        // 3.
        int r = (int) Math.ceil(reach);
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();

        for (int dx = -r; dx <= r; dx++)
            for (int dy = -r; dy <= r; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    at.set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
                    BlockState state = level.getBlockState(at);
                    if (!state.isSolidRender(level, at)) continue;

                    for (Direction face : Direction.values()) {
                        BlockPos beside = at.relative(face);
                        // Paint what is visible: a face buried against another
                        // solid block, or sitting in water, gets nothing.
                        BlockState out = level.getBlockState(beside);
                        if (out.isSolidRender(level, beside)) continue;
                        if (level.getFluidState(beside).is(FluidTags.WATER)) continue;

                        // The point tested is the middle of the face: the block centre moved half
                        // a block along the face's normal.
                        Vec3 onFace = Vec3.atCenterOf(at)
                                .add(Vec3.atLowerCornerOf(face.getNormal()).scale(0.5));
                        Vec3 toBomb = centre.subtract(onFace);
                        double d = toBomb.length();
                        if (d > reach) continue;
                        // Skip faces turned away from the bomb.
                        if (d > 0.3
                                && toBomb.normalize().dot(Vec3.atLowerCornerOf(face.getNormal())) < -0.1)
                            continue;
                        // Thin out the far edge into a spray, without letting
                        // a bomb in the open air vanish altogether.
                        if (random.nextDouble() > 1.25 * (1 - d / reach)) continue;

                        // Alpha is stripped, the seed is 0..15, and born uses game time, the same
                        // clock the tick sweep uses.
                        made.add(new Splat(at.immutable(), face, rgb & 0xFFFFFF,
                                random.nextInt(16), level.getGameTime()));
                    }
                }

        if (made.isEmpty()) return;
        if (made.size() > MOST_PER_BURST) {
            // Keep the middle, not an arbitrary corner of the block list.
            made.sort(Comparator.comparingDouble(s -> Vec3.atCenterOf(s.pos()).distanceToSqr(centre)));
            made = new ArrayList<>(made.subList(0, MOST_PER_BURST));
        }

        // Splats are remembered even when no player is near, so later arrivals still receive them.
        LIVE.computeIfAbsent(level.dimension(), k -> new ArrayList<>()).addAll(made);

        Add message = new Add(made);
        // Only players within 160 blocks are sent the burst. Distances are compared squared
        // (25600).
        for (ServerPlayer player : level.players())
            if (player.distanceToSqr(centre) < 160 * 160)
                PaintNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        tell(event.getEntity());
    }

    @SubscribeEvent
    public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        tell(event.getEntity());
    }

    /** Send a joining player the paint that is already on the walls. */
    private static void tell(Player p) {
        if (!(p instanceof ServerPlayer player)) return;
        // After a dimension change, player.level() is already the new dimension, so its splats are
        // sent.
        List<Splat> live = LIVE.get(player.level().dimension());
        if (live == null || live.isEmpty()) return;
        // Batches of 512 stay well under the 4096 count the reader accepts.
        for (int from = 0; from < live.size(); from += 512) {
            Add message = new Add(new ArrayList<>(live.subList(from, Math.min(live.size(), from + 512))));
            PaintNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
        }
    }

    public record Add(List<Splat> splats) {
        public Add(FriendlyByteBuf buf) {
            this(read(buf));
        }

        private static List<Splat> read(FriendlyByteBuf buf) {
            // Cap the count so a corrupt packet cannot ask for an
            // arbitrarily long list.
            int n = Math.min(4096, buf.readVarInt());
            List<Splat> out = new ArrayList<>(n);
            for (int i = 0; i < n; i++) out.add(Splat.decode(buf));
            return out;
        }

        public void encode(FriendlyByteBuf buf) {
            buf.writeVarInt(splats.size());
            for (Splat splat : splats) splat.encode(buf);
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            // Queue onto the main thread, and only on the client, where SplatRenderer exists.
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                    Dist.CLIENT, () -> () -> SplatRenderer.add(splats)));
            ctx.get().setPacketHandled(true);
        }
    }
}
