package net.lorrotix.berksheeplesson.race;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.util.ModTags;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.saveddata.SavedData;

/*
 * The zones each source defines, one per slot, held once for the whole level.
 */
public class RaceZones extends SavedData {

    private static final String NAME = "berksheepmod_zones";

    /** Counts changes, bumped on every {@link #setDirty()}. */
    private int generation;

    /**
     * @param parts The boxes that make up the zone.
     * @param cuts  Boxes carved out of it.
     */
    public record Region(List<BoundingBox> parts, List<BoundingBox> cuts) {

        /**
         * Copying makes the region immutable, so later changes to the caller's lists never reach
         * it. List.copyOf rejects null elements.
         */
        public Region {
            parts = List.copyOf(parts);
            cuts = List.copyOf(cuts);
        }

        public static Region of(BoundingBox box) {
            return new Region(List.of(box), List.of());
        }

        /**
         * Cuts are checked before parts, so a cut hides a position even when some part contains
         * it.
         */
        public boolean isInside(BlockPos pos) {
            for (BoundingBox cut : cuts) {
                if (cut.isInside(pos)) return false;
            }
            for (BoundingBox part : parts) {
                if (part.isInside(pos)) return true;
            }
            return false;
        }

        /** The whole zone as one box, for things that only have room for one. */
        public BoundingBox hull() {
            // This relies on at least one part. Region.of gives one, minus never leaves none, and
            // load skips entries that have none.
            BoundingBox hull = parts.get(0);
            for (int i = 1; i < parts.size(); i++) {
                BoundingBox part = parts.get(i);
                hull = new BoundingBox(
                    Math.min(hull.minX(), part.minX()), Math.min(hull.minY(), part.minY()), Math.min(hull.minZ(), part.minZ()),
                    Math.max(hull.maxX(), part.maxX()), Math.max(hull.maxY(), part.maxY()), Math.max(hull.maxZ(), part.maxZ()));
            }
            return hull;
        }

        /** The boxes a search scans; positions inside them still have to pass {@link #isInside}. */
        public List<BoundingBox> searchBoxes() {
            // Only the parts are returned, with no cuts taken out, so some positions in these
            // boxes are not in the zone.
            return parts;
        }

        public int pieces() {
            return parts.size() + cuts.size();
        }

        /** More than a single plain box. */
        public boolean shaped() {
            return pieces() > 1;
        }

        /**
         * Grown by one box. Drops any cut the box covers whole, so carving a region
         * and then adding back over it leaves no dead holes.
         */
        public Region plus(BoundingBox box) {
            // The record's lists are unmodifiable, so the region is grown on a fresh copy.
            List<BoundingBox> parts = new java.util.ArrayList<>(this.parts);
            parts.add(box);
            List<BoundingBox> cuts = new java.util.ArrayList<>();
            for (BoundingBox cut : this.cuts) {
                // A cut only partly under the new box stays whole. With a cut over x 0..4 and a
                // new box over x 2..9, x 2..4 stays carved.
                if (!contains(box, cut)) cuts.add(cut);
            }
            return new Region(parts, cuts);
        }

        /**
         * Carved by one box. Parts the box covers whole are dropped; if that would
         * leave nothing, the region is returned unchanged.
         */
        public Region minus(BoundingBox box) {
            List<BoundingBox> parts = new java.util.ArrayList<>();
            for (BoundingBox part : this.parts) {
                if (!contains(box, part)) parts.add(part);
            }
            // Here the carve does nothing, but reshape still stores the result, marks the data
            // dirty and syncs.
            if (parts.isEmpty()) return this;

            List<BoundingBox> cuts = new java.util.ArrayList<>(this.cuts);
            cuts.add(box);
            return new Region(parts, cuts);
        }

        /**
         * Bounds are inclusive on both sides, so a box contains an equal box.
         */
        private static boolean contains(BoundingBox outer, BoundingBox inner) {
            return outer.minX() <= inner.minX() && outer.maxX() >= inner.maxX()
                && outer.minY() <= inner.minY() && outer.maxY() >= inner.maxY()
                && outer.minZ() <= inner.minZ() && outer.maxZ() >= inner.maxZ();
        }

        /**
         * Parts are written before cuts, and decode depends on that order.
         */
        public void encode(FriendlyByteBuf buf) {
            writeBoxes(buf, parts);
            writeBoxes(buf, cuts);
        }

        public static Region decode(FriendlyByteBuf buf) {
            // Java evaluates arguments left to right, so the parts are read before the cuts,
            // matching encode.
            return new Region(readBoxes(buf), readBoxes(buf));
        }

        /**
         * A count, then six varints per box: the three mins, then the three maxes.
         */
        private static void writeBoxes(FriendlyByteBuf buf, List<BoundingBox> boxes) {
            buf.writeVarInt(boxes.size());
            for (BoundingBox box : boxes) {
                buf.writeVarInt(box.minX());
                buf.writeVarInt(box.minY());
                buf.writeVarInt(box.minZ());
                buf.writeVarInt(box.maxX());
                buf.writeVarInt(box.maxY());
                buf.writeVarInt(box.maxZ());
            }
        }

        private static List<BoundingBox> readBoxes(FriendlyByteBuf buf) {
            int count = buf.readVarInt();
            List<BoundingBox> boxes = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                boxes.add(new BoundingBox(
                    buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                    buf.readVarInt(), buf.readVarInt(), buf.readVarInt()));
            }
            return boxes;
        }
    }

    /** Source plus the slot being defined. See {@link ZoneSlot}. */
    public record Key(BlockPos source, ZoneSlot slot) {
        /**
         * The position is frozen so a mutable BlockPos handed in cannot change the key's hash
         * after it is put in the map.
         */
        public Key { source = source.immutable(); }
    }

    private final Map<Key, Region> zones = new HashMap<>();

    public static RaceZones get(ServerLevel level) {
        // No data fixer is given, and load ignores the registry lookup.
        return level.getDataStorage().computeIfAbsent(
            new SavedData.Factory<>(RaceZones::new, (tag, reg) -> load(tag), null), NAME);
    }

    /** Bumps on every change, so a caller can tell whether anything changed since it last looked. */
    public int generation() {
        return generation;
    }

    @Override
    public void setDirty() {
        // This counts every dirty mark, including those from pruning in zoneOf.
        generation++;
        super.setDirty();
    }

    /** Min and max, whichever way round the corners are given. */
    public static BoundingBox boxOf(BlockPos first, BlockPos second) {
        return BoundingBox.fromCorners(first, second);
    }

    public static void define(ServerLevel level, BlockPos source, ZoneSlot slot, BlockPos first, BlockPos second) {
        RaceZones zones = get(level);
        // Replaces whatever this source and slot held before, cuts included.
        zones.zones.put(new Key(source, slot), Region.of(boxOf(first, second)));
        zones.setDirty();
        sync(level);
    }

    /**
     * Add a box to the zone, or take one back out.
     *
     * <p>Returns the reshaped zone, or null when there is no zone to reshape.
     */
    @Nullable
    public static Region reshape(ServerLevel level, BlockPos source, ZoneSlot slot, BoundingBox box, boolean add) {
        RaceZones zones = get(level);
        // zoneOf may prune a stale source here. It then returns null and nothing is reshaped.
        Region was = zones.zoneOf(level, source, slot);
        if (was == null) return null;

        Region now = add ? was.plus(box) : was.minus(box);
        zones.zones.put(new Key(source, slot), now);
        zones.setDirty();
        sync(level);
        return now;
    }

    /** A source that stops being one leaves no ghost behind it. */
    public static void forgetAll(Level level, BlockPos source) {
        // Zones exist only on the server, so client levels are ignored.
        if (!(level instanceof ServerLevel server)) return;

        RaceZones zones = get(server);
        // removeIf reports whether anything went, so a source with no zones causes no dirty mark
        // and no sync.
        if (zones.zones.keySet().removeIf(key -> key.source().equals(source))) {
            zones.setDirty();
            sync(server);
        }
    }

    @Nullable
    public Region zoneOf(ServerLevel level, BlockPos source, ZoneSlot slot) {
        Key key = new Key(source, slot);
        Region region = zones.get(key);
        if (region == null) return null;

        // Only prune when the source's chunk is loaded and the block there is no
        // longer a zone source; every slot of that source goes with it.
        if (level.isLoaded(source) && !level.getBlockState(source).is(ModTags.Blocks.RACE_ZONE_SOURCES)) {
            // Pruning removes every slot of the source, not only the slot that was asked for.
            zones.keySet().removeIf(k -> k.source().equals(source));
            setDirty();
            return null;
        }
        return region;
    }

    /** Every source whose {@code slot} zone contains {@code pos}. */
    public List<BlockPos> sourcesAt(ServerLevel level, ZoneSlot slot, BlockPos pos) {
        List<BlockPos> found = new ArrayList<>();
        // A copy: zoneOf prunes on a miss, and pruning mutates the map being iterated.
        for (Key key : List.copyOf(zones.keySet())) {
            if (key.slot() != slot) continue;
            Region region = zoneOf(level, key.source(), slot);
            if (region != null && region.isInside(pos)) found.add(key.source());
        }
        return found;
    }

    /** Every zone, in any slot, that contains {@code pos} or one of its neighbours. */
    public List<Region> zonesTouching(ServerLevel level, BlockPos pos) {
        List<Region> touching = new ArrayList<>();
        // This copies the keys for the same reason as sourcesAt, since zoneOf can remove entries
        // during the loop.
        for (Key key : List.copyOf(zones.keySet())) {
            Region region = zoneOf(level, key.source(), key.slot());
            if (region != null && touches(region, pos)) touching.add(region);
        }
        return touching;
    }

    /** The block itself or any block next to one of its faces. */
    private static boolean touches(Region region, BlockPos pos) {
        if (region.isInside(pos)) return true;
        // Only the six face neighbours count; diagonals and corners do not.
        for (Direction face : Direction.values()) {
            if (region.isInside(pos.relative(face))) return true;
        }
        return false;
    }

    /** Every source with a zone in {@code slot}. */
    public List<BlockPos> sourcesOf(ZoneSlot slot) {
        List<BlockPos> sources = new ArrayList<>();
        // This reads keys directly without zoneOf, so sources whose block has gone are still
        // listed.
        zones.keySet().forEach(key -> { if (key.slot() == slot) sources.add(key.source()); });
        return sources;
    }

    /** The channel a source signals on. */
    public static SignalChannel channelOf(Level level, BlockPos source) {
        return SignalChannel.under(level, source);
    }

    /** One zone's worth of something to draw, with its colours. */
    public record Glow(BlockPos source, Region region, List<Integer> colours) {

        public void encode(FriendlyByteBuf buf) {
            buf.writeBlockPos(source);
            region.encode(buf);
            buf.writeVarInt(colours.size());
            colours.forEach(buf::writeInt);
        }

        public static Glow decode(FriendlyByteBuf buf) {
            BlockPos source = buf.readBlockPos();
            Region region = Region.decode(buf);
            int count = buf.readVarInt();
            List<Integer> colours = new ArrayList<>(count);
            for (int i = 0; i < count; i++) colours.add(buf.readInt());
            return new Glow(source, region, colours);
        }
    }

    /** Everything a client needs to draw, with colours resolved on the server. */
    public List<Glow> glows(ServerLevel level) {
        List<Glow> out = new ArrayList<>(zones.size());
        // Like sourcesOf, this goes through no pruning.
        zones.forEach((key, region) -> out.add(new Glow(key.source(), region, coloursFor(level, key))));
        return out;
    }

    /**
     * Colour list for one zone: the source's channel colours first, then the slot's
     * own colour for slots other than MAIN, and MAIN's colour if nothing else applies.
     */
    private static List<Integer> coloursFor(ServerLevel level, Key key) {
        List<Integer> out = new ArrayList<>();
        for (DyeColor colour : channelOf(level, key.source()).colours()) {
            out.add(colour.getTextColor());
        }
        // A channel with two colours on a non-MAIN slot gives three entries. An empty channel on
        // MAIN gives MAIN's colour alone.
        if (key.slot() != ZoneSlot.MAIN) out.add(key.slot().colour());
        if (out.isEmpty()) out.add(ZoneSlot.MAIN.colour());
        return out;
    }

    /** Sends every zone of the level to clients. */
    public static void sync(ServerLevel level) {
        // Every sync sends the level's whole zone list, not just the change.
        RaceNetwork.sendZones(level, get(level).glows(level));
    }

    /** Syncs only on a server level that has any zones at all. */
    public static void syncIfAny(Level level) {
        if (!(level instanceof ServerLevel server)) return;
        if (get(server).zones.isEmpty()) return;
        sync(server);
    }

    public static RaceZones load(CompoundTag tag) {
        RaceZones zones = new RaceZones();
        ListTag list = tag.getList("Zones", Tag.TAG_COMPOUND);

        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            Key key = new Key(BlockPos.of(entry.getLong("Source")), ZoneSlot.byName(entry.getString("Slot")));

            List<BoundingBox> parts = readBoxes(entry, "Parts");
            // An entry with neither parts nor a six-int Box is dropped.
            if (parts.isEmpty()) {
                // Older entries hold a single `Box` instead of `Parts`.
                BoundingBox old = readBox(entry.getIntArray("Box"));
                if (old == null) continue;
                parts = List.of(old);
            }
            // A missing Cuts list reads as empty, matching save, which leaves it out when there
            // are none.
            zones.zones.put(key, new Region(parts, readBoxes(entry, "Cuts")));
        }
        return zones;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        zones.forEach((key, region) -> {
            CompoundTag entry = new CompoundTag();
            // BlockPos.asLong packs the position into one long, and BlockPos.of reverses it.
            entry.putLong("Source", key.source().asLong());
            entry.putString("Slot", key.slot().getName());
            entry.put("Parts", writeBoxes(region.parts()));
            if (!region.cuts().isEmpty()) entry.put("Cuts", writeBoxes(region.cuts()));
            list.add(entry);
        });
        tag.put("Zones", list);
        return tag;
    }

    private static ListTag writeBoxes(List<BoundingBox> boxes) {
        ListTag list = new ListTag();
        for (BoundingBox box : boxes) {
            list.add(new IntArrayTag(new int[] {
                box.minX(), box.minY(), box.minZ(),
                box.maxX(), box.maxY(), box.maxZ()
            }));
        }
        return list;
    }

    private static List<BoundingBox> readBoxes(CompoundTag tag, String key) {
        ListTag list = tag.getList(key, Tag.TAG_INT_ARRAY);
        List<BoundingBox> boxes = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            BoundingBox box = readBox(list.getIntArray(i));
            // Arrays not exactly six long are dropped silently.
            if (box != null) boxes.add(box);
        }
        return boxes;
    }

    @Nullable
    private static BoundingBox readBox(int[] values) {
        // The order is minX, minY, minZ, maxX, maxY, maxZ, the same as writeBoxes.
        return values.length == 6
            ? new BoundingBox(values[0], values[1], values[2], values[3], values[4], values[5])
            : null;
    }

}
