package net.lorrotix.berksheeplesson.race;

import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Instrument;
import net.minecraft.world.level.Level;

/**
 * Server-side audio cues for the track.
 *
 * <p>The race sequence:
 * <ul>
 *   <li><b>start</b> - the raid horn, then the chosen instrument or a goat horn.</li>
 *   <li><b>gate</b> - an amethyst chime as each gate is taken, its pitch rising with
 *       the gate's place on the course.</li>
 *   <li><b>crossed</b> - at the finish, the level-up jingle for the runner crossing and
 *       a bell for everyone else.</li>
 *   <li><b>wind</b> - the wooden clicks of winding, lowering in pitch as tension builds.</li>
 *   <li><b>launcherFires</b> - a crossbow snap and a low wooden thud at launch.</li>
 * </ul>
 */
public final class RaceSounds {
    /**
     * Holds only static cues and is never instantiated. Every cue passes null as the player to
     * leave out, so all nearby clients hear it, the acting player included.
     */
    private RaceSounds() {}

    /** Launch cue: the snap pitched down the more the launcher was wound. */
    public static void launcherFires(Level level, BlockPos at, int tension, int maxTension) {
        // Math.max(1, ...) avoids dividing by zero when maxTension is 0 or less. Tension is not
        // clamped, so overwinding pushes the pitch below 0.8. Example: tension 5 of 10 gives 0.5,
        // so the pitch is 1.4 - 0.3 = 1.1.
        float wind = (float) tension / Math.max(1, maxTension);
        // The pitch runs from 1.4 unwound down to 0.8 fully wound.
        level.playSound(null, at, SoundEvents.CROSSBOW_SHOOT, SoundSource.BLOCKS, 1.0F, 1.4F - 0.6F * wind);
        level.playSound(null, at, SoundEvents.WOOD_BREAK, SoundSource.BLOCKS, 0.7F, 0.6F);
    }

    /** Wind cue: one wooden click per step, lowering in pitch as the tension climbs. */
    public static void wind(Level level, BlockPos at, boolean forward, int tension, int maxTension) {
        // Unwinding always plays the release click at a fixed low pitch, with no tension pitch and
        // no chain.
        if (!forward) {
            level.playSound(null, at, SoundEvents.WOODEN_BUTTON_CLICK_OFF, SoundSource.BLOCKS, 0.6F, 0.5F);
            return;
        }
        // t of 0 gives 0.9 and t of 1 gives 0.6. Half wound gives 0.75.
        float t = (float) tension / Math.max(1, maxTension);
        level.playSound(null, at, SoundEvents.WOODEN_BUTTON_CLICK_ON, SoundSource.BLOCKS,
                0.6F, Mth.lerp(t, 0.9F, 0.6F));
        // Uses >= so overshooting still gets the chain. With a maxTension of 0 or less, every
        // forward step plays it.
        if (tension >= maxTension) {
            // A firmer sound once fully wound.
            level.playSound(null, at, SoundEvents.CHAIN_PLACE, SoundSource.BLOCKS, 0.8F, 0.8F);
        }
    }

    /**
     * The start of a race: the raid horn, then the given instrument, carried as far as
     * its range. With no instrument, a goat horn plays instead.
     */
    public static void start(ServerLevel level, BlockPos at, @Nullable Holder<Instrument> voice) {
        // Volume 4.0 lets the horn carry about 64 blocks, since reach is 16 blocks per unit of
        // volume.
        level.playSound(null, at, SoundEvents.RAID_HORN.value(), SoundSource.BLOCKS, 4.0F, 1.0F);
        // A null voice plays the goat horn at the same reach instead of an instrument.
        if (voice == null) {
            level.playSound(null, at, SoundEvents.GOAT_HORN_PLAY, SoundSource.BLOCKS, 4.0F, 1.0F);
            return;
        }
        // Example: a range of 256 gives volume 16, which reaches about 256 blocks. This sound is
        // under the records slider while the horns are under blocks.
        Instrument instrument = voice.value();
        // Volume scales the sound's reach with the instrument's range.
        level.playSound(null, at, instrument.soundEvent().value(), SoundSource.RECORDS,
                instrument.range() / 16.0F, 1.0F);
    }

    /** The end of a race: the raid horn at the horn's position. */
    public static void over(ServerLevel level, BlockPos at) {
        level.playSound(null, at, SoundEvents.RAID_HORN.value(), SoundSource.BLOCKS, 4.0F, 1.0F);
    }

    /**
     * A gate taken: a crystal chime, its pitch climbing with the index across the span
     * from the first gate to the last.
     */
    public static void gate(ServerLevel level, Entity runner, int gate, int total) {
        // Gates count from 1. t runs from 0 at gate 1 to 1 at the last, so pitch climbs from 0.8
        // to 1.8. Example: gate 3 of 5 gives t 0.5 and pitch 1.3. With one gate or none, the chime
        // plays at the top pitch. Gates outside 1..total are not clamped.
        float t = total <= 1 ? 1.0F : (float) (gate - 1) / (total - 1);
        level.playSound(null, runner.getX(), runner.getY(), runner.getZ(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.9F, Mth.lerp(t, 0.8F, 1.8F));
    }

    /**
     * At the finish: the runner crossing hears the level-up jingle, everyone else a
     * bell. With no entity, everybody hears the bell.
     */
    public static void crossed(ServerLevel level, BlockPos at, Set<UUID> roster, @Nullable Entity runner) {
        // With no runner, crosser stays null. UUID.equals(null) is false, so everyone gets the
        // bell.
        UUID crosser = runner == null ? null : runner.getUUID();
        for (ServerPlayer player : Races.audience(level, at, roster, false)) {
            if (player.getUUID().equals(crosser)) {
                // playNotifySound reaches only this player, so the crosser never also hears the
                // bell.
                player.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.8F, 1.0F);
            } else {
                player.playNotifySound(SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.PLAYERS, 0.7F, 1.2F);
            }
        }
    }

    /** A target taken: a bright bell with an amethyst chime. */
    public static void targetTaken(ServerLevel level, BlockPos pos) {
        level.playSound(null, pos, SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.PLAYERS, 1.0F, 1.2F);
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.8F, 1.3F);
    }

    /** A sheep caught in the net: its bleat, then an amethyst chime. */
    public static void netted(ServerLevel level, Entity sheep) {
        level.playSound(null, sheep.getX(), sheep.getY(), sheep.getZ(),
                SoundEvents.SHEEP_AMBIENT, SoundSource.NEUTRAL, 1.0F, 1.0F);
        level.playSound(null, sheep.getX(), sheep.getY(), sheep.getZ(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.8F, 1.3F);
    }

    /**
     * Roster toggles: the note block's pling, lower when it comes from the tuner and
     * higher otherwise.
     */
    public static void mark(Level level, Player player, boolean tuner) {
        // 1.05 is a fourth below 1.4 (1.4 × 0.7492 ≈ 1.05).
        level.playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_PLING.value(),
                SoundSource.PLAYERS, 0.6F, tuner ? 1.05F : 1.4F);
    }

    /**
     * A tune pass in the tuner's own voice: the pling, pitched down by a fourth from
     * the given pitch.
     */
    private static final float TUNER_FOURTH = 0.7492F;

    /**
     * 0.7492 is 2^(-5/12), five equal-tempered semitones down. Example: pitch 1.4 plays at about
     * 1.05, the same pitch mark uses for the tuner.
     */
    public static void tuner(Level level, Player player, float pitch) {
        level.playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_PLING.value(),
                SoundSource.PLAYERS, 0.6F, pitch * TUNER_FOURTH);
    }

    /** A scaling charge going off: an amethyst break under a quiet explosion. */
    public static void scaleBlast(Level level, double x, double y, double z) {
        level.playSound(null, x, y, z, SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.BLOCKS, 1.2F, 0.8F);
        level.playSound(null, x, y, z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 0.35F, 1.2F);
    }

    /** The baton changing hands: a soft wool note and a bright bell at the carrier. */
    public static void baton(Level level, Entity sheep) {
        level.playSound(null, sheep.getX(), sheep.getY(), sheep.getZ(),
                SoundEvents.WOOL_PLACE, SoundSource.PLAYERS, 0.9F, 1.2F);
        level.playSound(null, sheep.getX(), sheep.getY(), sheep.getZ(),
                SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.PLAYERS, 0.6F, 1.5F);
    }

    /** Binding and releasing: a chain click, high when bound and low when released. */
    public static void bound(Level level, Player player, boolean attached) {
        level.playSound(null, player.blockPosition(), SoundEvents.CHAIN_PLACE, SoundSource.PLAYERS,
                0.7F, attached ? 1.4F : 0.8F);
    }

    /** A ranging result: a bell when something was found, a low bass note when not. */
    public static void ranged(Level level, Player player, boolean found) {
        level.playSound(null, player.blockPosition(),
                found ? SoundEvents.NOTE_BLOCK_BELL.value() : SoundEvents.NOTE_BLOCK_BASS.value(),
                SoundSource.PLAYERS, 0.8F, found ? 1.2F : 0.7F);
    }

    /** A handled sheep settling with a soft woolly thump at a block position. */
    public static void sheepHandled(Level level, BlockPos at) {
        level.playSound(null, at, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 0.7F, 1.0F);
    }

    /** The same woolly thump, played at the given entity's position. */
    public static void sheepHandled(Entity sheep) {
        // Uses the entity's own level and the neutral category, where the block-position overload
        // uses blocks.
        sheep.level().playSound(null, sheep.blockPosition(), SoundEvents.WOOL_PLACE, SoundSource.NEUTRAL, 0.7F, 1.0F);
    }

    /**
     * A sheep thrown: a snowball throw at the carrier, pitched down the higher the
     * tension.
     */
    public static void sheepThrown(Entity thrower, int charge, int full) {
        // Same curve as launcherFires: 1.4 with no charge, 0.8 at full, and a divide guard for
        // full of 0 or less.
        float pitch = 1.4F - 0.6F * ((float) charge / Math.max(1, full));
        thrower.level().playSound(null, thrower.blockPosition(), SoundEvents.SNOWBALL_THROW,
                SoundSource.NEUTRAL, 1.0F, pitch);
    }

    /** A bomb shattering. */
    public static void bombBreaks(Level level, BlockPos at) {
        level.playSound(null, at, SoundEvents.GLASS_BREAK, SoundSource.BLOCKS, 0.8F, 1.2F);
    }

    /** A fuse catching and starting to hiss. */
    public static void fusePrimed(Level level, double x, double y, double z) {
        // Same cue as any lit TNT.
        level.playSound(null, x, y, z, SoundEvents.TNT_PRIMED, SoundSource.BLOCKS, 1.0F, 1.2F);
    }

    /** A boulder hitting the ground. */
    public static void boulderLands(Level level, double x, double y, double z) {
        level.playSound(null, x, y, z, SoundEvents.STONE_BREAK, SoundSource.BLOCKS, 1.2F, 0.6F);
    }

    /** A shard landing with a brittle crackle. */
    public static void shardLands(Level level, double x, double y, double z) {
        level.playSound(null, x, y, z, SoundEvents.STONE_BREAK, SoundSource.BLOCKS, 0.7F, 1.5F);
    }

    /** A boulder bursting apart. */
    public static void boulderSplits(Level level, double x, double y, double z) {
        level.playSound(null, x, y, z, SoundEvents.STONE_BREAK, SoundSource.BLOCKS, 1.4F, 1.4F);
    }

    /** A flame burst: the fire charge's crack, loud and low. */
    public static void flameBursts(Level level, double x, double y, double z) {
        level.playSound(null, x, y, z, SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS, 1.6F, 0.8F);
    }

    /** Something underfoot: a quiet lava pop. */
    public static void underfoot(Level level, BlockPos pos) {
        level.playSound(null, pos, SoundEvents.LAVA_POP, SoundSource.BLOCKS, 0.4F, 1.4F);
    }

    /** A block painted: the dye being applied. */
    public static void painted(Level level, BlockPos at) {
        level.playSound(null, at, SoundEvents.DYE_USE, SoundSource.BLOCKS, 1.0F, 1.0F);
    }

    /** A spread poured out: a bucket emptying. */
    public static void spread(Level level, BlockPos at) {
        level.playSound(null, at, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 1.0F, 1.0F);
    }

    /** A short teleport hop. */
    public static void hopped(ServerLevel level, Entity bag) {
        level.playSound(null, bag.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.5F, 1.4F);
    }

    /** Respawned onto the track: the same teleport sound as the hop, pitched lower. */
    public static void respawned(ServerLevel level, Entity one) {
        level.playSound(null, one.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.5F, 1.2F);
    }

    /** Every countdown tick: the pling at the horn, pitched up on the last second. */
    public static void counting(ServerLevel level, BlockPos horn, int tick) {
        // Any tick of 1 or lower, including 0 or a negative one, gets the high pitch.
        level.playSound(null, horn, SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.BLOCKS, 1.0F, tick <= 1 ? 1.6F : 1.0F);
    }

    /** A panel used: a page turn. */
    public static void panel(Level level, BlockPos at) {
        level.playSound(null, at, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 0.8F, 1.0F);
    }

    /** A crate opening or closing, with the barrel's sounds. */
    public static void crate(Level level, BlockPos at, boolean open) {
        level.playSound(null, at, open ? SoundEvents.BARREL_OPEN : SoundEvents.BARREL_CLOSE,
                SoundSource.BLOCKS, 0.6F, 1.0F);
    }

    /** A setting flipped: the wooden button's click on or off. */
    public static void click(Level level, BlockPos at, boolean powered) {
        level.playSound(null, at,
                powered ? SoundEvents.WOODEN_BUTTON_CLICK_ON : SoundEvents.WOODEN_BUTTON_CLICK_OFF,
                SoundSource.BLOCKS, 0.6F, powered ? 0.7F : 0.5F);
    }

    /**
     * A watcher joining or leaving, heard only by that player: a chime up for joining,
     * down for leaving.
     */
    public static void watching(ServerPlayer watcher, boolean follow) {
        watcher.playNotifySound(SoundEvents.NOTE_BLOCK_CHIME.value(), SoundSource.BLOCKS,
                0.6F, follow ? 1.4F : 0.8F);
    }
}
