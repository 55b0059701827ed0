package net.lorrotix.berksheeplesson.block.entity;

import java.util.HashSet;
import java.util.Set;

import net.lorrotix.berksheeplesson.block.BlowholeBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Runs a blowhole's idle, rumble and eruption cycle, and remembers which
 * entities stood in front of it on the last look so that only newcomers can
 * set it off.
 */
public class BlowholeBlockEntity extends BlockEntity {

    /** How often it looks around, in ticks. */
    private static final int LOOK_EVERY = 4;

    /** {@code -1} off, otherwise ticks into the eruption. */
    private int erupting = -1;

    /**
     * Countdown for the current phase. -1 means unset, and the next server tick seeds it from the
     * phase. It is not saved, so a reloaded blowhole is reseeded too.
     */
    private int timer = -1;

    /** Entity ids seen on the previous look. */
    private final Set<Integer> present = new HashSet<>();

    public BlowholeBlockEntity(BlockPos worldPosition, BlockState blockState) {
        super(ModBlockEntities.BLOWHOLE.get(), worldPosition, blockState);
    }

    /**
     * Counts up from 0 on the first ERUPT tick (-1 + 1) and falls back to -1 in any other phase.
     */
    public void clientTick(BlockState state) {
        erupting = state.getValue(BlowholeBlock.PHASE) == BlowholeBlock.Phase.ERUPT
                ? erupting + 1
                : -1;

        // While redstone holds a powered blowhole open, its eruption stays at tick 22.
        if (erupting > 22
                && state.getBlock() instanceof BlowholeBlock block
                && block.redstone
                && level != null
                && level.hasNeighborSignal(worldPosition)) {
            erupting = 22;
        }
    }

    public void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
        if (!(state.getBlock() instanceof BlowholeBlock blowhole)) return;

        // Redstone blowholes never use the random idle, rumble and erupt cycle.
        if (blowhole.redstone) {
            powered(level, pos, state, blowhole);
            return;
        }

        BlowholeBlock.Phase phase = state.getValue(BlowholeBlock.PHASE);
        // Seeding for IDLE draws a random wait. Seeding for RUMBLE or ERUPT gives 0, so the next
        // decrement ends that phase at once.
        if (timer < 0) timer = phase == BlowholeBlock.Phase.IDLE ? BlowholeBlock.idle(level.random) : 0;

        switch (phase) {
            case IDLE -> {
                // Visitors are checked only every 4 ticks, and only on ticks where the idle
                // countdown has not just ended.
                if (--timer <= 0) {
                    blowhole.startRumble(level, pos, state);
                    timer = BlowholeBlock.RUMBLE;
                } else if (level.getGameTime() % LOOK_EVERY == 0
                        && visitorSetsOff(level, pos, state.getValue(BlowholeBlock.FACING))) {
                    blowhole.startEruption(level, pos, state);
                    timer = BlowholeBlock.ERUPT;
                }
            }
            case RUMBLE -> {
                if (--timer <= 0) {
                    blowhole.startEruption(level, pos, state);
                    timer = BlowholeBlock.ERUPT;
                }
                return;
            }
            case ERUPT -> {
                if (--timer <= 0) {
                    level.setBlock(pos, state.setValue(BlowholeBlock.PHASE, BlowholeBlock.Phase.IDLE), Block.UPDATE_CLIENTS);
                    timer = BlowholeBlock.idle(level.random);
                } else {
                    // Receives the remaining ticks, from 29 down to 1.
                    blowhole.erupting(level, pos, state.getValue(BlowholeBlock.FACING), timer);
                }
            }
        }
    }

    /**
     * Starts an eruption at once, unless the blowhole is redstone-driven or
     * already erupting.
     */
    public boolean eruptNow(ServerLevel level, BlockPos pos, BlockState state) {
        if (!(state.getBlock() instanceof BlowholeBlock blowhole) || blowhole.redstone) return false;
        if (state.getValue(BlowholeBlock.PHASE) == BlowholeBlock.Phase.ERUPT) return false;

        blowhole.startEruption(level, pos, state);
        timer = BlowholeBlock.ERUPT;
        return true;
    }

    /**
     * While the signal is on, the timer is held at 8 or more, so the eruption never ends. When the
     * signal drops, it is capped at 7. For example, dropping at 25 gives 7, then 6 erupting ticks,
     * and IDLE on the seventh.
     */
    private void powered(ServerLevel level, BlockPos pos, BlockState state, BlowholeBlock blowhole) {
        boolean on = level.hasNeighborSignal(pos);
        BlowholeBlock.Phase phase = state.getValue(BlowholeBlock.PHASE);

        if (phase == BlowholeBlock.Phase.ERUPT) {
            if (on) timer = Math.max(timer, 8);
            else timer = Math.min(timer, 7);

            if (--timer <= 0) {
                level.setBlock(pos, state.setValue(BlowholeBlock.PHASE, BlowholeBlock.Phase.IDLE), Block.UPDATE_CLIENTS);
                timer = -1;
            } else {
                blowhole.erupting(level, pos, state.getValue(BlowholeBlock.FACING), Math.max(timer, 1));
            }
        } else if (on) {
            blowhole.startEruption(level, pos, state);
            timer = BlowholeBlock.ERUPT;
        } else if (phase != BlowholeBlock.Phase.IDLE) {
            level.setBlock(pos, state.setValue(BlowholeBlock.PHASE, BlowholeBlock.Phase.IDLE), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Each living, non-spectating entity in front of the mouth that was not
     * there on the last look has a small chance to set it off. Leaving and
     * coming back counts as arriving.
     */
    private boolean visitorSetsOff(ServerLevel level, BlockPos pos, Direction facing) {
        // Every entity is visited even after one fires, so present ends up holding this look's
        // full set.
        Set<Integer> now = new HashSet<>();
        boolean fire = false;

        for (Entity entity : level.getEntities((Entity) null, BlowholeBlock.notice(pos, facing),
                Entity::isAlive)) {
            if (entity.isSpectator()) continue;
            now.add(entity.getId());
            // Each newcomer has a 10% chance per look.
            if (!present.contains(entity.getId())
                    && level.random.nextFloat() < BlowholeBlock.SET_OFF) {
                fire = true;
            }
        }

        present.clear();
        present.addAll(now);
        return fire;
    }

    /** {@code -1} while quiet. */
    public int erupting() {
        return erupting;
    }

    public AABB getRenderBoundingBox() {
        // Reaches 14 blocks past the block on every side, making a box 29 blocks wide.
        return new AABB(worldPosition).inflate(14.0);
    }
}
