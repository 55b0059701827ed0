/*
 * Steers AI racers in running races, once every STEP ticks for each server level. For each running
 * horn it picks out eligible mobs, starts them through RaceMovers and records them in DRIVEN. It
 * also loads and caches the track's targets and net boxes, asks RaceBrain for a goal and steers
 * the mob there. DRIVEN and TRACKS are static and shared by all levels; TRACKS is keyed by
 * dimension, then horn. Entries not seen in a step are ended or dropped, tracks of stopped horns
 * are discarded, and both maps are cleared when the server stops.
 */
package net.lorrotix.berksheeplesson.race.ai;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.carry.CarryHandler;
import net.lorrotix.berksheeplesson.race.Races;
import net.lorrotix.berksheeplesson.race.Silks;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "berksheepmod")
public final class RaceAi {

    /**
     * The number of game ticks between AI steps. At 20 ticks a second this gives four steps a
     * second.
     */
    private static final int STEP = 5;

    private RaceAi() {
    }

    /**
     * Records the horn and dimension a racer was taken up for, so the sweep can tell whether it is
     * gone for good, and tracks progress for unstick().
     */
    private static final class Driven {
        final BlockPos horn;
        final ResourceKey<Level> dim;
        Vec3 lastGoal;
        int stuckSteps;

        Driven(BlockPos horn, ResourceKey<Level> dim) {
            this.horn = horn;
            this.dim = dim;
        }
    }

    /**
     * A per-horn cache. Targets are loaded once, nets only grow while the horn runs, and rated
     * holds every racer already rated on this track.
     */
    private static final class Track {
        List<BlockPos> targets = List.of();
        final List<AABB> nets = new ArrayList<>();
        final Set<UUID> rated = new HashSet<>();
    }

    private static final Map<UUID, Driven> DRIVEN = new HashMap<>();
    private static final Map<ResourceKey<Level>, Map<BlockPos, Track>> TRACKS = new HashMap<>();

    /**
     * Removes the racer from DRIVEN only; RaceMovers.end is not called here.
     */
    public static void forget(UUID id) {
        DRIVEN.remove(id);
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        DRIVEN.clear();
        TRACKS.clear();
    }

    public static boolean driving(UUID id) {
        return DRIVEN.containsKey(id);
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        long t = level.getGameTime();
        if (t % STEP != 0) return;

        Races races = Races.get(level);
        Set<UUID> seen = new HashSet<>();
        Set<BlockPos> horns = races.runningHorns();
        // Grouping by dimension keeps equal horn positions in different dimensions from sharing a
        // Track.
        Map<BlockPos, Track> tracks = TRACKS.computeIfAbsent(level.dimension(), k -> new HashMap<>());

        for (BlockPos horn : horns) {
            Optional<Races.Running> found = races.runningAt(horn);
            if (found.isEmpty()) continue;
            Races.Running race = found.get();
            Track track = tracks.computeIfAbsent(horn, h -> new Track());

            List<Mob> ours = new ArrayList<>();
            for (UUID id : race.racers()) {
                Entity e = level.getEntity(id);
                if (!(e instanceof Mob mob) || !mob.isAlive()) continue;
                if (!Silks.wearing(mob)) continue;
                if (mob.getControllingPassenger() instanceof Player) continue;
                // A mob that is already racing but not in DRIVEN is under other control and is
                // left alone.
                if (RaceMovers.racing(mob) && !DRIVEN.containsKey(id)) continue;
                ours.add(mob);
            }
            if (ours.isEmpty()) continue;

            // Since t is a multiple of 5, this holds only when t % 40 == 0, once every eight
            // steps. An empty target list is retried at the next such step.
            if (t % 40 < STEP) {
                Races.holdTrack(level, horn);
                if (track.targets.isEmpty()) track.targets = Races.targetsOn(level, horn);
            }

            List<UUID> fresh = new ArrayList<>();
            for (Mob mob : ours) {
                UUID id = mob.getUUID();
                if (!DRIVEN.containsKey(id)) {
                    // If begin fails, the mob is skipped and tried again on the next step.
                    if (!RaceMovers.begin(mob, 0.0)) continue;
                    DRIVEN.put(id, new Driven(horn, level.dimension()));
                }
                // Set.add is true only the first time, so each racer is rated once per track. When
                // any racer is new, the whole current field is rated together.
                if (track.rated.add(id)) fresh.add(id);
            }
            if (!fresh.isEmpty()) {
                List<UUID> all = new ArrayList<>();
                for (Mob mob : ours) all.add(mob.getUUID());
                RaceMovers.rateField(level, all);
            }

            if (t % 40 < STEP) {
                for (AABB net : race.netBoxes(level)) {
                    // Nets are added without duplicates and are never pruned while this Track
                    // lives.
                    if (!track.nets.contains(net)) track.nets.add(net);
                }
            }

            for (Mob mob : ours) {
                UUID id = mob.getUUID();
                Driven d = DRIVEN.get(id);
                if (d == null) continue;
                seen.add(id);
                RacePilot pilot = RaceMovers.pilotOf(mob);
                if (pilot == null) continue;

                Vec3 to = RaceBrain.think(level, horn, mob, pilot, track.targets, track.nets, grudge(level, race, id));
                // A null goal means the brain is finished with this mob, so control ends and it
                // leaves DRIVEN.
                if (to == null) {
                    RaceMovers.end(mob);
                    DRIVEN.remove(id);
                    seen.remove(id);
                    continue;
                }
                RaceMovers.steer(mob, to, false);
                unstick(mob, d, to);
            }
        }

        // Handles each entry in this dimension that was not steered this step. If the entity is
        // unloaded but its horn still runs, the entry is kept. If it is unloaded and the horn has
        // stopped, the entry is dropped. If it is loaded, control is ended and the entry is
        // dropped.
        Iterator<Map.Entry<UUID, Driven>> it = DRIVEN.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Driven> entry = it.next();
            if (seen.contains(entry.getKey())) continue;
            if (!entry.getValue().dim.equals(level.dimension())) continue;
            Entity e = level.getEntity(entry.getKey());
            if (e == null && !horns.contains(entry.getValue().horn)) {
                it.remove();
                continue;
            }
            if (e == null) continue;
            RaceMovers.end(e);
            it.remove();
        }

        // Tracks for horns that stopped are dropped, so a new race rebuilds its targets, nets and
        // rated set.
        tracks.keySet().retainAll(horns);
        // This runs every 40th step, every 200 ticks.
        if (t % 200 == 0) RaceBrain.forget(DRIVEN.keySet());
    }

    /** The rival now carrying a sheep that was stolen from this racer, or null. */
    @Nullable
    private static UUID grudge(ServerLevel level, Races.Running race, UUID id) {
        for (UUID other : race.racers()) {
            // A rival that is not loaded or not living counts as carrying nothing. The first match
            // in race.racers() order wins.
            UUID held = level.getEntity(other) instanceof LivingEntity rival ? CarryHandler.carriedBy(rival) : null;
            if (held != null && id.equals(CarryHandler.stolenFrom(held))) return other;
        }
        return null;
    }

    /**
     * Counts steps whose goal stays within 1 block of lastGoal, which is not moved while it
     * counts. At 120 steps (600 ticks, 30 s) and at 180 steps, the mob is ghosted for 100. At 241
     * steps it is teleported to the goal and the count restarts.
     */
    private static void unstick(Mob mob, Driven d, Vec3 to) {
        if (d.lastGoal != null && d.lastGoal.distanceToSqr(to) < 1.0) {
            d.stuckSteps++;
            int halfMinute = 24 * STEP;
            if (d.stuckSteps == halfMinute || d.stuckSteps == halfMinute * 3 / 2) {
                RaceMovers.ghost(mob, 100);
            }
            if (d.stuckSteps > halfMinute * 2) {
                mob.teleportTo(to.x, to.y, to.z);
                d.stuckSteps = 0;
            }
        } else {
            d.lastGoal = to;
            d.stuckSteps = 0;
        }
    }
}
