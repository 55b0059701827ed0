package net.lorrotix.berksheeplesson.race;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.entity.DragonStandBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Moves a watcher from one numbered dragon stand to another along the course.
 *
 * <p>Only <em>numbered</em> stands on the same signal channel and the same
 * track take part, ordered by number, and the stand the watcher is in counts
 * as <em>here</em>. So with stands numbered 1 to 4, a "next" from stand 2
 * lands at stand 3, and "back" from stand 2 lands at stand 1; the ring wraps
 * around at either end.
 */
public final class StandHop {
    /**
     * How far from the centre of a stand's zone, along each horizontal axis,
     * the landing search reaches.
     */
    private static final int SEARCH_RADIUS = 24;

    private StandHop() {
    }

    /**
     * Hops the player to the neighbouring numbered stand, {@code direction}
     * places along the ring.
     */
    public static void hop(ServerPlayer player, int direction) {
        ServerLevel level = player.serverLevel();

        // Only watchers may hop between stands.
        if (RaceRoster.get(level).role(player.getUUID()) != Participation.WATCHING) {
            say(player, "message.berksheepmod.stand.hop.not_watching");
            return;
        }

        BlockPos from = standUnder(level, player);
        if (from == null) {
            say(player, "message.berksheepmod.stand.hop.not_in_stand");
            return;
        }

        // The signal channel under the current stand decides which stands
        // belong to the same course.
        SignalChannel channel = SignalChannel.under(level, from);
        if (channel.isEmpty()) {
            say(player, "message.berksheepmod.stand.hop.no_signal");
            return;
        }

        BlockPos horn = RaceRoster.get(level).homeOf(player.getUUID());
        if (horn == null) {
            say(player, "message.berksheepmod.stand.hop.no_horn");
            return;
        }
        if (!Races.get(level).isRunning(horn)) {
            say(player, "message.berksheepmod.stand.hop.no_race");
            return;
        }

        // The ring is rebuilt on every hop, so renumbering or removing a stand takes effect on the
        // next hop.
        List<Seat> seats = ringOn(level, channel, horn);
        // The stand is matched by position, so the seat found is the one whose stand the watcher
        // is in.
        int at = indexOf(seats, from);
        if (at < 0) {
            // On this line, but never numbered — there is no "next" to give us.
            say(player, "message.berksheepmod.stand.hop.unnumbered");
            return;
        }
        // This comes after the index check, so a numbered stand that is the only one on its ring
        // gets "alone" rather than "unnumbered".
        if (seats.size() < 2) {
            say(player, "message.berksheepmod.stand.hop.alone");
            return;
        }

        // floorMod keeps a negative step on the ring: with 4 seats, going back one from index 0
        // gives floorMod(-1, 4) = 3, the last seat.
        Seat to = seats.get(Math.floorMod(at + direction, seats.size()));

        // Work out a place to land before anything is changed, so a stand
        // with no room leaves the watcher where they were.
        Vec3 landing = safeSpot(level, to.box(), player);
        if (landing == null) {
            say(player, "message.berksheepmod.stand.hop.no_room", to.number());
            return;
        }

        // Sound at the departure point and again on arrival.
        RaceSounds.hopped(level, player);
        // Yaw and pitch are kept, so the watcher faces the same way after landing.
        player.teleportTo(level, landing.x, landing.y, landing.z,
                player.getYRot(), player.getXRot());
        RaceSounds.hopped(level, player);

        // The seat changes hands only after the teleport has happened.
        handOver(level, from, to.stand(), player);
        say(player, "message.berksheepmod.stand.hop.moved", to.number());
    }

    /**
     * The stand whose watch zone the player is standing in. Numbered stands
     * win over unnumbered ones; if none is numbered, the first unnumbered
     * stand found is returned.
     */
    @Nullable
    private static BlockPos standUnder(ServerLevel level, ServerPlayer player) {
        RaceZones zones = RaceZones.get(level);
        BlockPos unnumbered = null;
        // The first numbered stand returns at once. An unnumbered one is only remembered as a
        // fallback, so loop order decides between several unnumbered stands.
        for (BlockPos stand : zones.sourcesAt(level, ZoneSlot.WATCH, player.blockPosition())) {
            if (!(level.getBlockEntity(stand) instanceof DragonStandBlockEntity dragon)) {
                continue;
            }

            if (dragon.number() != 0) {
                return stand;
            }

            if (unnumbered == null) {
                unnumbered = stand;
            }
        }
        return unnumbered;
    }

    /**
     * One numbered stand's seat: the stand, its number, and the zone a
     * watcher stands in to sit at it.
     */
    private record Seat(BlockPos stand, int number, RaceZones.Region box) {
    }

    /**
     * The numbered stands fed by the given channel and on the same track as
     * the horn's race, ordered by number and then by position.
     */
    private static List<Seat> ringOn(ServerLevel level, SignalChannel channel, BlockPos horn) {
        // Collected once and looked up through a set, rather than walking the
        // line again for every stand.
        Set<BlockPos> powered = new HashSet<>(SignalNetwork.get(level).stationsOn(level, channel));

        RaceZones zones = RaceZones.get(level);
        List<Seat> ring = new ArrayList<>();
        for (BlockPos stand : zones.sourcesOf(ZoneSlot.WATCH)) {
            // A stand counts only if the block on its feed side is one of the stations on this
            // channel.
            if (!powered.contains(stand.relative(SignalChannel.feedOf(level, stand)))) {
                continue;
            }

            // Stands on a different track from the horn's race are left out, even on the same
            // channel.
            if (!Races.onTrack(level, stand, horn)) {
                continue;
            }

            RaceZones.Region box = zones.zoneOf(level, stand, ZoneSlot.WATCH);
            if (box == null) {
                continue;
            }
            // Unnumbered stands, number 0, never join the ring.
            if (!(level.getBlockEntity(stand) instanceof DragonStandBlockEntity dragon)
                    || dragon.number() == 0) {
                continue;
            }

            ring.add(new Seat(stand, dragon.number(), box));
        }

        // Stands sharing a number are ordered by packed position, so every hop sees the same ring
        // order.
        ring.sort(Comparator.comparingInt(Seat::number)
                .thenComparingLong(seat -> seat.stand().asLong()));
        return ring;
    }

    /** The stand's place on the ring, by its own position rather than its box. */
    private static int indexOf(List<Seat> ring, BlockPos stand) {
        for (int i = 0; i < ring.size(); i++) {
            if (ring.get(i).stand().equals(stand)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves the watcher's seat from one stand to the other. The old stand
     * only lets go once the new one has taken the watcher.
     */
    private static void handOver(ServerLevel level, BlockPos from, BlockPos to, ServerPlayer player) {
        // The new stand must exist and accept the watcher before the old one is touched. If it
        // refuses, the old stand keeps its seat even though the player has already moved.
        boolean newStandReady = level.getBlockEntity(to) instanceof DragonStandBlockEntity there
                && there.adopt(level, player.getUUID());

        if (newStandReady && level.getBlockEntity(from) instanceof DragonStandBlockEntity old) {
            old.handOff(player.getUUID());
        }

        // Always resynchronise the clients' roster.
        RaceNetwork.sendRoster(level);
    }

    // =========================================================================
    // LANDING
    // =========================================================================

    /** One column to probe: its base position and the heights to scan between. */
    private record Column(BlockPos foot, int top, int bottom) {
    }

    /**
     * A spot inside the region where the player can stand safely, or null if
     * there is none. Columns nearest the centre of the region are tried first,
     * each from the top down.
     */
    @Nullable
    public static Vec3 safeSpot(ServerLevel level, RaceZones.Region zone, ServerPlayer probe) {
        BoundingBox combined = zone.hull();
        // The centre is the integer midpoint of the hull. For example, minX 10 and maxX 15 give a
        // centre of 12.
        int centreX = (combined.minX() + combined.maxX()) / 2;
        int centreZ = (combined.minZ() + combined.maxZ()) / 2;

        List<Column> columns = new ArrayList<>();
        for (BoundingBox zoneBox : zone.searchBoxes()) {
            // Each search box is clamped to SEARCH_RADIUS around the hull's centre, so at most 49
            // by 49 columns are tried, however large the region is.
            for (int x = Math.max(zoneBox.minX(), centreX - SEARCH_RADIUS);
                 x <= Math.min(zoneBox.maxX(), centreX + SEARCH_RADIUS); x++) {
                for (int z = Math.max(zoneBox.minZ(), centreZ - SEARCH_RADIUS);
                     z <= Math.min(zoneBox.maxZ(), centreZ + SEARCH_RADIUS); z++) {
                    // Each column is scanned from the box's top down to its bottom.
                    columns.add(new Column(new BlockPos(x, zoneBox.minY(), z), zoneBox.maxY(), zoneBox.minY()));
                }
            }
        }
        if (columns.isEmpty()) {
            return null;
        }

        // Nearest to the centre first, by horizontal distance.
        columns.sort(Comparator.comparingLong(column -> {
            long dx = column.foot().getX() - centreX;
            long dz = column.foot().getZ() - centreZ;
            return dx * dx + dz * dz;
        }));

        BlockPos.MutableBlockPos scratch = new BlockPos.MutableBlockPos();
        for (Column column : columns) {
            // Scanning top-down means the highest standable spot in the nearest column wins.
            for (int y = column.top(); y >= column.bottom(); y--) {
                int x = column.foot().getX();
                int z = column.foot().getZ();
                // Only positions that the region itself counts as inside are landing candidates.
                if (!zone.isInside(scratch.set(x, y, z))) {
                    continue;
                }
                if (standable(level, probe, x, y, z)) {
                    // Lands at the horizontal centre of the block, with the feet on the block's
                    // bottom face.
                    return new Vec3(x + 0.5D, y, z + 0.5D);
                }
            }
        }
        return null;
    }

    private static boolean standable(ServerLevel level, ServerPlayer probe, int x, int y, int z) {
        BlockPos foot = new BlockPos(x, y, z);
        BlockPos floor = foot.below();

        // The block below must have a collision shape, so air and fluids give no floor.
        if (level.getBlockState(floor).getCollisionShape(level, floor).isEmpty()) {
            return false;
        }

        // Fire or lava at foot or head height rules the spot out.
        if (hurts(level, foot) || hurts(level, foot.above())) {
            return false;
        }

        // The player's spawn box at this spot must be free of collisions.
        AABB feet = probe.getType().getSpawnAABB(x + 0.5D, y, z + 0.5D);
        return level.noCollision(probe, feet);
    }

    private static boolean hurts(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.is(BlockTags.FIRE) || state.getFluidState().is(FluidTags.LAVA);
    }

    private static void say(ServerPlayer player, String key, Object... args) {
        // With true, the message shows on the action bar, not in chat.
        player.displayClientMessage(Component.translatable(key, args), true);
    }
}
