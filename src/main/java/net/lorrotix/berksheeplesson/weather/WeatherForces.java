package net.lorrotix.berksheeplesson.weather;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.lorrotix.berksheeplesson.entity.LaunchedBoulder;
import net.lorrotix.berksheeplesson.entity.LaunchedFlameBall;
import net.lorrotix.berksheeplesson.util.ModConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "berksheepmod")
public final class WeatherForces {

    private static final double BOAT_PUSH = 0.020;   // wind push on a boat
    private static final double WAVE_SHOVE = 0.012;   // sea-state scaled crest push (kept gentle)
    /** Size multiplier for the wave shove on swimmers. */
    private static final double SWIMMER = 1.00;
    private static final double RIDE = 0.35;
    private static final double SWIRL = 0.070; // tangential swirl (horizontal)
    private static final double SUCK = 0.035; // pull toward the centre
    private static final double DRAG_DOWN = 0.090; // core suction
    private static final double SURFACE_SUCK = 1.35;  // stronger inward pull near the surface

    /**
     * Weak keys let an entry vanish once its entity is no longer referenced, so nothing here has
     * to clean up after discarded boats.
     */
    private static final Map<net.minecraft.world.entity.Entity, Long> DRAINED = new WeakHashMap<>();
    private static final Map<Boat, Boolean> ON_CREST = new WeakHashMap<>();

    /** Last rogue wave each boat was struck by (so the blow lands once, not every tick). */
    private static final Map<net.minecraft.world.entity.Entity, Long> ROGUE_HIT = new WeakHashMap<>();
    private static final double ROGUE_LIFT = 0.070;
    private static final double ROGUE_THROW = 0.120; // horizontal shove the breaking crest gives a boat
    private static final double GUST_KNOTS = 22.0;   // above this a gust can move light bodies

    private WeatherForces() {}

    // ---------------------------------------------------------------------
    // Server: anything spawned in the world (arrows, boats, items, mobs).
    // ---------------------------------------------------------------------
    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        boolean windy = Wind.active(level);
        boolean heaving = CannonWind.any(level);
        if (!windy && !heaving && !Whirlpools.hasGenerators(level)) return; // nothing here can move anything

        List<Entity> all = new ArrayList<>();
        // Snapshot the entities first, because the loop can discard wrecked boats and eject riders
        // while it runs, and must not be walking the live collection when that happens.
        level.getAllEntities().forEach(all::add);

        for (Entity e : all) {
            if (!e.isAlive()) continue;
            // Only move what's actually simulated this tick.
            if (!level.isPositionEntityTicking(e.blockPosition())) continue;

            if (heaving) cannonOnServer(level, e);

            // Without wind, only whirlpools act; the cannon above still applied.
            if (!windy) {
                whirlpoolOnly(level, e);             // gusts and waves are asleep
                continue;
            }
            if (flies(e)) {
                air(level, e, e);
            } else if (e instanceof LivingEntity le && !(e instanceof Player)
                    && le.getPersistentData().getBoolean("BerksheepThrown") && !le.onGround() && !le.isNoGravity()) {
                air(level, e, e);   // thrown mob still airborne
            } else if (e instanceof Boat boat) {
                // Motion is only applied where this side controls the boat.
                if (boat.isControlledByLocalInstance()) {
                    water(level, boat, true);
                    whirlpool(level, boat);
                }
                // Only a ridden boat can capsize.
                if (!boat.getPassengers().isEmpty()) capsize(level, boat);
                // Checked again because capsize can wreck and discard the boat, and drain below
                // can too.
                if (boat.isAlive()) rogue(level, boat);                    // a breaking rogue can capsize or wreck the ride
                if (boat.isAlive()) drain(level, boat);                    // a whirlpool's core can take the boat
            } else if (e instanceof ItemEntity item && item.isInWater()) {
                if (gathered(level, item)) continue; // the whirlpool takes the drop
                drift(level, item);
                whirlpool(level, item);
            } else if (e instanceof LivingEntity le && !(e instanceof Player)
                    && e.isInWater() && !e.isPassenger()) {
                if (!le.canBreatheUnderwater()) rogueHeave(level, e); // a breaking crest hurls a swimmer
                whirlpool(level, e);            // mobs ride the spiral too
            } else if (e instanceof ItemEntity || (e instanceof LivingEntity && !(e instanceof Player) && !e.isPassenger())) {
                gust(level, e);
            }
        }
    }

    /** Server half of the cannon push. */
    private static void cannonOnServer(Level level, Entity e) {
        double mult;
        if (flies(e)) mult = 1.0;
        else if (e instanceof Boat boat) mult = boat.getPassengers().isEmpty() ? 0.80 : 0.0;
        else if (e instanceof ItemEntity) mult = 1.5;
        else if (e instanceof LivingEntity && !(e instanceof Player) && !e.isPassenger()
                && !(e.getControllingPassenger() instanceof Player)) mult = 1.5;
        else mult = 0.0;
        if (mult <= 0.0) return;
        Vec3 p = CannonWind.push(level, e, mult);
        // Pushes below about 1e-5 blocks per tick are dropped.
        if (p.lengthSqr() <= 1e-10) return;
        e.setDeltaMovement(e.getDeltaMovement().add(p));
    }

    /** Gusts and waves are calm, but whirlpools still turn the sea — drain + vortex + gather. */
    private static void whirlpoolOnly(ServerLevel level, Entity e) {
        if (e instanceof Boat boat) {
            if (boat.isControlledByLocalInstance()) whirlpool(level, boat);
            if (boat.isAlive()) drain(level, boat);
        } else if (e instanceof ItemEntity item && item.isInWater()) {
            gathered(level, item);
        } else if (e instanceof LivingEntity && !(e instanceof Player) && e.isInWater() && !e.isPassenger()) {
            whirlpool(level, e);
        }
    }

    // ---------------------------------------------------------------------
    // Client: this player (and the ride they control).
    // ---------------------------------------------------------------------
    @EventBusSubscriber(modid = "berksheepmod", value = Dist.CLIENT)
    public static final class Client {
        private Client() {}

        private static double lastCrest;

        /** Cannon push for flying bodies in view and for this player or their ride. */
        private static void cannonOnClient(Level level, LocalPlayer player) {
            for (Entity e : ((ClientLevel) level).entitiesForRendering()) {
                if (!flies(e)) continue;
                Vec3 p = CannonWind.push(level, e, 1.0);
                if (p.lengthSqr() > 1e-10) e.setDeltaMovement(e.getDeltaMovement().add(p));
            }
            Entity ride = player.getVehicle();
            Vec3 p = Vec3.ZERO;
            Entity mover = player;
            if (ride instanceof Boat boat) {
                // A boat steered from elsewhere stops the whole push, including the player's own.
                if (!boat.isControlledByLocalInstance()) return;
                mover = boat;
                p = CannonWind.push(level, boat, 0.8);
            } else if (ride != null) {
                if (!ride.isControlledByLocalInstance()) return;
                mover = ride;
                p = ride.onGround() ? CannonWind.push(level, ride, 1.0) : CannonWind.mountPush(level, ride);
            } else if (!player.getAbilities().flying) {
                p = CannonWind.push(level, player, player.isFallFlying() ? 1.2 : 1.0);
            }
            if (p.lengthSqr() > 1e-10) mover.setDeltaMovement(mover.getDeltaMovement().add(p));
        }

        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level == null || mc.player == null || mc.isPaused()) return;
            var level = mc.level;

            if (CannonWind.any(level)) cannonOnClient(level, mc.player);

            if (!Wind.active(level)) {
                if (!Whirlpools.hasGenerators(level)) return; // nothing here can move anything
                // Can't sail — but the sea still drags the player and their boat around.
                Entity ride = mc.player.getVehicle();
                if (ride instanceof Boat boat && boat.isControlledByLocalInstance()) whirlpool(level, boat);
                else if (ride == null && mc.player.isInWater()) whirlpool(level, mc.player);
                return;
            }

            // Every flying body in view, not just our own.
            for (Entity e : mc.level.entitiesForRendering()) {
                // The client applies the same air push to projectiles in view that the server
                // applies, so their local motion follows it.
                if (flies(e)) air(level, e, e);
            }

            LocalPlayer player = mc.player;
            Entity ride = player.getVehicle();
            if (ride instanceof Boat boat) {
                if (boat.isControlledByLocalInstance()) { water(level, boat, true); rogueHeave(level, boat); whirlpool(level, boat); }
            } else if (ride != null) {
                // Other rides only take the wind while airborne and out of the water.
                if (ride.isControlledByLocalInstance() && !ride.onGround() && !ride.isInWater()) {
                    Vec3 m = Wind.mountPush(level, ride.position(), ride.getBbWidth(), ride.getDeltaMovement());
                    if (m.lengthSqr() > 1e-10) ride.setDeltaMovement(ride.getDeltaMovement().add(m));
                }
            } else if (player.isFallFlying()) {
                air(level, player, player);
            } else if (player.isInWater()) {
                swim(level, player);
                whirlpool(level, player);
            }
        }

        /** Game time until which a swimmer knocked under by a crest is held down. */
        private static long dunkedUntil;

        private static void swim(Level level, LocalPlayer p) {
            long gameTime = level.getGameTime();
            double surface = Sea.surface(level);
            double depth = surface - p.getEyeY(); // + submerged, - above the surface
            // Knocked under by a crest: keep sinking until the dunk runs out.
            if (dunkedUntil > gameTime) {
                Vec3 v = p.getDeltaMovement();
                p.setDeltaMovement(v.x, Math.min(v.y, -0.14), v.z);
                return;
            } else if (depth > 0.8) {
                // Below the surface waves; only a rogue still reaches shallow divers.
                lastCrest = 0;
                // Only divers between 0.8 and 2.5 below the eye line still feel a rogue.
                if (depth < 2.5) rogueHeave(level, p);
                return;
            }
            // At the surface a newly arriving crest in rough seas can dunk the swimmer.
            double ws = ModConfig.waveStrength();
            double st = Sea.state(level, p.getX(), p.getZ(), gameTime);
            double c = st >= 0.5 ? Sea.crest(Sea.heading(level, p.getX(), p.getZ()), st, p.getX(), p.getZ(), gameTime) : 0;
            // Counts only a rising edge through 0.85 between ticks. lastCrest is shared by the one
            // local player, and staying on a crest never rolls twice.
            boolean peak = c > 0.85 && lastCrest <= 0.85;
            lastCrest = c;
            if (peak && ws > 0 && st >= 2.5 && !p.isCreative() && !p.isSpectator()) {
                // Ramps from 0.25 at state 2.5 to 0.5 at 3.5; state 3.0 gives 0.375.
                double slapOdds = st >= 3.5 ? 0.5 : 0.25 + 0.25 * (st - 2.5);
                if (p.getRandom().nextDouble() < slapOdds) {
                    // 14 ticks of being held under.
                    dunkedUntil = gameTime + 14;
                    p.setDeltaMovement(p.getDeltaMovement().x, -0.35, p.getDeltaMovement().z);
                    level.playLocalSound(p.getX(), surface, p.getZ(), net.minecraft.sounds.SoundEvents.GENERIC_SPLASH, net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 0.8f + p.getRandom().nextFloat() * 0.2f, false);
                    for (int i = 0; i < 16; i++) level.addParticle(net.minecraft.core.particles.ParticleTypes.SPLASH, p.getX() + p.getRandom().nextGaussian() * 0.5, surface + 0.2, p.getZ() + p.getRandom().nextGaussian() * 0.5, 0, 0.2, 0);
                    return;
                }
            }
            // Diving swimmers get the shove but no lift to the surface.
            boolean surfaced = !p.input.shiftKeyDown && !(p.isSwimming() && p.getXRot() > 25);
            waves(level, p, Wind.sizeFactor(p.getBbWidth(), p.getBbHeight()) * SWIMMER, surfaced);
            rogueHeave(level, p);
        }
    }

    /** Only projectiles still in the air — not arrows/etc already come to rest. */
    private static boolean flies(Entity e) {
        if (e instanceof AbstractArrow || e instanceof ThrowableProjectile) {
            // Arrows and thrown items count only while moving faster than 0.05 blocks per tick
            // (0.05² = 0.0025), so resting ones are left alone.
            return !e.onGround() && !e.isInWater() && e.getDeltaMovement().lengthSqr() > 0.0025;
        }
        if (!(e instanceof LaunchedBoulder || e instanceof LaunchedFlameBall)) {
            return false;
        }
        // Boulders and flame balls have no speed floor.
        return !e.onGround() && !e.isInWater();
    }

    // ---------------------------------------------------------------------
    // Air: wind push on a body in flight.
    // ---------------------------------------------------------------------
    private static void air(Level level, Entity mover, Entity body) {
        Vec3 p = Wind.push(level, mover.position(), body.getBbWidth(), body.getBbHeight());
        if (p.lengthSqr() < 1e-10) return;
        mover.setDeltaMovement(mover.getDeltaMovement().add(p));
    }

    // ---------------------------------------------------------------------
    // Water: wind and wave shove on a boat.
    // ---------------------------------------------------------------------
    private static void water(Level level, Boat boat, boolean windShove) {
        if (!boat.isInWater()) return;
        double s = Wind.sizeFactor(boat.getBbWidth(), boat.getBbHeight());

        // The wind puts a boat under way; reduced near a whirlpool.
        if (windShove && ModConfig.windStrength() > 0) {
            double cw = Whirlpools.calm(level, boat.getX(), boat.getZ(), level.getGameTime());
            // Wind is sampled one block above sea level, whatever the boat's height.
            Vec3 fw = Wind.felt(Wind.at(level, boat.getX(), level.getSeaLevel() + 1, boat.getZ()));
            boat.setDeltaMovement(boat.getDeltaMovement().add(fw.scale(BOAT_PUSH * s * ModConfig.windStrength() * cw)));
        }

        // Boats get the horizontal shove only; the float is left to the boat itself.
        waves(level, boat, s, false);       // the sea shoves hulls along
    }

    // ---------------------------------------------------------------------
    // A dropped item in water drifts with the wind at the surface.
    // ---------------------------------------------------------------------
    private static void drift(Level level, Entity item) {
        double calm = Whirlpools.calm(level, item.getX(), item.getZ(), level.getGameTime());
        Vec3 f = Wind.felt(Wind.at(level, item.getX(), level.getSeaLevel() + 1, item.getZ())).scale(0.05 * ModConfig.windStrength() * calm);
        Vec3 v = item.getDeltaMovement();
        // Horizontal velocity closes 10% of the gap to the wind drift each tick, and vertical
        // motion is left alone.
        item.setDeltaMovement(v.x + (f.x - v.x) * 0.1, v.y, v.z + (f.z - v.z) * 0.1);
    }

    // ---------------------------------------------------------------------
    // Land: a hard gust pushes items and small mobs around, and now and
    // then hops them off the ground.
    // ---------------------------------------------------------------------
    private static void gust(Level level, Entity e) {
        if (ModConfig.windStrength() <= 0 || e.isInWater() || e.isNoGravity()) return;
        double vol = e.getBbWidth() * e.getBbWidth() * e.getBbHeight();
        // A 0.4 × 0.4 × 0.7 body (0.112) is pushed, while a 0.6 × 0.6 × 1.8 body (0.648) is not.
        // Items qualify at any size.
        if (!(e instanceof ItemEntity) && vol > 0.3) return; // larger bodies stand firm

        Vec3 fw = Wind.at(level, e.getX(), e.getY() + e.getBbHeight() * 0.5, e.getZ());
        double kn = Wind.knots(fw);
        if (kn < GUST_KNOTS) return;

        // 32 knots gives 0.5, and 42 or more gives the full force.
        double hard = Math.min(1, (kn - GUST_KNOTS) / 20);
        Vec3 flow = Wind.push(level, e.position(), e.getBbWidth(), e.getBbHeight());
        flow = flow.scale(1.5 * hard);
        // A grounded body gets a hop on about one tick in twenty.
        double lift = e.onGround() && level.random.nextInt(20) == 0 ? 0.12 * hard : 0;
        e.setDeltaMovement(e.getDeltaMovement().add(flow.x, lift, flow.z));
    }

    // ---------------------------------------------------------------------
    // The sea heaving under bodies that ride it. `lift` = also float the
    // body up to the wave height; otherwise just the horizontal shove.
    // ---------------------------------------------------------------------
    private static void waves(Level level, Entity e, double s, boolean lift) {
        double strength = ModConfig.waveStrength();
        if (strength <= 0) return;
        double gameTime = level.getGameTime();
        double state = Sea.state(level, e.getX(), e.getZ(), gameTime);
        if (state < 0.5) return;
        Vec3 dir = Sea.heading(level, e.getX(), e.getZ());
        double crest = Sea.crest(dir, state, e.getX(), e.getZ(), gameTime);
        Vec3 v = e.getDeltaMovement();
        // Troughs give no shove.
        if (crest > 0.05) { // crests only
            Vec3 shove = dir.scale(WAVE_SHOVE * state * crest * s * strength);
            v = v.add(shove.x, 0, shove.z);
        }
        if (!lift) { e.setDeltaMovement(v); return; }

        // The wave height under this body, added to its resting level on the surface.
        double h = Sea.height(level, e.getX(), e.getZ(), gameTime) * Math.min(1, strength);
        double draft = e instanceof Boat ? Sea.surface(level) - BoatWaves.DRAFT  // the hull floats on the face
                : Sea.surface(level) - e.getBbHeight() * 0.5;         // centred on the surface
        double target = draft + h;
        // The body is only raised toward the crest, never pulled down. A gap of 1 block gives an
        // upward speed of 0.39.
        if (h > 0.03 && e.getY() < target) // to the crest, never suck the body down
            v = new Vec3(v.x, Math.max(v.y, (target - e.getY()) * 0.35 + 0.04), v.z);
        e.setDeltaMovement(v);
    }

    // ---------------------------------------------------------------------
    // Whirlpools: everyone caught in a vortex is swirled around and pulled
    // toward the centre; strong pools drag bodies down at the core.
    // ---------------------------------------------------------------------
    private static void whirlpool(Level level, Entity e) {
        // A boat counts even when not in water.
        if (!e.isInWater() && !(e instanceof Boat)) return; // needs water at the hull
        double gameTime = level.getGameTime();
        for (Whirlpools.Whirlpool pool : Whirlpools.near(level, e.getX(), e.getZ(), 0, gameTime)) {
            double dx = e.getX() - pool.x(), dz = e.getZ() - pool.z();
            // Clamped to 0.5 so the unit vectors dx/d and dz/d stay finite at the centre. A body
            // exactly on the centre gets zero direction.
            double d = Math.max(0.5, Math.sqrt(dx * dx + dz * dz));
            double r = pool.radius() * 1.6;
            if (d > r) continue;
            // This returns rather than moving to the next pool: if the whirlpool cannot reach this
            // spot, no pool acts on the body this tick.
            if (!Whirlpools.reaches(level, e.getX(), e.getY(), e.getZ())) return;
            double t = d / r;
            double load = ModConfig.whirlpoolStrength();
            if (load <= 0) return; // whirlpools switched off
            // Strength falls as 1 - t². Halfway out (t = 0.5) it is 0.75 of the pool's own
            // strength, and at the 1.6×radius rim it is 0.
            double strength = pool.strength() * (1 - t * t) * load; // falls toward the rim
            // Boats and anything near the surface are pulled inward harder.
            boolean top = e instanceof Boat || e.getY() > Sea.surface(level) - 1.5;
            double swirl = SWIRL * strength * pool.spin();
            double suck = SUCK * strength * (top ? SURFACE_SUCK : 1);
            // (-dz, dx)/d is the tangent and -(dx, dz)/d points inward. The sign of spin sets
            // which way it turns, and only horizontal velocity changes here.
            Vec3 v = e.getDeltaMovement().add(
                    -dz / d * swirl - dx / d * suck, 0,
                     dx / d * swirl - dz / d * suck);
            if (!(e instanceof Boat) && !pool.gentle() && d < pool.radius() * 0.35) {
                // Near the core a non-gentle pool holds the body sinking at least this fast. min
                // keeps any faster fall it already has.
                v = new Vec3(v.x, Math.min(v.y, -DRAG_DOWN * pool.strength() * load), v.z);
            } else if (!(e instanceof Boat) && top && !e.isShiftKeyDown()) {
                // Float the body up along the raised water of the vortex.
                double[] up = Whirlpools.shape(pool, e.getX(), e.getZ(), gameTime);
                // shape may return null; then there is no lift.
                double lift = Sea.surface(level) - e.getBbHeight() * 0.5 + (up == null ? 0.0 : up[0]);
                if (up != null && up[0] > 0.03 && e.getY() < lift)
                    v = new Vec3(v.x, Math.max(v.y, (lift - e.getY()) * 0.35 + 0.04), v.z);
            }
            e.setDeltaMovement(v);
            // Only the first pool in range acts, even when several overlap.
            return; // one vortex at a time
        }
    }

    // ---------------------------------------------------------------------
    // Dropped items within reach of a whirlpool are steered into its spiral.
    // Returns whether a whirlpool took the item.
    // ---------------------------------------------------------------------
    private static boolean gathered(Level level, ItemEntity item) {
        double gameTime = level.getGameTime();
        // near keeps pools within reach + 1.6 radii; a reach of 1.4 times the largest radius (32)
        // lets every pool's 3 radii through.
        for (Whirlpools.Whirlpool pool : Whirlpools.near(level, item.getX(), item.getZ(), 1.4 * 32, gameTime)) {
            double dx = item.getX() - pool.x(), dz = item.getZ() - pool.z();
            double d = Math.sqrt(dx * dx + dz * dz);
            // Items are pulled from 3× the radius, while bodies are only pulled from 1.6×.
            double r = pool.radius() * 3.0; // drops get pulled from further out
            if (d > r) continue;
            if (!Whirlpools.reaches(level, item.getX(), item.getY(), item.getZ())) return false;
            // min(1, d/2) fades the pull over the last 2 blocks. At d = 1 the pull is half of what
            // it is at d ≥ 2.
            double power = 0.12 * pool.strength() * Math.min(1, d / 2.0) * ModConfig.whirlpoolStrength();
            // Target velocity: swirl plus inward pull, none right at the centre.
            double vx = 0, vz = 0;
            if (d > 0.3) {
                double swirl = 0.8 * pool.spin(), suck = 0.6;
                vx = (-dz / d * swirl - dx / d * suck) * power;
                vz = (dx / d * swirl - dz / d * suck) * power;
            }
            Vec3 v = item.getDeltaMovement();
            // Horizontal only: sink speed is the item's own.
            item.setDeltaMovement(v.x + (vx - v.x) * 0.15, v.y, v.z + (vz - v.z) * 0.15);
            // Returning true makes the caller skip wind drift and the vortex for this item, even
            // right at the centre where the target velocity is zero.
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------------
    // A strong whirlpool's core throws riders out of a boat and may wreck it.
    // ---------------------------------------------------------------------
    private static void drain(ServerLevel level, Boat boat) {
        long gameTime = level.getGameTime();
        for (Whirlpools.Whirlpool pool : Whirlpools.near(level, boat.getX(), boat.getZ(), 0, gameTime)) {
            if (pool.gentle() || pool.strength() < 0.5 || ModConfig.whirlpoolStrength() <= 0) continue;
            // Only the centre takes a boat down.
            if (pool.distance(boat.getX(), boat.getZ()) > pool.radius() * 0.2) continue;
            if (!Whirlpools.reaches(level, boat.getX(), boat.getY(), boat.getZ())) return;
            Long last = DRAINED.get(boat);
            // 200 ticks is ten seconds at the normal 20 ticks per second. The stamp is written
            // even when an empty boat survives, so it is not rerolled every tick.
            if (last != null && gameTime - last < 200) return; // one claim at a time
            DRAINED.put(boat, gameTime);
            level.playSound(null, boat.getX(), boat.getY(), boat.getZ(),
                    net.minecraft.sounds.SoundEvents.BUBBLE_COLUMN_WHIRLPOOL_INSIDE, SoundSource.NEUTRAL, 1.5f, 0.8f);
            // One chance in three of wrecking when wrecking is enabled.
            boolean wrecked = ModConfig.wrecking() && level.random.nextInt(3) == 0;
            if (boat.getPassengers().isEmpty()) {
                if (wrecked) { boat.spawnAtLocation(boat.getDropItem()); boat.discard(); }
                return;
            }
            // A zero direction means riders only go straight up, at 0.45 × 0.6 = 0.27.
            overboard(level, boat, new Vec3(0, 0, 0), 0.6, wrecked); // a slow, undirected hurl
            return;
        }
    }

    /** On the crest of a rough sea a passing swell can throw the riders out of a boat. */
    private static void capsize(ServerLevel level, Boat boat) {
        // Dropping the flag means a boat that leaves the water or has capsizing turned off counts
        // as new when it next meets a crest.
        if (!ModConfig.capsizing() || !boat.isInWater()) { ON_CREST.remove(boat); return; }
        double state = Sea.state(level, boat.getX(), boat.getZ());
        Vec3 dir = Sea.heading(level, boat.getX(), boat.getZ());
        boolean crest = state >= 2.5
                && Sea.crest(dir, state, boat.getX(), boat.getZ(), level.getGameTime()) > 0.85;
        Boolean known = ON_CREST.put(boat, crest);
        // put returns the previous flag, so a roll happens only when a boat newly reaches a crest.
        // An absent or false entry followed by true counts; true followed by true does not.
        if (!crest || Boolean.TRUE.equals(known)) return; // no repeat rolls while you sit on the crest
        // At state 3.0 the chance is 0.10 + 0.075 = 0.175 before the config scale. From 3.5 up it
        // stays at 0.35, so the ramp is continuous.
        double chance = (state >= 3.5 ? 0.35 : 0.10 + 0.15 * (state - 2.5)) * ModConfig.capsizeChance();
        if (level.random.nextDouble() >= chance) return;
        overboard(level, boat, dir, 1.0, false);
    }

    // ---------------------------------------------------------------------
    // Rogue waves (Storms): a breaking rogue shoves an empty boat and can
    // capsize or wreck a manned one.
    // ---------------------------------------------------------------------
    private static void rogue(ServerLevel level, Boat boat) {
        for (StormCell cell : Storms.cells(level)) {
            StormCell.Rogue r = cell.rogue(level.getGameTime());
            if (r == null || !r.breaking(boat.getX(), boat.getZ())) continue;
            Long last = ROGUE_HIT.put(boat, r.key());
            // The key is stored before the check. A second tick under the same breaking crest
            // finds its own key and stops, so each rogue strikes a boat once.
            if (last != null && last == r.key()) return; // this crest already struck; wait for the next
            Vec3 dir = new Vec3(r.dirX(), 0, r.dirZ());
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.SPLASH, boat.getX(), boat.getY() + 1, boat.getZ(), 60, 1.2, 0.6, 1.2, 0.4);
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.CLOUD, boat.getX(), boat.getY() + 1.5, boat.getZ(), 12, 1.0, 0.6, 1.0, 0.08);
            level.playSound(null, boat.getX(), boat.getY(), boat.getZ(), net.minecraft.sounds.SoundEvents.GENERIC_SPLASH, net.minecraft.sounds.SoundSource.NEUTRAL, 1.6f, 0.5f);
            if (boat.getPassengers().isEmpty()) {
                boat.setDeltaMovement(boat.getDeltaMovement().add(dir.scale(ROGUE_THROW * r.height()).add(0, ROGUE_LIFT * r.height() * 0.5, 0)));
                return;
            }
            // Riders keep their seat one time in four, or always when capsizing is off.
            if (!ModConfig.capsizing() || level.random.nextFloat() >= 0.75f) return; // riders can hold on for this one
            // Storm cells above 40.5 knots wreck half the boats they capsize; otherwise a third
            // are wrecked.
            boolean wrecked = ModConfig.wrecking() && level.random.nextFloat() < (cell.knots() > 40.5f ? 0.5f : 0.33f);
            overboard(level, boat, dir, 1.6, wrecked);
            return;
        }
    }

    /** Riders get hurled clear along {@code dir}, scaled by {@code kick}; a wrecked boat drops as an item. */
    private static void overboard(ServerLevel level, Boat boat, Vec3 dir, double kick, boolean wrecked) {
        // Copied because ejecting empties the boat's passenger list.
        List<Entity> riders = new ArrayList<>(boat.getPassengers());
        boat.ejectPassengers();
        for (Entity rider : riders) {
            // With kick 1.0, riders leave at 0.45 up and half the direction horizontally. The
            // rogue's 1.6 gives 0.72 up.
            rider.setDeltaMovement(dir.x * 0.5 * kick, 0.45 * kick, dir.z * 0.5 * kick);
            rider.hurtMarked = true; // make sure the launch reaches clients cleanly
            if (rider instanceof ServerPlayer player) {
                player.displayClientMessage(Component.translatable(wrecked ? "message.berksheepmod.weather.wrecked"
                        : "message.berksheepmod.weather.capsized"), true);
            }
        }
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.SPLASH, boat.getX(), boat.getY() + 0.6, boat.getZ(), 40, 0.8, 0.3, 0.8, 0.3);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.CLOUD, boat.getX(), boat.getY() + 0.6, boat.getZ(), 8, 0.6, 0.2, 0.6, 0.05);
        level.playSound(null, boat.getX(), boat.getY(), boat.getZ(), net.minecraft.sounds.SoundEvents.GENERIC_SPLASH, net.minecraft.sounds.SoundSource.NEUTRAL, 1.2f, 0.7f);
        if (wrecked) {
            level.playSound(null, boat.getX(), boat.getY(), boat.getZ(), net.minecraft.sounds.SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR, net.minecraft.sounds.SoundSource.NEUTRAL, 0.8f, 1.2f);
            boat.spawnAtLocation(boat.getDropItem());
            boat.discard();
        }
    }

    /**
     * Breaking-crest heave for anything riding the sea while a rogue passes:
     * carried along the wave's direction, and lifted once the crest is here.
     */
    private static void rogueHeave(Level level, Entity e) {
        if (ModConfig.waveStrength() <= 0) return;
        long gameTime = level.getGameTime();
        for (StormCell cell : Storms.cells(level)) {
            StormCell.Rogue r = cell.rogue(gameTime);
            if (r == null) continue;
            double reach = r.at(e.getX(), e.getZ());
            if (reach <= 0.05) continue;
            Vec3 v = e.getDeltaMovement();
            // Lift only once the crest is here, not while it approaches.
            double lift = r.ahead(e.getX(), e.getZ()) > 0 ? ROGUE_LIFT * r.height() * reach : v.y;
            Vec3 throwv = new Vec3(r.dirX(), 0, r.dirZ()).scale(0.03 * r.height() * reach);
            e.setDeltaMovement(v.x + throwv.x, Math.max(v.y, lift), v.z + throwv.z);
            return;
        }
    }

}
