package net.lorrotix.berksheeplesson.race;

import java.util.UUID;

import net.lorrotix.berksheeplesson.block.entity.DragonHornBlockEntity;
import net.lorrotix.berksheeplesson.util.ModConfig;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Racing-team rules, for both mobs and players.
 *
 * <p>Pets count as their owner and, where the rules allow it, mounts count as
 * their rider.
 */
@EventBusSubscriber(modid = "berksheepmod")
public class RaceCombat {

    /**
     * Refuses a hit whose attacker is shielded from the victim, or where a
     * watcher is on either side.
     */
    @SubscribeEvent
    public static void onAttack(LivingIncomingDamageEvent event) {
        // Only the server decides hits; the client-side copy of the event is left alone.
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        Entity source = event.getSource().getEntity();
        // Damage with no entity behind it is never refused here.
        if (source == null) return;

        // Both sides are resolved first, so a pet or ridden mount is judged as the owner or rider
        // it stands for.
        UUID attacker = identity(level, source);
        UUID victim = identity(level, event.getEntity());

        if (Races.shieldsFrom(level, attacker, victim)
                || watcherInvolved(level, attacker, victim)) {
            event.setCanceled(true);
        }
    }

    /**
     * Caps the damage a flag may take rather than cancelling the event.
     */
    @SubscribeEvent
    public static void onFlagDamaged(LivingDamageEvent.Pre event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        float allowed = Races.capFlagDamage(level, event.getEntity(), event.getNewDamage());
        // This only ever lowers damage; a cap at or above the incoming amount leaves the event
        // untouched.
        if (allowed >= event.getNewDamage()) return;
        // A negative cap becomes zero damage rather than healing.
        event.setNewDamage(Math.max(0.0f, allowed));
    }

    /**
     * Cancels the death of a flag that may not die, ahead of the other death
     * handlers.
     */
    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.HIGHEST)
    public static void onFlagDeath(LivingDeathEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        if (Races.refuseFlagDeath(level, event.getEntity())) {
            event.setCanceled(true);
        }
    }

    private static boolean watcherInvolved(ServerLevel level, UUID attacker, UUID victim) {
        RaceRoster roster = RaceRoster.get(level);
        Participation a = roster.role(attacker);
        Participation v = roster.role(victim);
        // An outcast on either side takes this check out of play, so a watcher and an outcast can
        // still hurt each other.
        if (a == Participation.OUTCAST || v == Participation.OUTCAST) return false;
        return a == Participation.WATCHING || v == Participation.WATCHING;
    }

    /**
     * The identity behind a source entity.
     *
     * <p>A pet is its owner while its owner is on the roster. A ridden mount
     * may be its rider, if the rider's rules say mounts share them.
     */
    private static UUID identity(ServerLevel level, Entity entity) {
        UUID id = entity.getUUID();
        // Anyone on the roster stands as themselves; pets and mounts are only resolved when the
        // entity itself is an outcast.
        if (RaceRoster.get(level).role(id) != Participation.OUTCAST) return id;

        // A pet with a passenger is not taken as its owner; it goes on to the rider check below.
        if (!entity.isVehicle() && entity instanceof OwnableEntity pet) {
            UUID owner = pet.getOwnerUUID();
            // An owner who is unknown or off the roster lends nothing, and the rider check is
            // tried next.
            if (owner != null && RaceRoster.get(level).role(owner) != Participation.OUTCAST) {
                return owner;
            }
        }

        Entity rider = entity.getControllingPassenger();
        if (rider == null) return id;
        UUID riderId = rider.getUUID();
        // An outcast rider lends no identity, so the mount stays itself.
        if (RaceRoster.get(level).role(riderId) == Participation.OUTCAST) return id;

        return mountsShare(level, riderId) ? riderId : id;
    }

    /** Whether a mount takes on its rider's identity under the rider's rules. */
    private static boolean mountsShare(ServerLevel level, UUID rider) {
        // A running race's config wins over the horn's.
        RaceConfig live = Races.configFor(level, rider);
        if (live != null) return live.mountsShareRules();

        BlockPos home = RaceRoster.get(level).homeOf(rider);
        // The loaded check comes first so that asking for the horn never pulls its chunk in.
        if (home != null && level.isLoaded(home)
                && level.getBlockEntity(home) instanceof DragonHornBlockEntity horn) {
            return horn.config().mountsShareRules();
        }
        // With no running race and no reachable horn, the default config decides.
        return RaceConfig.DEFAULT.mountsShareRules();
    }

    /**
     * Keeps a rostered owner's tamed mobs from targeting anyone on the roster.
     * Outcasts may be targeted only when {@link ModConfig}'s
     * {@code tamesAggroOutcasts} allows it.
     */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        if (!(event.getEntity() instanceof OwnableEntity pet)) return;
        LivingEntity target = event.getNewAboutToBeSetTarget();
        // Clearing a target is always allowed.
        if (target == null) return;

        UUID owner = pet.getOwnerUUID();
        if (owner == null) return;
        RaceRoster roster = RaceRoster.get(level);
        // Pets of owners off the roster target as usual.
        if (roster.role(owner) == Participation.OUTCAST) return;

        // The target is resolved like an attacker, so a rostered player's pet or mount counts as
        // rostered too.
        Participation targeted = roster.role(identity(level, target));
        if (targeted == Participation.OUTCAST) {
            if (!net.lorrotix.berksheeplesson.util.ModConfig.tamesAggroOutcasts()) {
                event.setCanceled(true);
            }
            return;
        }
        // Any rostered target, racing or watching, is refused.
        event.setCanceled(true);
    }

    /**
     * Takes a dead entity out of its race and team, unless hardcore turns the
     * death into watching instead.
     */
    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.HIGH)
    public static void onDeath(LivingDeathEvent event) {
        // Runs after onFlagDeath; a flag death cancelled there does not reach this handler unless
        // it subscribes to cancelled events, which it does not.
        if (!(event.getEntity() instanceof LivingEntity living)) return;
        if (!(living.level() instanceof ServerLevel level)) return;

        UUID id = living.getUUID();
        // Runs before the hardcore branch, so a racer who turns watcher is still noted out.
        Races.noteOut(level, id);

        BlockPos home = RaceRoster.get(level).homeOf(id);

        // A hardcore watcher keeps their flag, team and horn card, and gets no respawn return.
        if (toTheTerraces(level, living, home)) return;

        Races.flagDropped(level, id);
        if (living instanceof ServerPlayer player) {
            RaceRespawn.remember(level, player);
        }
        Races.leaveTeam(level, id);
        RaceRoster.get(level).leaveTeam(id);

        // Their card leaves the horn panel too.
        if (home != null && level.isLoaded(home)
                && level.getBlockEntity(home) instanceof DragonHornBlockEntity horn) {
            horn.clearTeam(id);
        }
        // Clients get the new roster only on this path; the hardcore path sends its own.
        RaceNetwork.sendRoster(level);
    }

    /**
     * Whether this death ends as watching instead.
     *
     * <p>Only in hardcore, only for a racing player, and only when the config
     * in play on the racer's own horn asks for it.
     */
    private static boolean toTheTerraces(ServerLevel level, LivingEntity living, BlockPos home) {
        if (!(living instanceof ServerPlayer player)) return false;
        // Outside hardcore every death takes the normal path.
        if (!level.getLevelData().isHardcore()) return false;
        if (home == null || !level.isLoaded(home)) return false;
        if (!(level.getBlockEntity(home) instanceof DragonHornBlockEntity horn)) return false;
        // The config comes from the racer's own horn, not from any race they are in.
        if (!Races.configOn(level, home).hardcoreWatchers()) return false;
        // The team is read before the role changes, so the watcher keeps the same team.
        var team = horn.teamOf(level, player.getUUID());
        // Only racers convert; a watcher who dies takes the normal path.
        if (horn.roleOf(level, player.getUUID())
                != Participation.RACING) return false;

        Races.withdraw(level, player.getUUID());
        horn.setRacer(player.getUUID(),
                Participation.WATCHING, team);
        // The caller returns early, so this is the only roster update for the conversion.
        RaceNetwork.sendRoster(level);
        return true;
    }
}
