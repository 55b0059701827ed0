package net.lorrotix.berksheeplesson.block.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.lorrotix.berksheeplesson.race.RaceConfig;
import net.lorrotix.berksheeplesson.race.RaceZones;
import net.lorrotix.berksheeplesson.race.Races;
import net.lorrotix.berksheeplesson.race.ScaleReach;
import net.lorrotix.berksheeplesson.race.ScaleTrigger;
import net.lorrotix.berksheeplesson.race.SignalChannel;
import net.lorrotix.berksheeplesson.race.ZoneSlot;
import net.lorrotix.berksheeplesson.race.menu.ScaleDispenserMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A dispenser that fires when a player enters its reach.
 *
 * <p>Reach is one of the {@link ScaleReach} shapes — a ball of {@code radius}
 * blocks, the main zone this dispenser stands in, or the zones touching it —
 * and who sets it off is decided by a {@link ScaleTrigger}. Only players newly
 * within reach fire it.
 *
 * <p>{@code cooldown} is how many seconds each player must wait before firing
 * it again. It is a dispenser by ancestry, so it keeps its inventory in NBT.
 */
public class DragonScaleDispenserBlockEntity extends DispenserBlockEntity {

    /** Ticks between checks for players within reach. */
    private static final int SWEEP_TICKS = 10;

    /** Ticks between a trigger and the dispenser firing. */
    private static final int FIRE_DELAY = 4;

    /**
     * Radius shares its bounds with RaceConfig.PROXIMITY; both configure and load clamp to them,
     * so a stored or requested radius outside the range never survives.
     */
    public static final RaceConfig.Bounds RADIUS = RaceConfig.PROXIMITY;
    /**
     * Cooldown in seconds, up to 3600; at 20 ticks a second that is at most 72000 ticks.
     */
    public static final RaceConfig.Bounds COOLDOWN = new RaceConfig.Bounds(0, 3600);

    private ScaleReach reach = ScaleReach.PROXIMITY;
    private ScaleTrigger trigger = ScaleTrigger.ANYONE;
    private int radius = 8;
    /** Seconds between a player's triggers; 0 lets every trigger through. */
    private int cooldown = 30;

    /** Who has been within reach since the last time they didn't. */
    private final Set<UUID> inside = new HashSet<>();

    /** Live only: the zones touching this dispenser, and the generation they came from. */
    private List<RaceZones.Region> around = List.of();
    /**
     * -1 marks that no list is cached yet, so the first lookup recomputes unless the generation
     * itself is -1.
     */
    private int aroundAt = -1;
    /** Game time of each player's last trigger, for the cooldown. */
    private final Map<UUID, Long> fired = new HashMap<>();

    public DragonScaleDispenserBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DRAGON_SCALE_DISPENSER.get(), pos, state);
    }

    public ScaleReach reach() { return reach; }
    public ScaleTrigger trigger() { return trigger; }
    public int radius() { return radius; }
    public int cooldown() { return cooldown; }

    /** Applies new settings, clamping radius and cooldown to their bounds. */
    public void configure(ScaleReach reach, ScaleTrigger trigger, int radius, int cooldown) {
        this.reach = reach;
        this.trigger = trigger;
        this.radius = RADIUS.clamp(radius);
        this.cooldown = COOLDOWN.clamp(cooldown);
        setChanged();
    }

    /**
     * Fires for each player who newly comes within reach, as long as a signal
     * channel runs under this dispenser.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state,
                                  DragonScaleDispenserBlockEntity dispenser) {
        // Players are checked twice a second, so someone who enters and leaves between two sweeps
        // is never seen.
        if (!(level instanceof ServerLevel server) || level.getGameTime() % SWEEP_TICKS != 0) {
            return;
        }
        if (SignalChannel.under(server, pos).isEmpty()) {
            // Forgetting who was inside means that, once the channel returns, players already in
            // reach count as newcomers and fire again.
            dispenser.inside.clear();
            return;
        }
        RaceZones.Region area = dispenser.reach == ScaleReach.AREA
                ? RaceZones.get(server).zoneOf(server, pos, ZoneSlot.MAIN) : null;
        // An area reach without an area covers nothing — never fall back to a ball.
        if (dispenser.reach == ScaleReach.AREA && area == null) {
            dispenser.inside.clear();
            return;
        }
        List<RaceZones.Region> around = dispenser.reach == ScaleReach.ENCLOSING
                ? dispenser.zonesAround(server, pos) : List.of();
        // An enclosing reach is just as empty if no zone touches this dispenser.
        if (dispenser.reach == ScaleReach.ENCLOSING && around.isEmpty()) {
            dispenser.inside.clear();
            return;
        }
        // The horn is only looked up for triggers that need a race; other triggers get null.
        BlockPos horn = dispenser.trigger.needsRace() ? Races.hornOn(server, pos) : null;

        Set<UUID> found = new HashSet<>();
        for (ServerPlayer player : server.players()) {
            if (!dispenser.covers(player, pos, area, around)) {
                continue;
            }
            found.add(player.getUUID());
            // Only players missing from the last sweep can fire, so standing in reach fires at
            // most once per visit.
            if (!dispenser.inside.contains(player.getUUID())
                    && dispenser.trigger.fires(server, horn, player.getUUID())) {
                // A player is recorded as inside even when the cooldown rejects this pulse, so
                // they must leave and come back to try again.
                dispenser.pulse(server, pos, state, player.getUUID());
            }
        }
        // The set is rewritten only when it differs, leaving it untouched while nobody moves.
        if (!found.equals(dispenser.inside)) {
            dispenser.inside.clear();
            dispenser.inside.addAll(found);
        }
    }

    /** The zones touching this dispenser, cached until the zone generation changes. */
    private List<RaceZones.Region> zonesAround(ServerLevel level, BlockPos pos) {
        RaceZones zones = RaceZones.get(level);
        if (zones.generation() == aroundAt) {
            return around;
        }
        around = zones.zonesTouching(level, pos);
        aroundAt = zones.generation();
        return around;
    }

    /** How many zones touch this dispenser. */
    public int zonesAround(ServerLevel level) {
        return zonesAround(level, getBlockPos()).size();
    }

    /** Whether this player is within the dispenser's reach, whichever shape that is. */
    private boolean covers(ServerPlayer player, BlockPos pos,
                           @Nullable RaceZones.Region area,
                           List<RaceZones.Region> around) {
        switch (reach) {
            case AREA:
                return area != null && area.isInside(player.blockPosition());
            case ENCLOSING:
                for (RaceZones.Region zone : around) {
                    if (zone.isInside(player.blockPosition())) {
                        return true;
                    }
                }
                return false;
            default:
                // Squared distances from the block centre avoid a square root: with radius 8,
                // anyone within 64 squared blocks counts.
                return player.distanceToSqr(Vec3.atCenterOf(pos)) <= (double) radius * radius;
        }
    }

    private void pulse(ServerLevel level, BlockPos pos, BlockState state, UUID player) {
        long now = level.getGameTime();
        Long last = fired.get(player);
        // A cooldown of 0 lets every trigger through.
        if (last != null && now - last < (long) cooldown * 20L) {
            return;
        }
        fired.put(player, now);
        setChanged();
        // Several players in one sweep schedule a single tick, so the dispenser fires once per
        // FIRE_DELAY window, not once per player.
        if (!level.getBlockTicks().hasScheduledTick(pos, state.getBlock())) {
            level.scheduleTick(pos, state.getBlock(), FIRE_DELAY);
        }
    }

    // --- Menu -----------------------------------------------------------------

    @Override
    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    protected AbstractContainerMenu createMenu(int id, Inventory inventory) {
        return new ScaleDispenserMenu(id, inventory, this);
    }

    // --- Persistence ------------------------------------------------------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("Reach", reach.getName());
        tag.putString("Trigger", trigger.getName());
        tag.putInt("Radius", radius);
        tag.putInt("Cooldown", cooldown);
        // Without a level or with no cooldown no times are written; with cooldown 0 no entry could
        // pass the filter anyway.
        if (level != null && cooldown > 0) {
            long now = level.getGameTime();
            CompoundTag rows = new CompoundTag();
            fired.forEach((id, when) -> {
                // Only cooldowns still running are saved, so they carry over a restart.
                if (now - when < (long) cooldown * 20L) {
                    rows.putLong(id.toString(), when);
                }
            });
            if (!rows.isEmpty()) {
                tag.put("Fired", rows);
            }
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        reach = ScaleReach.byName(tag.getString("Reach"));
        trigger = ScaleTrigger.byName(tag.getString("Trigger"));
        // Missing keys fall back to the field defaults of 8 and 30.
        radius = RADIUS.clamp(tag.contains("Radius") ? tag.getInt("Radius") : 8);
        cooldown = COOLDOWN.clamp(tag.contains("Cooldown") ? tag.getInt("Cooldown") : 30);
        fired.clear();
        CompoundTag rows = tag.getCompound("Fired");
        for (String key : rows.getAllKeys()) {
            try {
                // Keys that are not UUIDs are skipped, so one bad row doesn't stop the load.
                fired.put(UUID.fromString(key), rows.getLong(key));
            } catch (IllegalArgumentException ignored) {
            }
        }
    }
}
