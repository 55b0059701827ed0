package net.lorrotix.berksheeplesson.race;

import java.util.Arrays;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.entity.BerkianSheep;
import net.lorrotix.berksheeplesson.entity.WoolArea;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.item.DyeColor;

/**
 * What a sheep is worth on the scoreboard: points per dye colour, used for the
 * fleece and for each patch, plus the penalty for a vanilla sheep.
 */
public class SheepValues {

    /** The allowed range of any single value. */
    public static final RaceConfig.Bounds WORTH = new RaceConfig.Bounds(0, 999);

    /**
     * Every colour is worth 1, and there is no vanilla penalty.
     */
    public static final SheepValues DEFAULT = new SheepValues(filled(1), 0);

    private final int[] points;

    private final int vanillaPenalty;

    public SheepValues(int[] points, int vanillaPenalty) {
        // Padded or cut to one entry per dye colour.
        this.points = Arrays.copyOf(points, DyeColor.values().length);
        this.vanillaPenalty = vanillaPenalty;
    }

    private static int[] filled(int value) {
        int[] out = new int[DyeColor.values().length];
        Arrays.fill(out, value);
        return out;
    }

    public int of(DyeColor colour) {
        // Indexes by dye id, relying on ids running from 0 to one less than the number of dyes.
        return points[colour.getId()];
    }

    public int vanillaPenalty() {
        return vanillaPenalty;
    }

    /**
     * Worth in tenths. A Berkian sheep scores its patches and fleece, a vanilla sheep
     * the negative penalty, anything else nothing.
     */
    public int tenthsOf(Entity sheep) {
        if (sheep instanceof BerkianSheep berk) {
            DyeColor[] patches = new DyeColor[WoolArea.PATCHES.size()];
            for (int i = 0; i < patches.length; i++) patches[i] = berk.colourOf(WoolArea.PATCHES.get(i));
            return tenthsOf(berk.colourOf(WoolArea.FLEECE), patches);
        }
        // The penalty is negated, so a vanilla sheep lowers the score.
        return sheep instanceof Sheep ? -Points.of(vanillaPenalty) : 0;
    }

    public int tenthsOf(@Nullable DyeColor fleece, DyeColor[] patches) {
        // Average over the painted patches only.
        int sum = 0, count = 0;
        // Unpainted (null) patches are skipped and do not pull the average down.
        for (DyeColor patch : patches) if (patch != null) {
            sum += of(patch);
            count++;
        }
        // The average in tenths, rounded half-up.
        int coat = count == 0 ? 0 : (20 * sum + count) / (2 * count);
        // The fleece counts whole, not averaged with the patches.
        return coat + (fleece == null ? 0 : Points.of(of(fleece)));
    }

    public SheepValues with(DyeColor colour, int value) {
        int[] points = Arrays.copyOf(this.points, this.points.length);
        // Only the changed value is clamped.
        points[colour.getId()] = WORTH.clamp(value);
        return new SheepValues(points, this.vanillaPenalty);
    }

    public SheepValues withVanillaPenalty(int value) {
        return new SheepValues(this.points, WORTH.clamp(value));
    }

    /** Every value clamped into {@link #WORTH}. */
    public SheepValues sanitised() {
        int[] clean = Arrays.copyOf(this.points, this.points.length);
        for (int i = 0; i < clean.length; i++) clean[i] = WORTH.clamp(clean[i]);
        return new SheepValues(clean, WORTH.clamp(this.vanillaPenalty));
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putIntArray("Points", this.points);
        tag.putInt("VanillaPenalty", this.vanillaPenalty);
        return tag;
    }

    /** A table of the wrong length is not one of ours - keeping the default beats
     *  shifting a wool onto the wrong number. */
    public static SheepValues load(CompoundTag tag) {
        int[] points = tag.getIntArray("Points");
        // A missing Points tag reads as an empty array and also falls back to DEFAULT, discarding
        // the saved penalty.
        if (points.length != DyeColor.values().length) return DEFAULT;

        return new SheepValues(points, tag.getInt("VanillaPenalty"));
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarIntArray(this.points);
        buf.writeVarInt(this.vanillaPenalty);
    }

    /** A table of the wrong length decodes to the default. */
    public static SheepValues decode(FriendlyByteBuf buf) {
        // readVarIntArray throws if the sent length exceeds the number of dyes. A shorter table
        // falls through to DEFAULT below.
        int[] points = buf.readVarIntArray(DyeColor.values().length);
        // The penalty is read even when the table will be rejected, so the buffer stays aligned
        // for whatever follows.
        int penalty = buf.readVarInt();
        return points.length == DyeColor.values().length ? new SheepValues(points, penalty) : DEFAULT;
    }

}
