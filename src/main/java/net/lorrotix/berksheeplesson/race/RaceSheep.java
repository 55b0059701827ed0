package net.lorrotix.berksheeplesson.race;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.LauncherAmmo;
import net.lorrotix.berksheeplesson.block.ModBlocks;
import net.lorrotix.berksheeplesson.block.entity.DragonScaleBarrelBlockEntity;
import net.lorrotix.berksheeplesson.block.entity.SheepHolderBlockEntity;
import net.lorrotix.berksheeplesson.block.entity.SheepLauncherBlockEntity;
import net.lorrotix.berksheeplesson.carry.CarryConfig;
import net.lorrotix.berksheeplesson.entity.BerkianSheep;
import net.lorrotix.berksheeplesson.entity.NaturalBlackSheep;
import net.lorrotix.berksheeplesson.race.RaceZones.Region;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Sheep and launcher handling for races: pulling sheep from the pens into
 * the launchers, sending them home, arming, aiming and firing the launchers.
 * Everything is scoped to the race's own signal channel. */
public class RaceSheep {

    /** Tries at finding a random aim that clears. */
    private static final int ROLLS = 16;
    /** How many of the nearest riders a launcher tries to aim at. */
    private static final int AIM_CANDIDATES = 3;
    /** Riders farther than this from the muzzle are not aimed at. */
    private static final double AIM_RANGE = 128.0;
    /** Riders closer than this to the muzzle are not aimed at. */
    private static final double AIM_TOO_CLOSE = 3.0;


    private RaceSheep() {}


    /** Pull sheep out of this channel's pens into its launchers.  When
     * {@code near} is given and {@code range} is positive, only launchers
     * within that distance are touched.  Returns the uuids that were pulled. */
    public static Set<UUID> pull(ServerLevel level, SignalChannel channel, RaceConfig config, @Nullable BlockPos near, int range) {
        return pull(level, channel, config, pos -> within(pos, near, range), false);
    }


    /** {@link #pull(ServerLevel, SignalChannel, RaceConfig, BlockPos, int)}, where {@code blackFirst} puts a natural
     * black sheep at the head of the line when one is in the pens. */
    public static Set<UUID> pull(ServerLevel level, SignalChannel channel, RaceConfig config, @Nullable BlockPos near, int range, boolean blackFirst) {
        return pull(level, channel, config, pos -> within(pos, near, range), blackFirst);
    }


    /** Pull into the launchers of the channel that {@code which} accepts. */
    public static Set<UUID> pull(ServerLevel level, SignalChannel channel, RaceConfig config, Predicate<BlockPos> which) {
        return pull(level, channel, config, which, false);
    }


    /** The whole pull.  With launcher ammo and trap munitions on and barrels
     * on the channel, each launcher draws by weight between a sheep and the
     * stocked rounds; otherwise sheep come from the pens in turn. */
    public static Set<UUID> pull(ServerLevel level, SignalChannel channel, RaceConfig config, Predicate<BlockPos> which, boolean blackFirst) {
        List<BlockPos> components = componentsOn(level, channel);
        List<Entity> sheep = penSheep(level, components, blackFirst);
        int next = 0;
        // Barrels are only looked up when both options are on. Otherwise the empty list sends
        // every launcher down the plain sheep path.
        List<BlockPos> barrels = config.launcherAmmo() && config.trapMunitions() ? barrelsOn(level, components) : List.of();
        Set<UUID> pulled = new LinkedHashSet<>();
        for (BlockPos pos : components) {
            if (!level.getBlockState(pos).is(ModBlocks.SHEEP_LAUNCHER.get()) || !which.test(pos) || !(level.getBlockEntity(pos) instanceof SheepLauncherBlockEntity launcher)) {
                continue;
            }
            /* Armed launchers keep their load; with random choice on, about
             * half of the others are skipped as well. */
            if (launcher.armed() || config.randomLauncherChoice() && level.getRandom().nextBoolean()) {
                continue;
            }
            if (!barrels.isEmpty()) {
                // With barrels, the line of sheep advances only when this launcher took a sheep. A
                // drawn round leaves the same sheep waiting for the next launcher.
                if (loadByWeight(level, config, launcher, sheep, next, barrels, pulled)) {
                    next++;
                }
                // There is no break here once the sheep run out, because launchers further on may
                // still draw rounds from the barrels.
                continue;
            }
            // Without barrels, nothing is left to load once the pen line is used up.
            if (next >= sheep.size()) {
                break;
            }
            Entity sheepEntity = sheep.get(next);
            // When loading fails, the same sheep is offered to the next launcher.
            if (launcher.load(sheepEntity)) {
                pulled.add(sheepEntity.getUUID());
                next++;
            }
        }
        return pulled;
    }


    /** One launcher, one draw.  Every ammo kind in the barrels and the sheep
     * in the pen are drawn from together; the weights say how often each is
     * picked.  True only when a sheep was loaded. */
    private static boolean loadByWeight(ServerLevel level, RaceConfig config, SheepLauncherBlockEntity launcher, List<Entity> sheep, int next, List<BlockPos> barrels, Set<UUID> pulled) {
        /* Only the kinds the barrels actually stock take part. */
        List<LauncherAmmo> kinds = new ArrayList<>(stocked(level, barrels));
        boolean sheepLeft = next < sheep.size();
        /* `nextInt` throws on a zero bound, and with no weight there is
         * nothing to draw anyway. */
        int total = sheepLeft ? config.weightOf(null) : 0;
        for (LauncherAmmo kind : kinds) {
            total += config.weightOf(kind);
        }
        if (total <= 0) {
            return false;
        }
        // The roll is split into bands in order: the sheep first, then each stocked kind in set
        // order. With a sheep weight of 2 and kinds weighted 3 and 1, the total is 6, and a roll
        // of 0–1 loads a sheep, 2–4 the first kind and 5 the second.
        int roll = level.getRandom().nextInt(total);
        if (sheepLeft) {
            roll -= config.weightOf(null);
            if (roll < 0) {
                Entity pick = sheep.get(next);
                if (!launcher.load(pick)) {
                    return false;
                }
                pulled.add(pick.getUUID());
                return true;
            }
        }
        for (LauncherAmmo kind : kinds) {
            roll -= config.weightOf(kind);
            if (roll >= 0) {
                continue;
            }
            // When no round of the drawn kind is found, the launcher stays empty for this pull.
            ItemStack round = takeRound(level, barrels, kind);
            if (!round.isEmpty()) {
                launcher.loadAmmo(round);
            }
            /* A round was drawn, not a sheep: the next sheep stays in line. */
            return false;
        }
        return false;
    }


    /**
     * Living, carryable, unshorn entities in the channel's pens that no holder has loaded, each
     * listed once and in random order. Empty when the channel has no pen.
     */
    private static List<Entity> penSheep(ServerLevel level, List<BlockPos> components, boolean blackFirst) {
        List<Region> pens = zonesOf(level, components, ModBlocks.SHEEP_PEN.get());
        if (pens.isEmpty()) {
            return List.of();
        }
        // Kept in a set so a sheep standing in two overlapping pens is listed once.
        Set<Entity> candidates = new LinkedHashSet<>();
        Set<UUID> held = heldBy(level, components);
        for (Region pen : pens) {
            for (Entity sheep : sheepIn(level, pen)) {
                if (held.contains(sheep.getUUID())) {
                    continue;
                }
                /* Shorn sheep are not pulled. */
                if (shorn(sheep)) {
                    continue;
                }
                candidates.add(sheep);
            }
        }
        /* Shuffled so a full pen does not always lead with the same one. */
        List<Entity> pool = new ArrayList<>(candidates);
        // Fisher–Yates shuffle: every order is equally likely.
        for (int i = pool.size() - 1; i > 0; i--) {
            int j = level.getRandom().nextInt(i + 1);
            Collections.swap(pool, i, j);
        }
        // After the shuffle, the first natural black sheep moves to the front and the sheep it
        // displaces takes its old slot. Which black sheep leads is therefore random.
        if (blackFirst) {
            for (int i = 0; i < pool.size(); i++) {
                if (pool.get(i) instanceof NaturalBlackSheep) {
                    Collections.swap(pool, 0, i);
                    break;
                }
            }
        }
        return pool;
    }


    private static boolean shorn(Entity entity) {
        // Only Berkian sheep can count as shorn; every other carryable type passes.
        return entity instanceof BerkianSheep sheep && sheep.isSheared();
    }


    /** The barrels sharing this channel, in component order. */
    private static List<BlockPos> barrelsOn(ServerLevel level, List<BlockPos> components) {
        List<BlockPos> found = new ArrayList<>();
        for (BlockPos pos : components) {
            if (level.getBlockEntity(pos) instanceof DragonScaleBarrelBlockEntity) {
                found.add(pos);
            }
        }
        return found;
    }


    /** Which ammo kinds the barrels stock at all. */
    private static Set<LauncherAmmo> stocked(ServerLevel level, List<BlockPos> barrels) {
        Set<LauncherAmmo> kinds = EnumSet.noneOf(LauncherAmmo.class);
        for (BlockPos pos : barrels) {
            if (!(level.getBlockEntity(pos) instanceof DragonScaleBarrelBlockEntity barrel)) {
                continue;
            }
            for (int slot = 0; slot < barrel.getContainerSize(); slot++) {
                LauncherAmmo kind = LauncherAmmo.of(barrel.getItem(slot));
                if (kind != null) {
                    kinds.add(kind);
                }
            }
        }
        return kinds;
    }


    /** One round of the given kind out of the barrels, taken off a single stack. */
    private static ItemStack takeRound(ServerLevel level, List<BlockPos> barrels, LauncherAmmo kind) {
        for (BlockPos pos : barrels) {
            if (!(level.getBlockEntity(pos) instanceof DragonScaleBarrelBlockEntity barrel)) {
                continue;
            }
            for (int slot = 0; slot < barrel.getContainerSize(); slot++) {
                if (LauncherAmmo.of(barrel.getItem(slot)) == kind) {
                    return barrel.removeItem(slot, 1);
                }
            }
        }
        return ItemStack.EMPTY;
    }


    /** Whether a launcher is close enough to {@code near} to take part.  With
     * no anchor or no range the whole channel qualifies. */
    private static boolean within(BlockPos pos, @Nullable BlockPos near, int range) {
        // The squared distances are compared, and the cast to double keeps a large range from
        // overflowing int. A range of 16 admits a distSqr of up to 256.
        return near == null || range <= 0 || pos.distSqr(near) <= (double) range * range;
    }


    /** Re-arm the launchers within the reload range of {@code leader} and,
     * when launchers pull, load them again.  Returns the uuids pulled. */
    public static Set<UUID> reload(ServerLevel level, SignalChannel channel, RaceConfig config, BlockPos leader) {
        return reload(level, channel, config, leader, false);
    }


    /** {@link #reload(ServerLevel, SignalChannel, RaceConfig, BlockPos)}, with {@code blackFirst} handed on to the pull. */
    public static Set<UUID> reload(ServerLevel level, SignalChannel channel, RaceConfig config, BlockPos leader, boolean blackFirst) {
        int reach = config.reloadRange();
        arm(level, channel, config, leader, reach);
        return config.launchersPull() ? pull(level, channel, config, leader, reach, blackFirst) : Set.of();
    }


    /** Re-arm and reload unarmed launchers that racers have stayed near for
     * the configured cooldown.
     *
     * <p>Nearness is measured from each launcher to the racers.  {@code cooling}
     * holds the tick each launcher's cooldown started; a launcher leaves it
     * once it is armed or no racer is near. */
    public static Set<UUID> recrew(ServerLevel level, SignalChannel channel, RaceConfig config, Collection<UUID> racers, Map<BlockPos, Long> cooling, long now) {
        if (config.reloadCooldown() <= 0) {
            return Set.of();
        }
        // The cooldown is counted at 20 ticks per second, so 5 gives a wait of 100 ticks.
        long wait = config.reloadCooldown() * 20L;
        double reach = (double) config.launcherProximity() * config.launcherProximity();
        Set<UUID> pulled = new LinkedHashSet<>();
        for (BlockPos pos : componentsOn(level, channel)) {
            if (!level.getBlockState(pos).is(ModBlocks.SHEEP_LAUNCHER.get()) || !(level.getBlockEntity(pos) instanceof SheepLauncherBlockEntity launcher)) {
                continue;
            }
            // Dropping the entry resets the timer, so a racer who leaves and comes back waits the
            // full cooldown again.
            if (!nearAny(level, pos, racers, reach) || launcher.armed()) {
                cooling.remove(pos);
                continue;
            }
            /* The cooldown starts the first tick a racer is near; the launcher
             * is re-armed once it has run out. */
            Long since = cooling.putIfAbsent(pos.immutable(), now);
            // With a wait of 100 ticks and a start at tick 1000, the launcher re-arms on the first
            // check at tick 1100 or later.
            if (since == null || now - since < wait) {
                continue;
            }
            // The entry is dropped before re-arming, so the next cooldown starts fresh.
            cooling.remove(pos);
            // The predicate limits arming and pulling to this one launcher.
            arm(level, channel, config, p -> p.equals(pos));
            if (config.launchersPull()) {
                pulled.addAll(pull(level, channel, config, p -> p.equals(pos)));
            }
        }
        return pulled;
    }


    /**
     * Whether any racer that resolves in this level is within the squared reach of the block
     * centre.
     */
    private static boolean nearAny(ServerLevel level, BlockPos pos, Collection<UUID> racers, double reachSq) {
        for (UUID id : racers) {
            Entity racer = level.getEntity(id);
            if (racer != null
                    && racer.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= reachSq) {
                return true;
            }
        }
        return false;
    }


    /** The sheep the channel's pens offer as batons, shuffled. */
    public static List<Entity> batonPool(ServerLevel level, SignalChannel channel) {
        return penSheep(level, componentsOn(level, channel), false);
    }


    /** Send a sheep into a random pen of the channel.  False when the
     * channel has no pen to send it to. */
    public static boolean sendHome(ServerLevel level, SignalChannel channel, Entity what) {
        List<Region> pens = zonesOf(level, componentsOn(level, channel), ModBlocks.SHEEP_PEN.get());
        if (pens.isEmpty()) {
            return false;
        }
        send(level, what, pens.get(level.getRandom().nextInt(pens.size())));
        return true;
    }


    /** Return everything to a pen - whatever is standing in a net of the
     * channel or was pulled during this race, except sheep a holder has
     * loaded and anything already in a pen. */
    public static void returnHome(ServerLevel level, SignalChannel channel, Set<UUID> pulled) {
        List<BlockPos> components = componentsOn(level, channel);
        List<Region> pens = zonesOf(level, components, ModBlocks.SHEEP_PEN.get());
        if (pens.isEmpty()) {
            return;
        }
        Set<UUID> held = heldBy(level, components);
        Set<Entity> going = new LinkedHashSet<>();
        for (Region net : zonesOf(level, components, ModBlocks.SHEEP_NET.get())) {
            going.addAll(sheepIn(level, net));
        }
        for (UUID id : pulled) {
            Entity sheep = level.getEntity(id);
            // A pulled uuid may no longer resolve or may be dead; those are skipped.
            if (sheep != null && sheep.isAlive()) {
                going.add(sheep);
            }
        }
        for (Entity sheep : going) {
            // Sheep a holder has loaded stay put, and sheep already in any pen are not moved.
            if (held.contains(sheep.getUUID()) || inAny(pens, sheep.blockPosition())) {
                continue;
            }
            // Each sheep draws its own pen, uniformly by pen and not by pen size.
            send(level, sheep, pens.get(level.getRandom().nextInt(pens.size())));
        }
    }


    private static void send(ServerLevel level, Entity sheep, Region pen) {
        Vec3 at = pointIn(level, pen);
        sheep.teleportTo(at.x, at.y, at.z);
    }


    /**
     * A random point on the floor of a zone. A part box is picked uniformly whatever its size, so
     * small parts get as many points as large ones.
     */
    public static Vec3 pointIn(ServerLevel level, Region zone) {
        List<BoundingBox> parts = zone.searchBoxes();
        // The zone must have at least one search box, as nextInt throws on a zero bound.
        BoundingBox box = parts.get(level.getRandom().nextInt(parts.size()));
        // getXSpan counts blocks inclusively, so x covers the whole width of the last block
        // column.
        double x = box.minX() + level.getRandom().nextDouble() * box.getXSpan();
        double z = box.minZ() + level.getRandom().nextDouble() * box.getZSpan();
        return new Vec3(x, box.minY(), z);
    }


    /** The main zones of a given kind on the channel. */
    public static List<Region> zonesOn(ServerLevel level, SignalChannel channel, Block kind) {
        return zonesOf(level, componentsOn(level, channel), kind);
    }


    /** Arm the channel's launchers within {@code range} of {@code near};
     * with no anchor or no range, all of them. */
    public static void arm(ServerLevel level, SignalChannel channel, RaceConfig config, @Nullable BlockPos near, int range) {
        arm(level, channel, config, pos -> within(pos, near, range));
    }


    /** The arming proper, for the launchers {@code which} accepts.  Launchers
     * get full tension, or a random aim when random launcher aim is on;
     * dispensers are scheduled to tick. */
    public static void arm(ServerLevel level, SignalChannel channel, RaceConfig config, Predicate<BlockPos> which) {
        int settings = SheepLauncherBlockEntity.LAUNCHER_SPEC.settings();
        int step = SheepLauncherBlockEntity.LAUNCHER_SPEC.step();
        /* The lowest tension, in steps, a random roll may pick. */
        int floor = Math.max(1, config.minTension() / Math.max(1, step));
        for (BlockPos pos : componentsOn(level, channel)) {
            if (!which.test(pos)) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            if (!(level.getBlockEntity(pos) instanceof SheepLauncherBlockEntity launcher)) {
                if (state.getBlock() instanceof DispenserBlock) {
                    // A dispenser acts from its scheduled block tick, so this makes it dispense
                    // two ticks later.
                    level.scheduleTick(pos, state.getBlock(), 2);
                }
                continue;
            }
            if (!config.randomLauncherAim()) {
                launcher.setTensionSteps(settings);
                continue;
            }
            roll(level, launcher, floor, settings);
        }
    }


    /** Roll a random aim for a launcher, with a tension between {@code floor}
     * and {@code settings}, keeping the first one that clears. */
    private static void roll(ServerLevel level, SheepLauncherBlockEntity launcher, int floor, int settings) {
        /* Keep the current aim so it can be restored later. */
        launcher.parkAim();
        // The number of tension values from floor to settings inclusive, so floor 2 with settings
        // 8 gives 7. It is at least 1 so nextInt never gets a zero bound; when the floor exceeds
        // settings the tension is the floor.
        int spread = Math.max(1, settings - floor + 1);
        /* How many Gear A steps either way a roll may pick. */
        int limit = 9;
        for (int attempt = 0; attempt < ROLLS; attempt++) {
            // Gear D position, one of 8 values, 0 to 7.
            int turns = level.getRandom().nextInt(8);
            // Gear A steps from -9 to 9, 19 values in all.
            int steps = level.getRandom().nextInt(2 * limit + 1) - limit;
            int wind = floor + level.getRandom().nextInt(spread);
            if (ArtilleryAim.clears(level, launcher, turns, steps, wind)) {
                launcher.setGearDPosition(turns);
                launcher.setGearASteps(steps);
                launcher.setTensionSteps(wind);
                return;
            }
        }
        /* No clearing aim found: only the tension is rolled. */
        launcher.setTensionSteps(floor + level.getRandom().nextInt(spread));
    }


    /** Put every parked aim on the channel back; returns how many were
     * restored. */
    public static int restoreAims(ServerLevel level, SignalChannel channel) {
        int back = 0;
        for (BlockPos pos : componentsOn(level, channel)) {
            if (!level.getBlockState(pos).is(ModBlocks.SHEEP_LAUNCHER.get())
                    || !(level.getBlockEntity(pos) instanceof SheepLauncherBlockEntity launcher)
                    || !launcher.unparkAim()) {
                continue;
            }
            back++;
        }
        return back;
    }


    /** Fire every armed launcher of the channel that has a racer within
     * {@code range}, aiming it at the racers first when {@code aim} is set.
     * The first racer found nearby is passed as the crew when it is a player. */
    public static void fireNearby(ServerLevel level, SignalChannel channel, Collection<UUID> racers, int range, boolean aim) {
        List<BlockPos> components = componentsOn(level, channel);
        if (components.isEmpty()) {
            return;
        }
        double reach = (double) range * range;
        for (BlockPos pos : components) {
            if (!level.getBlockState(pos).is(ModBlocks.SHEEP_LAUNCHER.get())
                    || !(level.getBlockEntity(pos) instanceof SheepLauncherBlockEntity launcher) || !launcher.armed()) {
                continue;
            }
            for (UUID id : racers) {
                Entity racer = level.getEntity(id);
                if (racer == null) {
                    continue;
                }
                if (racer.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > reach) {
                    continue;
                }
                if (aim) {
                    // The aim considers every racer, not only the one found in range, and is
                    // redone before each shot.
                    aimAtRacers(level, launcher, racers);
                }
                // A racer that is not a player fires the launcher with no crew.
                launcher.fire(racer instanceof Player crew ? crew : null);
                // One shot per launcher per call, however many racers are near.
                break;
            }
        }
    }


    /** Aim a launcher at the nearest racers in range, leading each by its
     * last tick's motion, and keep the first setting that can intercept. */
    public static void aimAtRacers(ServerLevel level, SheepLauncherBlockEntity launcher, Collection<UUID> racers) {
        Vec3 muzzle = launcher.muzzlePos();
        List<Entity> near = new ArrayList<>();
        for (UUID id : racers) {
            Entity racer = level.getEntity(id);
            if (racer != null && racer.isAlive()) {
                double distance = racer.position().distanceTo(muzzle);
                // The true distance is checked against both limits; the squared distance in the
                // sort gives the same order.
                if (distance < AIM_TOO_CLOSE || distance > AIM_RANGE) {
                    continue;
                }
                near.add(racer);
            }
        }
        near.sort(Comparator.comparingDouble(racer -> racer.position().distanceToSqr(muzzle)));
        // At most three candidates are tried, nearest first.
        for (Entity racer : near.subList(0, Math.min(AIM_CANDIDATES, near.size()))) {
            /* The motion is taken from whatever the racer rides; a racer on
             * foot is led only horizontally. */
            Entity carrier = racer.getRootVehicle();
            // xo, yo and zo hold the previous tick's position, so this is the motion over one
            // tick.
            Vec3 motion = carrier.position().subtract(carrier.xo, carrier.yo, carrier.zo);
            if (carrier == racer) {
                motion = new Vec3(motion.x, 0, motion.z);
            }
            // 9.0 is three blocks squared.
            if (motion.lengthSqr() > 9.0) {
                /* More than three blocks in one tick is a teleport, not
                 * movement: aim at where the racer is. */
                motion = Vec3.ZERO;
            }
            // Aims at mid-height of the racer's box, not at its feet.
            Vec3 at = racer.position().add(0, racer.getBbHeight() * 0.5, 0);
            ArtilleryAim.Setting setting = ArtilleryAim.intercept(level, launcher, at, motion);
            if (setting == null) {
                continue;
            }
            // The current aim is parked only once a setting is found; when no candidate can be
            // reached, the aim is left unchanged.
            launcher.parkAim();
            // Negative turns wrap into 0 to 7, so -1 becomes 7.
            int y = Math.floorMod(setting.turns(), 8);
            launcher.setGearDPosition(y);
            /* Fine yaw only when the setting falls between gear teeth. */
            if (!setting.onTooth()) {
                launcher.setFineYaw(setting.yaw());
            }
            launcher.setGearASteps(setting.steps());
            launcher.setTensionSteps(setting.wind());
            return;
        }
    }


    /** Aim a launcher at the racers of the race at {@code pos}, only when
     * that race's config asks for aiming at racers. */
    public static void aimForRace(ServerLevel level, BlockPos pos, SheepLauncherBlockEntity launcher) {
        if (!Races.configOn(level, pos).aimAtRacers()) {
            return;
        }
        Set<UUID> racers = Races.racersOn(level, pos);
        if (!racers.isEmpty()) {
            aimAtRacers(level, launcher, racers);
        }
    }


    /** Every net's sheep, deduplicated - a sheep standing in two joined nets
     * is counted once. */
    public static List<Entity> inNets(ServerLevel level, SignalChannel channel) {
        List<BlockPos> components = componentsOn(level, channel);
        Set<Entity> found = new LinkedHashSet<>();
        for (Region net : zonesOf(level, components, ModBlocks.SHEEP_NET.get())) {
            found.addAll(sheepIn(level, net));
        }
        return new ArrayList<>(found);
    }


    /** The component positions of the channel's network members. */
    private static List<BlockPos> componentsOn(ServerLevel level, SignalChannel channel) {
        List<BlockPos> found = new ArrayList<>();
        for (SignalNetwork.Member member : SignalNetwork.get(level).membersOn(level, channel)) {
            // Members without a component position are left out.
            if (member.hasComponent()) {
                found.add(member.component());
            }
        }
        return found;
    }


    /** A placed marker block and the zone it points at. */
    public record Post(BlockPos source, Region zone) {}

    /** Send one sheep into the given pen. */
    public static void sendTo(ServerLevel level, Entity what, Region pen) {
        send(level, what, pen);
    }


    /** The sheep standing in a given zone. */
    public static List<Entity> inside(ServerLevel level, Region region) {
        return sheepIn(level, region);
    }


    /** The delivery buckets on one channel, in a stable order. */
    public static List<BlockPos> bucketsOn(ServerLevel level, SignalChannel channel) {
        List<BlockPos> found = new ArrayList<>();
        for (BlockPos pos : componentsOn(level, channel)) {
            if (level.getBlockState(pos).is(ModBlocks.SHEEP_BUCKET.get())) {
                found.add(pos.immutable());
            }
        }
        // Sorted by packed position so the order does not depend on network member order.
        found.sort(Comparator.comparingLong(BlockPos::asLong));
        return found;
    }


    /** The markers of a given kind on the channel that have a main zone,
     * in a stable order. */
    public static List<Post> postsOf(ServerLevel level, SignalChannel channel, Block kind) {
        RaceZones registry = RaceZones.get(level);
        List<Post> posts = new ArrayList<>();
        for (BlockPos pos : componentsOn(level, channel)) {
            if (!level.getBlockState(pos).is(kind)) {
                continue;
            }
            Region zone = registry.zoneOf(level, pos, ZoneSlot.MAIN);
            if (zone != null) {
                posts.add(new Post(pos.immutable(), zone));
            }
        }
        // Sorted by packed position, giving a stable order across calls.
        posts.sort(Comparator.comparingLong(post -> post.source().asLong()));
        return posts;
    }


    /**
     * Main zones of the channel's markers of this kind; a marker without a main zone adds nothing.
     */
    private static List<Region> zonesOf(ServerLevel level, List<BlockPos> components, Block kind) {
        List<Region> zones = new ArrayList<>();
        RaceZones registry = RaceZones.get(level);
        for (BlockPos pos : components) {
            if (!level.getBlockState(pos).is(kind)) {
                continue;
            }
            Region zone = registry.zoneOf(level, pos, ZoneSlot.MAIN);
            if (zone != null) {
                zones.add(zone);
            }
        }
        return zones;
    }


    /** Living carryable entities standing inside a zone. */
    private static List<Entity> sheepIn(ServerLevel level, Region region) {
        Set<Entity> found = new LinkedHashSet<>();
        for (BoundingBox part : region.searchBoxes()) {
            // BoundingBox bounds are inclusive block coordinates, while AABB maxima are exclusive,
            // so one is added to cover the last block.
            AABB area = new AABB(part.minX(), part.minY(), part.minZ(),
                    part.maxX() + 1, part.maxY() + 1, part.maxZ() + 1);
            for (Entity entity : level.getEntities((Entity) null, area, candidate -> CarryConfig.isCarryable(candidate.getType()))) {
                // The search box can reach beyond the zone; the entity's block position decides
                // membership.
                if (entity.isAlive() && region.isInside(entity.blockPosition())) {
                    found.add(entity);
                }
            }
        }
        return new ArrayList<>(found);
    }


    /**
     * Uuids of the sheep loaded in the channel's holders; holders with nothing loaded add nothing.
     */
    private static Set<UUID> heldBy(ServerLevel level, List<BlockPos> components) {
        Set<UUID> held = new HashSet<>();
        for (BlockPos pos : components) {
            if (level.getBlockEntity(pos) instanceof SheepHolderBlockEntity holder) {
                UUID sheep = holder.loadedSheepUuid();
                if (sheep != null) {
                    held.add(sheep);
                }
            }
        }
        return held;
    }


    private static boolean inAny(List<Region> zones, BlockPos pos) {
        for (Region zone : zones) {
            if (zone.isInside(pos)) {
                return true;
            }
        }
        return false;
    }
}
