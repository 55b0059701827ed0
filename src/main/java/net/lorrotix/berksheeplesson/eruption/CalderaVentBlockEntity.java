package net.lorrotix.berksheeplesson.eruption;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.entity.ModBlockEntities;
import net.lorrotix.berksheeplesson.util.ModConfig;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A vent in the caldera magma. It keeps its own countdown: when a non-spectator
 * player is within {@link #AWAKE} blocks and the countdown has run out, it asks
 * {@link Eruptions} to start a grand eruption, then waits again.
 */
public class CalderaVentBlockEntity extends BlockEntity {

    /** Players within this many blocks wake the vent up. */
    private static final double AWAKE = 200.0;

    /** Loaded caldera vent positions per dimension - maintained on load/unload/removal. */
    private static final Map<ResourceKey<Level>, Set<BlockPos>> LOADED = new HashMap<>();

    /** gameTime at which this vent next erupts; 0 = schedule not started. */
    private long next;

    public CalderaVentBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CALDERA_VENT.get(), pos, state);
    }

    /** Server tick; only acts once a second while eruptions are enabled. */
    public void serverTick(ServerLevel level, BlockPos pos) {
        long now = level.getGameTime();
        // Runs only on ticks where game time is a multiple of 20, once a second. The cheap modulo
        // is checked before the config.
        if (now % 20 != 0 || !ModConfig.eruptions()) return;

        // Spectators never count as nearby. With no qualifying player the countdown is left
        // untouched, not paused or reset.
        boolean near = level.players().stream()
                .anyMatch(p -> !p.isSpectator() && p.blockPosition().closerThan(pos, AWAKE));
        if (!near) return;

        // Zero means the schedule has not started. The first tick with a player near only sets the
        // countdown, so a vent never erupts the moment someone arrives.
        if (next == 0) {
            // First time a player is near: pick a base countdown, stay quiet.
            next = now + ModConfig.eruptionWait(level.random);
            setChanged();
            return;
        }
        // The countdown only counts while a player is near. An overdue vent erupts on the next
        // near tick.
        if (now < next) return;

        // Erupt, then re-arm after a fixed delay plus the configured wait.
        Eruptions.startGrand(level, pos);
        // Re-arms at least 2600 ticks from now, plus the configured wait.
        next = now + 2600L + ModConfig.eruptionWait(level.random);
        setChanged();
    }

    /** Starts a grand eruption at this vent right away and re-arms the countdown. */
    public void eruptNow(ServerLevel level) {
        Eruptions.startGrand(level, worldPosition);
        next = level.getGameTime() + 2600L + ModConfig.eruptionWait(level.random);
        setChanged();
    }

    /** Nearest loaded caldera vent in {@code level} within {@code range} blocks, or null. */
    @Nullable
    public static BlockPos nearest(ServerLevel level, BlockPos to, double range) {
        BlockPos best = null;
        // Compares squared distances. Starting at range squared means only vents strictly inside
        // range are returned.
        double bestDist = range * range;
        for (BlockPos pos : LOADED.getOrDefault(level.dimension(), Set.of())) {
            double d = pos.distSqr(to);
            if (d < bestDist) { bestDist = d; best = pos; }
        }
        return best;
    }

    // ---- lifecycle --------------------------------------------------------

    @Override
    public void onLoad() {
        super.onLoad();
        // Only server-side instances are tracked, so client levels never appear in LOADED.
        if (level != null && !level.isClientSide) {
            LOADED.computeIfAbsent(level.dimension(), k -> new HashSet<>()).add(worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (level != null && !level.isClientSide) {
            Set<BlockPos> set = LOADED.get(level.dimension());
            if (set != null) set.remove(worldPosition);
        }
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        // Unloading goes through setRemoved so the position leaves LOADED.
        setRemoved();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Persisted so the countdown survives chunk and world reloads.
        tag.putLong("NextEruption", next);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing tag reads as 0, which restarts the schedule on the next near tick.
        next = tag.getLong("NextEruption");
    }
}
