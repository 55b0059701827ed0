package net.lorrotix.berksheeplesson.race.ai;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.carry.CarryHandler;
import net.lorrotix.berksheeplesson.race.Participation;
import net.lorrotix.berksheeplesson.race.RaceRoster;
import net.lorrotix.berksheeplesson.race.Races;
import net.lorrotix.berksheeplesson.race.Silks;
import net.lorrotix.berksheeplesson.race.TeamPattern;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Raider mobs.
 * <p>
 * Guards stay near their post and go for the nearest racer close to it; chasers go for the
 * racer with the most points within reach. While a race with raiders is running at the owner's
 * home, each raider is steered through {@link RaceMovers} toward its target and either lets its
 * {@link RacePilot} strike or <b>bumps</b> the target on contact: racers are stunned, slowed and
 * knocked back, anything else is pushed and slowed, and whatever is being carried is thrown.
 * <p>
 * Raiders borrow movement control while they hunt and hand it back when they stop. The registry
 * is seeded on entity join and cleared at server stop.
 */
@Mod.EventBusSubscriber(modid = "berksheepmod")
public final class Raiders {

    private Raiders() {
    }

    /** Ticks between looks around. */
    private static final int STEP = 5;
    /** How far from the owner's home a raider may be and still take part. */
    private static final double HORN_REACH = 256.0;
    /** A guard only goes for racers this close to its post. */
    private static final double GUARD_RANGE = 20.0;
    /** The guard who strays too far from its post gives up its target. */
    private static final double GUARD_LEASH = 36.0;
    /** The chaser's reach, in any direction. */
    private static final double CHASE_RANGE = 96.0;
    /** Ticks before a raider may hit again. */
    private static final int HIT_COOLDOWN = 60;
    /** And a racer, having been hit, is left alone for this many ticks. */
    private static final int VICTIM_GRACE = 40;
    /** Gap between hitboxes inside which a raider bumps. */
    private static final double BUMP_REACH = 1.5;
    /** Pace handed to the movers while a raider hunts. */
    private static final double PACE_BONUS = 0.25;

    /**
     * KNOWN maps each level to its raider ids. ACTIVE holds the raiders whose movement is claimed
     * here. NEXT_HIT is keyed by raider and LEFT_ALONE by racer, both holding level game times.
     */
    private static final Map<ResourceKey<Level>, Set<UUID>> KNOWN = new HashMap<>();
    private static final Set<UUID> ACTIVE = new HashSet<>();
    private static final Map<UUID, Long> NEXT_HIT = new HashMap<>();
    private static final Map<UUID, Long> LEFT_ALONE = new HashMap<>();

    // ---- registry -----------------------------------------------------------------------------

    public static void noteDressed(Entity entity) {
        if (entity.m_9236_() instanceof ServerLevel level)
            KNOWN.computeIfAbsent(level.m_46472_(), k -> new HashSet<>()).add(entity.m_20148_());
    }

    public static void noteUndressed(Entity entity) {
        if (entity.m_9236_() instanceof ServerLevel level) {
            var set = KNOWN.get(level.m_46472_());
            if (set != null) set.remove(entity.m_20148_());
            release(entity);
        }
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (event.getEntity() instanceof Mob mob && Silks.raider(mob)) noteDressed(mob);
    }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (event.getLevel() instanceof ServerLevel level) {
            var set = KNOWN.get(level.m_46472_());
            if (set != null) set.remove(mob.m_20148_());
            release(mob);
        }
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        // These maps are static and outlive the server, so they are emptied to keep ids from one
        // run out of the next.
        KNOWN.clear();
        ACTIVE.clear();
        NEXT_HIT.clear();
        LEFT_ALONE.clear();
    }

    // ---- the tick -----------------------------------------------------------------------------

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        long now = level.m_46467_();
        // Raiders only think on game times divisible by STEP, such as 100, 105 and 110.
        if (now % STEP != 0) return;

        var known = KNOWN.get(level.m_46472_());
        if (known == null || known.isEmpty()) return;
        Races races = Races.get(level);
        RaceRoster roster = RaceRoster.get(level);

        // Iterate over a copy because ids are removed from the set inside the loop, and removing
        // while iterating the live set would throw.
        for (UUID id : List.copyOf(known)) {
            Entity entity = level.m_8791_(id);
            // Entities that are gone, dead or no longer raiders leave the registry, and any
            // movement held for them is handed back.
            if (!(entity instanceof Mob mob) || !mob.m_6084_() || !Silks.raider(mob)) {
                known.remove(id);
                if (entity != null) release(entity);
                continue;
            }
            if (mob.m_6688_() instanceof Player) {
                release(mob);
                continue;
            }
            // Movement claimed by someone other than this class is left alone. Only raiders in
            // ACTIVE may be steered here.
            if (RaceMovers.racing(mob) && !ACTIVE.contains(id)) continue; // somebody else's ride

            UUID owner = Silks.owner(mob);
            BlockPos field = owner == null ? null : roster.homeOf(owner);
            var race = field == null ? Optional.<Races.Running>empty() : races.runningAt(field);
            // No raiding race at the owner's home, an outcast owner, or too far away: stand down.
            if (race.isEmpty() || !race.get().config().raiders()
                    || roster.role(owner) == Participation.OUTCAST
                    || mob.m_20238_(Vec3.m_82512_(field)) > HORN_REACH * HORN_REACH) {
                release(mob);
                continue;
            }

            raid(level, mob, owner, race.get(), now);
        }
    }

    // ---- one knight's mind --------------------------------------------------------------------

    private static void raid(ServerLevel level, Mob mob, UUID owner, Races.Running race, long now) {
        boolean chase = Silks.chases(mob);
        Vec3 post = Silks.post(mob);
        TeamPattern spared = Silks.colours(mob);

        // Pick a target among the racers still in, not on the spared team. The guard takes the
        // nearest one close to its post; the chaser takes the one with the most points within
        // reach, the nearer one on a tie.
        Entity best = null;
        Entity bodyBlock = null;
        double bestDist = Double.MAX_VALUE;
        // Starting at MIN_VALUE lets any in-range racer win the first comparison.
        int bestPts = Integer.MIN_VALUE;
        for (UUID racerId : race.racers()) {
            if (race.hasFinished(racerId) || race.isOut(racerId)) continue;
            // An empty pattern spares nobody.
            if (!spared.isEmpty() && spared.equals(race.teams().get(racerId))) continue;
            Entity racer = level.m_8791_(racerId);
            if (racer == null || !racer.m_6084_() || racer == mob) continue;
            // When m_20202_ gives an entity, that entity is chased, measured and knocked back in
            // place of the racer.
            Entity body = racer.m_20202_() != null ? racer.m_20202_() : racer;
            // Skip a racer whose body is this raider, so the raider never hunts itself.
            if (body == mob) continue;

            if (chase) {
                double d = mob.m_20270_(body);
                if (d > CHASE_RANGE) continue;
                int pts = race.pointsTenths(racerId);
                // On equal points, the nearer racer wins.
                if (pts > bestPts || (pts == bestPts && d < bestDist)) {
                    bestPts = pts;
                    bestDist = d;
                    best = racer;
                    bodyBlock = body;
                }
            } else {
                if (body.m_20182_().m_82554_(post) > GUARD_RANGE) continue;
                double d = mob.m_20270_(body);
                if (d < bestDist) {
                    bestDist = d;
                    best = racer;
                    bodyBlock = body;
                }
            }
        }
        // A guard that strayed past its leash gives up the target and comes back to its post.
        if (!chase && best != null && mob.m_20182_().m_82554_(post) > GUARD_LEASH) best = null;

        if (best == null) {
            // Nothing to hit. The guard walks back to its post; otherwise the raider is let go.
            if (!chase && mob.m_20182_().m_82554_(post) > 3) {
                if (!take(mob)) return;
                RaceMovers.steer(mob, post, false);
            } else {
                release(mob);
            }
            return;
        }
        if (!take(mob)) return;

        // Close the gap. Lead the body a little so they meet us rather than trotting away.
        Vec3 lead = bodyBlock.m_20182_().m_82549_(bodyBlock.m_20184_().m_82490_(6)).m_82520_(0, bodyBlock.m_20206_() * 0.5, 0);
        RaceMovers.steer(mob, lead, false);
        // Strike runs every round. It returns early when cooldowns are pending or the target is
        // out of reach.
        strike(level, mob, best, bodyBlock, now);
    }

    /** Claim the raider's movement for the hunt, unless it is already claimed. */
    private static boolean take(Mob mob) {
        // Claiming twice is harmless. If the movers refuse, this round is skipped and the raider
        // stays unclaimed.
        if (ACTIVE.contains(mob.m_20148_())) return true;
        if (!RaceMovers.begin(mob, PACE_BONUS)) return false;
        ACTIVE.add(mob.m_20148_());
        return true;
    }

    private static void release(Entity entity) {
        // End the movers only for raiders this class claimed, so releasing an unclaimed mob never
        // cuts off another ride.
        if (ACTIVE.remove(entity.m_20148_())) RaceMovers.end(entity);
    }

    // ---- the bump -----------------------------------------------------------------------------

    private static void strike(ServerLevel level, Mob mob, Entity racer, Entity body, long now) {
        // A missing entry reads as 0, so a raider with no record may strike at once.
        if (NEXT_HIT.getOrDefault(mob.m_20148_(), 0L) > now) return;
        if (RaceMovers.stunned(mob)) return;

        // This racer was hit recently.
        if (LEFT_ALONE.getOrDefault(racer.m_20148_(), 0L) > now) return;

        // Let the pilot deliver the blow if it can; pilots without raid support fall back to a bump.
        boolean struck = false;
        // The pilot may be null, and then only a bump is tried.
        RacePilot pilot = RaceMovers.pilotOf(mob);
        if (pilot != null) {
            try {
                struck = pilot.raid(level, mob, body);
            } catch (AbstractMethodError | NoSuchMethodError older) {
                struck = false;
            }
        }
        if (!struck) {
            // This is the gap between hitboxes. For example, a distance of 2.6 with widths 0.6 and
            // 1.4 gives 2.6 - 1.0 = 1.6, just past BUMP_REACH.
            double reach = mob.m_20270_(body)
                    - (mob.m_20205_() + body.m_20205_()) / 2.0;
            if (reach > BUMP_REACH) return; // not close enough yet

            bump(level, mob, racer, body);
        }
        // Both timers are set whether the pilot struck or the raider bumped. The raider waits 60
        // ticks and the racer is spared for 40.
        NEXT_HIT.put(mob.m_20148_(), now + HIT_COOLDOWN);
        LEFT_ALONE.put(racer.m_20148_(), now + VICTIM_GRACE);

        if (racer instanceof ServerPlayer player)
            player.m_5661_(Component.m_237110_(
                    "message.berksheepmod.raider.hit", mob.m_5446_()), true);
    }

    /**
     * Swing at the target: sound and particles, then the body is pushed away and jolted, and the
     * rider, if there is one, is jolted too. No points are taken.
     */
    private static void bump(ServerLevel level, Mob mob, Entity racer, Entity body) {
        Vec3 away = away(mob, body, 1.0, 0.35);
        mob.m_6674_(InteractionHand.MAIN_HAND);
        level.m_5594_(null, body.m_20183_(), SoundEvents.f_12314_,
                SoundSource.NEUTRAL, 1.2f, 0.8f);
        level.m_8767_(ParticleTypes.f_123766_, body.m_20185_(), body.m_20186_() + body.m_20206_() / 2.0F,
                body.m_20189_(), 1, 0, 0, 0, 0);

        jolt(body, away);
        // The rider gets a zero direction, so it is stunned and slowed, or slowed, but never
        // pushed.
        if (racer != body)
            jolt(racer, Vec3.f_82478_);
    }

    /**
     * Stun, slow and knock back a racing entity, or push and slow anything else; a carrier also
     * throws what it is carrying.
     *
     * @param direction may be {@link Vec3#f_82478_} if the entity isn't being physically launched.
     */
    private static void jolt(Entity entity, Vec3 direction) {
        if (RaceMovers.racing(entity)) {
            RaceMovers.stun(entity, 15);
            RaceMovers.slow(entity, 0.6, 60);
            // Knockback is applied only for a non-zero direction.
            if (direction.m_82556_() > 0)
                RaceMovers.knock(entity, direction);
        } else {
            // Not racing: a plain push and a slowness effect.
            if (direction.m_82556_() > 0) {
                entity.m_20256_(entity.m_20184_().m_82549_(direction));
                entity.f_19812_ = true;
                entity.f_19864_ = true;
            }
            if (entity instanceof LivingEntity living)
                living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 50, 1));
        }

        // Whatever is being carried is thrown.
        if (entity instanceof LivingEntity carrier && CarryHandler.isCarrying(carrier))
            CarryHandler.launch(carrier,
                    direction.m_82490_(0.5).m_82520_(0, 0.45, 0));
    }

    /**
     * Horizontal push from `from` toward `to`, scaled and lifted. It never returns a zero vector.
     */
    private static Vec3 away(Entity from, Entity to, double power, double lift) {
        Vec3 dir = to.m_20182_().m_82546_(from.m_20182_()).m_82542_(1, 0, 1);
        // If the two are closer than 0.01 blocks horizontally, use the raider's m_20154_
        // flattened. If that is also near zero, fall back to +X.
        if (dir.m_82556_() < 1.0E-4) dir = from.m_20154_().m_82542_(1, 0, 1);
        if (dir.m_82556_() < 1.0E-4) dir = new Vec3(1, 0, 0);
        // The result has horizontal length `power` plus `lift` upward. With power 1 and lift 0.35
        // it is (1, 0.35, 0) when the fallback is +X.
        return dir.m_82541_().m_82490_(power).m_82520_(0, lift, 0);
    }

    /** Whether this entity is currently being steered by a raid. */
    public static boolean raiding(@Nullable Entity entity) {
        return entity != null && ACTIVE.contains(entity.m_20148_());
    }
}
