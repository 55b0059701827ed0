package net.lorrotix.berksheeplesson.weather;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.entity.ModBlockEntities;
import net.lorrotix.berksheeplesson.race.Races;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * One thunderdrum cannon, where it stands.
 *
 * <p>It eases toward full strength while its block is active and back
 * down when it is not, and pushes things in front of its mouth along
 * the direction it faces.</p>
 */
public class ThunderdrumCannonBlockEntity extends BlockEntity {

    /** Strength gained or lost per tick. */
    private static final float RAMP = 0.025f;

    /** Power used when the block has no redstone power and is not natural. */
    private static final int RACE_POWER = 8;

    /**
     * Stays between 0 and 1, moving RAMP per tick; it is saved and sent to clients.
     */
    private float strength;

    /** How many blocks in front of the mouth are clear, or -1 before the first measure. */
    private int line = -1;

    /** Whether an active cannon facing the same way stands directly in front of this one. */
    private boolean led;

    /** This row's combined measure, or -1 before it is measured. */
    private double rowKnots = -1;

    /**
     * Combined reach of the row, or -1 before it is measured.
     */
    private int rowReach = -1;

    public ThunderdrumCannonBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.THUNDERDRUM_CANNON.get(), pos, state);
    }

    /** 0 at rest, 1 at full strength. */
    public float strength() {
        return strength;
    }

    /** A loaded cannon is registered with the cannon wind. */
    @Override
    public void onLoad() {
        super.onLoad();
        // Each loaded cannon registers with the cannon wind.
        if (level != null) CannonWind.add(level, worldPosition);
    }

    /** A removed cannon no longer counts toward the cannon wind. */
    @Override
    public void setRemoved() {
        super.setRemoved();
        if (level != null) CannonWind.remove(level, worldPosition);
    }

    /** Unloading lifts a cannon out of the world without removing it. */
    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        // onLoad registers the cannon again when its chunk returns.
        if (level != null) CannonWind.remove(level, worldPosition);
    }

    /**
     * The power this cannon runs at.
     *
     * <p>Its redstone power when it has any; otherwise a natural cannon
     * takes a fixed value from 6 to 10 derived from its position, and any
     * other cannon takes {@link #RACE_POWER}.</p>
     */
    public int power() {
        BlockState state = getBlockState();
        int power = state.getValue(ThunderdrumCannonBlock.POWER);
        if (power > 0) return power;
        if (!(state.getBlock() instanceof ThunderdrumCannonBlock block)) return RACE_POWER;
        if (block.natural) {
            // The same position always gives the same value: the top bits of a mixed position, mod
            // 5, plus 6.
            return 6 + Math.floorMod(worldPosition.asLong() * -7046029254386353131L >>> 40, 5);
        }
        return RACE_POWER;
    }

    /** What this cannon alone blows: four knots, and four more with each step of power. */
    public double ownKnots() {
        // Power 1 gives 4 knots, power 8 gives 32, power 15 gives 60.
        return 4.0 + (power() - 1) * 4.0;
    }

    /** How far this cannon alone reaches: ten blocks, and two more with each step of power. */
    public int ownReach() {
        // Power 1 gives 10 blocks, power 8 gives 24.
        return 10 + (power() - 1) * 2;
    }

    /** The row's combined knots once measured, otherwise this cannon's own. */
    public double knots() {
        // The row value is -1 until measured, so the positive test falls back to the cannon's own.
        return rowKnots > 0 ? rowKnots : ownKnots();
    }

    /** The row's combined reach once measured, otherwise this cannon's own. */
    public int reach() {
        return rowReach > 0 ? rowReach : ownReach();
    }

    /**
     * Measure the row of active cannons facing the same way behind this one,
     * up to eight of them: their knots add up and each adds reach.
     */
    private void row(Level level, BlockPos pos, BlockState state) {
        Direction facing = state.getValue(ThunderdrumCannonBlock.FACING);
        BlockState ahead = level.getBlockState(pos.relative(facing));
        // A cannon counts as led when the block in front is an active cannon facing the same way.
        led = ahead.getBlock() instanceof ThunderdrumCannonBlock
                && ahead.getValue(ThunderdrumCannonBlock.FACING) == facing
                && ahead.getValue(ThunderdrumCannonBlock.ACTIVE);
        double knots = ownKnots();
        int reach = ownReach();
        int behind = 0;
        // Walks backward at most eight cannons and stops at the first unloaded block.
        for (BlockPos at = pos.relative(facing.getOpposite()); behind < 8 && level.isLoaded(at); at = at.relative(facing.getOpposite())) {
            if (!(level.getBlockState(at).getBlock() instanceof ThunderdrumCannonBlock)
                    || level.getBlockState(at).getValue(ThunderdrumCannonBlock.FACING) != facing
                    || !level.getBlockState(at).getValue(ThunderdrumCannonBlock.ACTIVE)
                    || !(level.getBlockEntity(at) instanceof ThunderdrumCannonBlockEntity other)) break;
            knots += other.ownKnots();
            // Reach takes the longest single cannon, not the sum; the extra reach comes from the
            // count behind.
            reach = Math.max(reach, other.ownReach());
            behind++;
        }
        // Knots add up but cap at 80: three power-8 cannons make 96, held at 80.
        rowKnots = Math.min(80.0, knots);
        // Each cannon behind adds six blocks of reach, capped at 64.
        rowReach = Math.min(64, reach + behind * 6);
    }

    /**
     * The push this cannon gives at {@code (dx, dy, dz)} from its position, in blocks/tick.
     *
     * <p>Strongest on the axis near the mouth, fading along the clear line and
     * toward the edge of a slowly widening beam. The push always points along
     * the facing direction.</p>
     */
    @Nullable
    public Vec3 blastAt(double dx, double dy, double dz) {
        // Null means no push here.
        if (strength <= 0) return null;
        // A cannon further down the row leaves the push to its leader.
        if (led) return null;
        Direction facing = getBlockState().getValue(ThunderdrumCannonBlock.FACING);
        double fx = facing.getStepX(), fy = facing.getStepY(), fz = facing.getStepZ();
        // Distance along the facing; the remainder is the off-axis offset.
        double along = dx * fx + dy * fy + dz * fz;
        // The blast stops at the first solid block in front of the mouth.
        int length = Math.min(reach(), line < 0 ? reach() : line);
        // Points within 0.4 of the cannon or behind it get nothing, and a blocked mouth gives
        // length 0.
        if (along < 0.4 || along > length) return null;
        double sx = dx - fx * along, sy = dy - fy * along, sz = dz - fz * along;
        double side = Math.sqrt(sx * sx + sy * sy + sz * sz); // off-axis distance
        double width = 0.8 + along * 0.12;                    // the beam widens with distance
        if (side > width) return null;
        // Worked: length 24, along 6, on the axis, strength 1 gives √0.75 ≈ 0.87; with 32 knots
        // that is 32 / 15 × 0.87 ≈ 1.85 blocks a tick.
        double share = Math.sqrt(1 - along / length) * (1 - side / width) * strength;
        double units = knots() / Wind.KNOTS_PER_UNIT * share;
        return new Vec3(fx * units, fy * units, fz * units);
    }

    /** Walk the strength toward the block's ACTIVE state. */
    private void ease(BlockState state) {
        float target = state.getValue(ThunderdrumCannonBlock.ACTIVE) ? 1.0f : 0.0f;
        // At 0.025 a tick, going from rest to full takes 40 ticks.
        if (strength < target) strength = Math.min(target, strength + RAMP);
        else if (strength > target) strength = Math.max(target, strength - RAMP);
    }

    /**
     * Measure the row, then how many blocks in front of the mouth are clear,
     * up to the reach.
     */
    private void measure(Level level, BlockPos pos, BlockState state) {
        row(level, pos, state);
        Direction facing = state.getValue(ThunderdrumCannonBlock.FACING);
        BlockPos.MutableBlockPos at = pos.mutable();
        int reach = reach();
        // line becomes the count of clear blocks before the first solid or unloaded one, at most
        // the reach.
        for (int i = 1; i <= reach; i++) {
            at.move(facing);
            // An unloaded block ends the line as a solid one does.
            if (!level.isLoaded(at) || level.getBlockState(at).isSolidRender(level, at)) {
                line = i - 1;
                return;
            }
        }
        line = reach;
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, ThunderdrumCannonBlockEntity cannon) {
        cannon.ease(state);
        // Measures on the first tick, then once a second at a tick offset taken from the position
        // so cannons spread out.
        if (cannon.line < 0 || level.getGameTime() % 20 == Math.floorMod(pos.asLong(), 20)) {
            cannon.measure(level, pos, state);
        }
        // Near-zero strength shows no particles.
        if (cannon.strength <= 0.05f) return;
        // Only the leader of a row shows gusts.
        if (cannon.led) return;
        if (!CannonWind.any(level)) return;

        Direction facing = state.getValue(ThunderdrumCannonBlock.FACING);
        RandomSource random = level.random;
        double speed = cannon.knots() / Wind.KNOTS_PER_UNIT * 0.3 * cannon.strength;
        // Power 8 at full strength makes 1 + 2 = 3 particles a tick.
        int count = 1 + (int) (cannon.power() / 4.0 * cannon.strength);
        // At least 1 so the particle spread below is never zero.
        int length = Math.max(1, Math.min(cannon.reach(), cannon.line));
        for (int n = 0; n < count; n++) {
            // Particles only appear in the first six blocks of the stream.
            double along = 0.6 + random.nextDouble() * Math.min(6, length);
            double spread = 0.3 + along * 0.1;  // the gusts fan out further from the mouth
            Vec3 at = Vec3.atCenterOf(pos).add(
                    facing.getStepX() * along,
                    facing.getStepY() * along,
                    facing.getStepZ() * along)
                    .add((random.nextDouble() - 0.5) * spread * (1 - Math.abs(facing.getStepX())),
                            (random.nextDouble() - 0.5) * spread * (1 - Math.abs(facing.getStepY())),
                            (random.nextDouble() - 0.5) * spread * (1 - Math.abs(facing.getStepZ())));
            // Speed is capped so a particle does not run far past the clear line.
            double v = Math.min(speed, Math.max(0, length - along) / 50.0);
            // Particles move along the facing so the stream streaks instead of sparkling in place.
            level.addParticle(WeatherParticles.GUST.get(), at.x, at.y, at.z,
                    facing.getStepX() * v, facing.getStepY() * v, facing.getStepZ() * v);
        }
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ThunderdrumCannonBlockEntity cannon) {
        // Remembered before easing, to detect the first tick out of rest.
        boolean was = cannon.strength > 0;
        cannon.ease(state);
        // A boom when the cannon starts, then a steady blowing sound while it runs.
        if (!was && cannon.strength > 0) {
            level.playSound(null, pos, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.BLOCKS,
                    0.35f + cannon.power() * 0.03f, 1.6f);
        }
        // The running sound repeats every 40 ticks, scaled by strength.
        if (cannon.strength > 0 && level.getGameTime() % 40 == 0) {
            level.playSound(null, pos, SoundEvents.ELYTRA_FLYING, SoundSource.BLOCKS,
                    Mth.clamp(0.1f + cannon.power() * 0.02f, 0.1f, 0.4f) * cannon.strength, 0.6f);
        }

        // floorMod keeps the offset in 0 to 19 for negative positions, so cannons with negative
        // coordinates still measure once a second.
        if (level.getGameTime() % 20 != Math.floorMod(pos.asLong(), 20)) return;

        cannon.measure(level, pos, state);

        // Natural cannons always run; others run while powered or while a race drives them.
        boolean natural = state.getBlock() instanceof ThunderdrumCannonBlock block && block.natural;
        boolean wanted = natural || state.getValue(ThunderdrumCannonBlock.POWER) > 0
                || racing((ServerLevel) level, pos);
        if (wanted != state.getValue(ThunderdrumCannonBlock.ACTIVE)) {
            // UPDATE_CLIENTS sends the change to clients without neighbour updates.
            level.setBlock(pos, state.setValue(ThunderdrumCannonBlock.ACTIVE, wanted), Block.UPDATE_CLIENTS);
        }
    }

    /** Whether a race is running on the horn this cannon belongs to. */
    private static boolean racing(ServerLevel level, BlockPos pos) {
        BlockPos horn = Races.hornOn(level, pos);
        return horn != null && Races.get(level).isRunning(horn);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Only strength is saved; row and line are measured again after loading.
        tag.putFloat("Strength", strength);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing tag reads as 0, so an old cannon starts at rest.
        strength = tag.getFloat("Strength");
    }

    /** Send the strength to clients so their particles fade with it. */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        tag.putFloat("Strength", strength);
        return tag;
    }
}
