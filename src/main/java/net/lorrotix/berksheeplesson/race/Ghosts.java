package net.lorrotix.berksheeplesson.race;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

/**
 * The race ghosts: recorded runs, kept per start horn, together with which horns are armed and
 * which are playing.
 *
 * <h2>Why data, not entities</h2>
 * <p>A ghost is a list of sample values, not an entity: a position, a facing and a mount
 * description every few ticks is all a trail of ghosts is.
 *
 * <h2>The take</h2>
 * <p>A <b>take</b> is one recording: every racer recorded together at one horn. A horn holds at most
 * one take; storing a new one replaces the old.
 */
public class Ghosts extends SavedData {

    /**
     * Key the saved data is stored under in the level's data storage. Changing it leaves existing
     * takes behind under the old key.
     */
    private static final String NAME = "berksheepmod_ghosts";

    /** How often the recorder samples, in ticks. Four ticks is a fifth of a second. */
    public static final int SAMPLE_TICKS = 4;

    /** Hard cap on samples in one take: five minutes of racing. */
    public static final int MAX_SAMPLES = 1500;

    /** Hard cap on ghosts in one take. */
    public static final int MAX_GHOSTS = 12;

    /** Words per sample. */
    private static final int WORDS = 8;

    /** Total words one take may hold, across every ghost. */
    private static final int BUDGET = 200000;

    /** One byte of yaw is this many degrees; 256 steps to the circle. */
    private static final float DEGREES_PER_STEP = 360f / 256f;

    /**
     * Bit 0 of word 7, set when the racer had a vehicle at that sample.
     */
    private static final int MOUNTED = 1;

    /**
     * One ghost: who they were, the creature they rode, and where they were every {@link
     * #SAMPLE_TICKS} ticks of the run.
     *
     * <p>Each sample is {@link #WORDS} ints. With no mount, {@link #mount} is empty and the mount
     * position repeats the rider's.
     *
     * <pre>
     *   0  rider x, the foot           4  mount y
     *   1  rider y                     5  mount z
     *   2  rider z                     6  bodyYaw<<24 | headYaw<<16 | pitch<<8 | mountYaw   (1.40625deg)
     *   3  mount x                     7  MOUNTED
     * </pre>
     */
    public record Ghost(UUID id, String name, String type, String mount, int[] samples) {

        public int length() {
            // Whole samples only. 24 words are 3 samples, and a trailing partial sample is not
            // counted.
            return samples.length / WORDS;
        }

        public Vec3 rider(int i) {
            int o = i * WORDS;
            // Positions are floats kept as raw int bits, so they carry float precision, not the
            // entity's double precision.
            return new Vec3(Float.intBitsToFloat(samples[o]), Float.intBitsToFloat(samples[o + 1]), Float.intBitsToFloat(samples[o + 2]));
        }

        public Vec3 mountAt(int i) {
            int o = i * WORDS;
            return new Vec3(Float.intBitsToFloat(samples[o + 3]), Float.intBitsToFloat(samples[o + 4]), Float.intBitsToFloat(samples[o + 5]));
        }

        public float bodyYaw(int i) {
            return angle(i, 24);
        }

        public float headYaw(int i) {
            return angle(i, 16);
        }

        public float pitch(int i) {
            return angle(i, 8);
        }

        public float mountYaw(int i) {
            return angle(i, 0);
        }

        public boolean mounted(int i) {
            return (samples[i * WORDS + 7] & MOUNTED) != 0;
        }

        public boolean hasMount() {
            return !mount.isEmpty();
        }

        private float angle(int i, int shift) {
            // Masking after the shift keeps the sign bit of the top byte out, so every angle comes
            // back in 0..358.59375 degrees. For example, step 64 gives 90 degrees.
            return ((samples[i * WORDS + 6] >> shift) & 0xff) * DEGREES_PER_STEP;
        }

        public void encode(FriendlyByteBuf buf) {
            buf.writeUUID(id);
            // These length limits must match the ones in decode, or a long name fails to read
            // back.
            buf.writeUtf(name, 64);
            buf.writeUtf(type, 128);
            buf.writeUtf(mount, 128);
            // This is the word count, not the sample count, so decode reads exactly this many
            // ints.
            buf.writeVarInt(samples.length);
            for (int word : samples) buf.writeInt(word);
        }

        public static Ghost decode(FriendlyByteBuf buf) {
            var id = buf.readUUID();
            var name = buf.readUtf(64);
            var type = buf.readUtf(128);
            var mount = buf.readUtf(128);
            // Capped at one full-length ghost, so an oversized packet cannot be allocated from.
            int count = Math.min(buf.readVarInt(), MAX_SAMPLES * WORDS);
            int[] samples = new int[count];
            for (int i = 0; i < count; i++) samples[i] = buf.readInt();
            return new Ghost(id, name, type, mount, samples);
        }

        public CompoundTag save() {
            var tag = new CompoundTag();
            tag.putUUID("Id", id);
            tag.putString("Name", name);
            tag.putString("Type", type);
            tag.putString("Mount", mount);
            tag.putIntArray("Samples", samples);
            return tag;
        }

        public static Ghost load(CompoundTag tag) {
            // Absent fields load as empty values, and absent samples give a ghost of length zero.
            return new Ghost(
                    tag.hasUUID("Id") ? tag.getUUID("Id") : new UUID(0, 0),
                    tag.getString("Name"),
                    tag.getString("Type"),
                    tag.getString("Mount"),
                    tag.getIntArray("Samples"));
        }
    }

    // ------------------------------------------------------------------------------------------
    // The take.
    // ------------------------------------------------------------------------------------------

    /** One recording: when it was made, how many ticks it runs, and its ghosts. */
    public record Take(long recorded, int ticks, List<Ghost> ghosts) {

        /**
         * Returned for a horn with no take. exists() is false because it has no ghosts.
         */
        public static final Take NONE = new Take(0, 0, List.of());

        public boolean exists() {
            return !ghosts.isEmpty();
        }

        public int seconds() {
            // 20 ticks to the second, truncated. 90 ticks is 4 seconds.
            return ticks / 20;
        }

        public void encode(FriendlyByteBuf buf) {
            buf.writeLong(recorded);
            buf.writeVarInt(ticks);
            buf.writeVarInt(ghosts.size());
            ghosts.forEach(ghost -> ghost.encode(buf));
        }

        public static Take decode(FriendlyByteBuf buf) {
            long recorded = buf.readLong();
            int ticks = buf.readVarInt();
            // Capped at a full take, so an oversized packet cannot be allocated from.
            int count = Math.min(buf.readVarInt(), MAX_GHOSTS);
            var read = new ArrayList<Ghost>(count);
            for (int i = 0; i < count; i++) read.add(Ghost.decode(buf));
            return new Take(recorded, ticks, read);
        }

        public CompoundTag save() {
            var tag = new CompoundTag();
            tag.putLong("Recorded", recorded);
            tag.putInt("Ticks", ticks);
            var list = new ListTag();
            ghosts.forEach(ghost -> list.add(ghost.save()));
            tag.put("Ghosts", list);
            return tag;
        }

        public static Take load(CompoundTag tag) {
            var list = tag.getList("Ghosts", Tag.TAG_COMPOUND);
            var read = new ArrayList<Ghost>(list.size());
            for (int i = 0; i < list.size(); i++) read.add(Ghost.load(list.getCompound(i)));
            return new Take(tag.getLong("Recorded"), tag.getInt("Ticks"), read);
        }
    }

    /** Collects samples of the racers while a take is being recorded. */
    public static final class Recorder {

        private final Map<UUID, Trail> trails = new LinkedHashMap<>();
        private int taken;

        /** Samples every racer found in the level, up to {@link #MAX_SAMPLES} and {@link #MAX_GHOSTS}. */
        public void sample(ServerLevel level, Collection<UUID> racers) {
            // Counts calls, not any one racer's samples. 1500 calls at 4 ticks each is 6000 ticks,
            // after which nothing more is added.
            if (taken >= MAX_SAMPLES) return;
            taken++;
            for (var id : racers) {
                var racer = level.getEntity(id);
                // A racer not found in this level is skipped with no placeholder, so that trail's
                // samples are no longer evenly spaced in time.
                if (racer == null) continue;
                var trail = trails.get(id);
                if (trail == null) {
                    // Only the first MAX_GHOSTS racers seen get a trail. Later ones are never
                    // recorded, even if an earlier racer disappears.
                    if (trails.size() >= MAX_GHOSTS) continue;
                    trail = new Trail(racer);
                    trails.put(id, trail);
                }
                trail.add(racer);
            }
        }

        public boolean isEmpty() {
            return trails.isEmpty();
        }

        /** Turns the trails into a take. Trails shorter than two samples, or past the budget, are left out. */
        public Take finish(long gameTime) {
            var ghosts = new ArrayList<Ghost>(trails.size());
            int longest = 0;
            int words = 0;
            for (var trail : trails.values()) {
                // A trail that would overflow the budget is skipped, but a smaller one after it
                // may still fit. At the caps, 12 × 1500 × 8 = 144000 words, within BUDGET.
                if (trail.count < 2 || words + trail.used > BUDGET) continue;
                words += trail.used;
                ghosts.add(trail.toGhost());
                // The take runs as long as its longest trail. 300 samples give 1200 ticks, or 60
                // seconds.
                longest = Math.max(longest, trail.count * SAMPLE_TICKS);
            }
            return new Take(gameTime, longest, ghosts);
        }
    }

    /** The growing sample list of one racer. */
    private static final class Trail {

        private final UUID id;
        private final String name;
        private final String type;
        private String mount = "";
        /**
         * Room for 64 samples before the first grow.
         */
        private int[] words = new int[512];
        private int used;
        private int count;

        private Trail(Entity racer) {
            id = racer.getUUID();
            name = racer.getName().getString();
            type = idOf(racer);
        }

        private void add(Entity racer) {
            var vehicle = racer.getVehicle();
            // The first vehicle seen names the mount for the whole ghost.
            if (vehicle != null && mount.isEmpty()) mount = idOf(vehicle);
            var rider = racer.position();
            // With no vehicle, the mount position and the mount yaw fall back to the rider's own.
            var under = vehicle == null ? rider : vehicle.position();
            grow(WORDS);
            words[used++] = Float.floatToRawIntBits((float) rider.x);
            words[used++] = Float.floatToRawIntBits((float) rider.y);
            words[used++] = Float.floatToRawIntBits((float) rider.z);
            words[used++] = Float.floatToRawIntBits((float) under.x);
            words[used++] = Float.floatToRawIntBits((float) under.y);
            words[used++] = Float.floatToRawIntBits((float) under.z);
            float body = racer instanceof LivingEntity living ? living.yBodyRot : racer.getYRot();
            float head = racer instanceof LivingEntity living ? living.yHeadRot : racer.getYRot();
            // The shifts must match those read by Ghost.angle: body 24, head 16, pitch 8, mount 0.
            words[used++] = step(body) << 24 | step(head) << 16 | step(racer.getXRot()) << 8
                    | step(vehicle == null ? body : vehicle.getYRot());
            words[used++] = vehicle == null ? 0 : MOUNTED;
            count++;
        }

        private void grow(int by) {
            if (used + by <= words.length) return;
            // Doubles the array, or grows it to the exact size if doubling is not enough. A full
            // 512 becomes 1024.
            int[] bigger = new int[Math.max(words.length * 2, used + by)];
            System.arraycopy(words, 0, bigger, 0, used);
            words = bigger;
        }

        private Ghost toGhost() {
            // Trimmed to the words used, so the ghost's length() is exactly count.
            int[] exact = new int[used];
            System.arraycopy(words, 0, exact, 0, used);
            return new Ghost(id, name, type, mount, exact);
        }

        private static int step(float degrees) {
            // Floor and mask wrap any angle into one byte. -90 degrees floors to -64, which masks
            // to 192, and 192 reads back as 270 degrees.
            return Mth.floor(degrees * 256.0F / 360.0F) & 0xff;
        }

        private static String idOf(Entity entity) {
            ResourceLocation key = EntityType.getKey(entity.getType());
            return key.toString();
        }
    }

    /**
     * Every accessor keys by horn.immutable(), so a mutable position passed in cannot change a
     * stored key.
     */
    private final Map<BlockPos, Take> takes = new HashMap<>();
    private final Set<BlockPos> armed = new LinkedHashSet<>();
    private final Set<BlockPos> playing = new LinkedHashSet<>();

    public static Ghosts get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(Ghosts::new, (tag, registries) -> load(tag), null), NAME);
    }

    public Take at(BlockPos horn) {
        return takes.getOrDefault(horn.immutable(), Take.NONE);
    }

    public boolean armed(BlockPos horn) {
        return armed.contains(horn.immutable());
    }

    public boolean playing(BlockPos horn) {
        return playing.contains(horn.immutable());
    }

    public void setArmed(BlockPos horn, boolean on) {
        var key = horn.immutable();
        // add and remove report whether membership changed, so the data is only marked dirty on a
        // real change.
        boolean changed = on ? armed.add(key) : armed.remove(key);
        if (changed) setDirty();
    }

    public void setPlaying(BlockPos horn, boolean on) {
        var key = horn.immutable();
        boolean changed = on ? playing.add(key) : playing.remove(key);
        if (changed) setDirty();
    }

    public void store(BlockPos horn, Take take) {
        // Replaces any earlier take at this horn and always marks the data dirty.
        takes.put(horn.immutable(), take);
        setDirty();
    }

    public void clear(BlockPos horn) {
        if (takes.remove(horn.immutable()) != null) setDirty();
    }

    /** Drops everything kept for a horn: its take and both flags. */
    public void forget(BlockPos horn) {
        var key = horn.immutable();
        boolean changed = takes.remove(key) != null;
        changed |= armed.remove(key);
        changed |= playing.remove(key);
        if (changed) setDirty();
    }

    public static Ghosts load(CompoundTag tag) {
        var ghosts = new Ghosts();
        var list = tag.getList("Takes", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            var entry = list.getCompound(i);
            // Horns are packed with asLong and unpacked with BlockPos.of, the same packing that
            // save uses.
            ghosts.takes.put(BlockPos.of(entry.getLong("Horn")), Take.load(entry.getCompound("Take")));
        }
        readPositions(tag, "Armed", ghosts.armed);
        readPositions(tag, "Playing", ghosts.playing);
        return ghosts;
    }

    private static void readPositions(CompoundTag tag, String key, Set<BlockPos> into) {
        for (long packed : tag.getLongArray(key)) into.add(BlockPos.of(packed));
    }

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        var list = new ListTag();
        takes.forEach((horn, take) -> {
            var entry = new CompoundTag();
            entry.putLong("Horn", horn.asLong());
            entry.put("Take", take.save());
            list.add(entry);
        });
        tag.put("Takes", list);
        tag.putLongArray("Armed", packed(armed));
        tag.putLongArray("Playing", packed(playing));
        return tag;
    }

    private static long[] packed(Set<BlockPos> positions) {
        long[] out = new long[positions.size()];
        int at = 0;
        for (var pos : positions) out[at++] = pos.asLong();
        return out;
    }

    /** A summary of one horn's ghosts, for sending to a client. */
    public record Info(boolean armed, boolean playing, boolean stored, int seconds, int riders) {

        public static final Info NONE = new Info(false, false, false, 0, 0);

        public void encode(FriendlyByteBuf buf) {
            buf.writeBoolean(armed);
            buf.writeBoolean(playing);
            buf.writeBoolean(stored);
            buf.writeVarInt(seconds);
            buf.writeVarInt(riders);
        }

        public static Info decode(FriendlyByteBuf buf) {
            return new Info(buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readVarInt(), buf.readVarInt());
        }
    }

    public static Info infoOn(@Nullable ServerLevel level, BlockPos horn) {
        if (level == null) return Info.NONE;
        var ghosts = get(level);
        var take = ghosts.at(horn);
        // Without a level there is nothing to look up, so every field is false or zero.
        return new Info(ghosts.armed(horn), ghosts.playing(horn), take.exists(), take.seconds(), take.ghosts().size());
    }
}
