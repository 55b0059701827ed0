package net.lorrotix.berksheeplesson.weather;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.entity.ModBlockEntities;
import net.lorrotix.berksheeplesson.race.Races;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The machine's half of a whirlpool: it eases its strength (0-1) toward the
 * ACTIVE state, joins neighbouring active machines into one larger whirlpool,
 * and describes that whirlpool to {@link Whirlpools} while it has strength.
 */
public class WhirlpoolGeneratorBlockEntity extends BlockEntity {
    /** Per-tick change of strength while easing. */
    private static final float RAMP = 0.005f;
    /** Base radius of an unpowered machine that is not natural. */
    private static final float RACE_RADIUS = 10f;
    /** Most machines joined into one whirlpool. */
    private static final int MOST_JOINED = 9;
    /** Radius growth per extra machine in the group. */
    private static final float JOIN_GROWTH = 0.4f;
    /** Absolute cap on the joined radius. */
    private static final float MOST_RADIUS = 32f;

    /** Eased strength: 0 (off) to 1 (full). */
    private float strength;
    /** This machine is part of a group whose leader (the west-north machine)
     *  describes the whirlpool. */
    private boolean follower;
    /** Size of the group this machine currently belongs to. */
    private int joined = 1;
    /** Centre of the group; NaN until the first join pass. */
    private double centreX = Double.NaN;
    private double centreZ = Double.NaN;

    /**
     * Only strength is saved. After loading, follower, joined and the centre start at their
     * defaults and are rebuilt by the first join pass, which the NaN centre forces.
     */
    public WhirlpoolGeneratorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.WHIRLPOOL_GENERATOR.get(), pos, state);
    }

    public float strength() {
        return strength;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Registration with Whirlpools pairs with removal in setRemoved and onChunkUnloaded, so a
        // broken or unloaded machine stops being listed.
        if (level != null) {
            Whirlpools.addGenerator(level, worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (level != null) {
            Whirlpools.removeGenerator(level, worldPosition);
        }
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        if (level != null) {
            Whirlpools.removeGenerator(level, worldPosition);
        }
    }

    /** This machine's whirlpool right now — null when spun down or when it is a
     *  follower in another machine's group. */
    @Nullable
    public Whirlpools.Whirlpool whirlpool() {
        // Followers return null so that a group yields only one whirlpool, described by its
        // leader.
        if (strength <= 0f || level == null || follower) return null;
        BlockState state = getBlockState();
        if (!(state.getBlock() instanceof WhirlpoolGeneratorBlock)) return null;
        // For example, base radius 10 with 3 joined gives 10 × 1.8 = 18. With 9 joined it would be
        // 42, capped at 32.
        float radius = Math.min(MOST_RADIUS, baseRadius() * (1f + JOIN_GROWTH * (joined - 1)));
        // Centred on the group, or on this block until the first join pass.
        double x = Double.isNaN(centreX) ? worldPosition.getX() + 0.5 : centreX;
        double z = Double.isNaN(centreZ) ? worldPosition.getZ() + 0.5 : centreZ;
        // Direction is +1 for clockwise and -1 otherwise. The final true marks the whirlpool as
        // machine-made, which WhirlpoolWreckage reads through made() to skip it.
        return new Whirlpools.Whirlpool(
                x, z,
                radius, strength,
                state.getValue(WhirlpoolGeneratorBlock.CLOCKWISE) ? 1 : -1,
                state.getValue(WhirlpoolGeneratorBlock.GENTLE), true);
    }

    /** The machine's own radius before joining. Natural and unpowered: fixed by
     *  position. Powered: from 4 at POWER 1 to 16 at POWER 15. */
    public float baseRadius() {
        BlockState state = getBlockState();
        int power = state.getValue(WhirlpoolGeneratorBlock.POWER);
        // The shift applies after the multiply and leaves a non-negative value, so floorMod by 7
        // gives 0-6 and the radius 8-14. The same position always gets the same radius.
        if (state.getBlock() instanceof WhirlpoolGeneratorBlock block && block.natural && power == 0) {
            // 8-14 blocks, chosen by position.
            return 8f + Math.floorMod(worldPosition.asLong() * 0x9E3779B97F4A7C15L >>> 40, 7);
        }
        // For example, POWER 1 gives 4, POWER 8 gives 4 + 7 × 12/14 = 10, and POWER 15 gives 16.
        // Unpowered machines that are not natural use RACE_RADIUS.
        return power > 0 ? 4f + (power - 1) * 12f / 14f : RACE_RADIUS;
    }

    /** Flood-fills horizontally through loaded, active machines to find this
     *  machine's group, its leader and its centre. */
    private void join(Level level) {
        List<BlockPos> group = new ArrayList<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> seen = new HashSet<>();
        queue.add(worldPosition);
        seen.add(worldPosition);
        // The search stops at MOST_JOINED machines, so no group ever exceeds nine. Which machines
        // are reached depends on breadth-first order from this one.
        while (!queue.isEmpty() && group.size() < MOST_JOINED) {
            BlockPos at = queue.poll();
            BlockState state = level.getBlockState(at);
            // This machine always counts; others only while active.
            if (!(state.getBlock() instanceof WhirlpoolGeneratorBlock)) continue;
            // Positions skipped here or just above are not expanded, so groups connect only
            // through adjacent active machines.
            if (!at.equals(worldPosition) && !state.getValue(WhirlpoolGeneratorBlock.ACTIVE)) continue;
            group.add(at);
            for (Direction horizontal : Direction.Plane.HORIZONTAL) {
                // A position is marked seen before the loaded test, so an unloaded neighbour is
                // tried only once per pass.
                BlockPos next = at.relative(horizontal);
                // Loaded positions only, so the search never loads chunks.
                if (seen.add(next) && level.isLoaded(next)) queue.add(next);
            }
        }
        // The leader is the machine with the lowest x, then lowest z.
        BlockPos owner = worldPosition;
        // Sums use block centres. For example, machines at x 0 and 1 give centreX (0.5 + 1.5) / 2
        // = 1.0.
        double sumX = 0, sumZ = 0;
        for (BlockPos pos : group) {
            if (pos.getX() < owner.getX() || pos.getX() == owner.getX() && pos.getZ() < owner.getZ()) {
                owner = pos;
            }
            sumX += pos.getX() + 0.5;
            sumZ += pos.getZ() + 0.5;
        }
        // Every machine picks the leader by the same rule, so machines that see the same group
        // agree on a single non-follower.
        follower = !owner.equals(worldPosition);
        joined = group.size();
        centreX = sumX / group.size();
        centreZ = sumZ / group.size();
    }

    private void ease(BlockState state) {
        // At RAMP 0.005 a full spin-up or spin-down takes 200 ticks. The min/max clamp stops the
        // strength overshooting the target.
        float target = state.getValue(WhirlpoolGeneratorBlock.ACTIVE) ? 1f : 0f;
        if (strength < target) strength = Math.min(target, strength + RAMP);
        else if (strength > target) strength = Math.max(target, strength - RAMP);
    }

    /** Client tick: ease the strength and rejoin once a second (or before the
     *  first join). */
    public static void clientTick(Level level, BlockPos pos, BlockState state,
            WhirlpoolGeneratorBlockEntity be) {
        be.ease(state);
        // The floorMod phase spreads machines over the 20 ticks. floorMod keeps the phase in 0-19
        // for negative packed positions, where % would go negative.
        if (level.getGameTime() % 20 == Math.floorMod(pos.asLong(), 20) || Double.isNaN(be.centreX)) {
            be.join(level);
        }
    }

    /** Server tick: ease the strength, update comparators when their reading
     *  changes, and once a second rejoin and decide ACTIVE. */
    public static void serverTick(Level level, BlockPos pos, BlockState state,
            WhirlpoolGeneratorBlockEntity be) {
        float before = be.strength;
        be.ease(state);
        // Comparators are updated only when the 0-15 reading changes, using the same rounding as
        // getAnalogOutputSignal.
        if (Math.round(before * 15f) != Math.round(be.strength * 15f)) {
            level.updateNeighbourForOutputSignal(pos, state.getBlock());
        }
        // Between the once-a-second passes only easing runs. A NaN centre forces a pass on the
        // first tick after loading.
        if (level.getGameTime() % 20 != Math.floorMod(pos.asLong(), 20) && !Double.isNaN(be.centreX)) return;
        // Joining runs before ACTIVE is decided, so the group reflects the neighbours' ACTIVE
        // states from before this pass.
        be.join(level);
        boolean natural = state.getBlock() instanceof WhirlpoolGeneratorBlock block && block.natural;
        // The race lookup runs only when the machine is neither natural nor powered.
        boolean wanted = natural
                || state.getValue(WhirlpoolGeneratorBlock.POWER) > 0
                || racing((ServerLevel) level, pos);
        // Changing ACTIVE only sets the target. Strength still eases toward it over up to 200
        // ticks.
        boolean active = wanted && openAbove(level, pos);
        if (active != state.getValue(WhirlpoolGeneratorBlock.ACTIVE)) {
            level.setBlock(pos, state.setValue(WhirlpoolGeneratorBlock.ACTIVE, active),
                    Block.UPDATE_CLIENTS);
        }
    }

    private static boolean racing(ServerLevel level, BlockPos pos) {
        BlockPos horn = Races.hornOn(level, pos);
        return horn != null && Races.get(level).isRunning(horn);
    }

    /** Every block from above the machine up to sea level must be water, and
     *  the sea there must be open. */
    private static boolean openAbove(Level level, BlockPos pos) {
        int surface = level.getSeaLevel();
        // For example, with sea level 63 the machine must sit at y 61 or lower, so at least one
        // water block above it is checked.
        if (pos.getY() >= surface - 1) return false;  // needs standing depth
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int y = pos.getY() + 1; y <= surface - 1; y++) {
            if (!level.getFluidState(at.set(pos.getX(), y, pos.getZ())).is(FluidTags.WATER)) {
                return false;
            }
        }
        return Sea.open(level, pos.getX(), pos.getZ());
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putFloat("Strength", strength);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        strength = tag.getFloat("Strength");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Strength is also sent in the update tag, so a client starts from the server's value
        // instead of 0.
        tag.putFloat("Strength", strength);
        return tag;
    }
}
