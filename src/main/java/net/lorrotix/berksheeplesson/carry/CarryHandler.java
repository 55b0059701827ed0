package net.lorrotix.berksheeplesson.carry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.lorrotix.berksheeplesson.block.SheepBucketBlock;
import net.lorrotix.berksheeplesson.block.SheepLauncherBlock;
import net.lorrotix.berksheeplesson.block.entity.SheepHolderBlockEntity;
import net.lorrotix.berksheeplesson.carry.ai.BuffCarrierGoal;
import net.lorrotix.berksheeplesson.carry.ai.FleeWhileCarryingGoal;
import net.lorrotix.berksheeplesson.carry.ai.HuntCarrierGoal;
import net.lorrotix.berksheeplesson.entity.BerkianChicken;
import net.lorrotix.berksheeplesson.entity.BerkianSheep;
import net.lorrotix.berksheeplesson.entity.CarriedBasket;
import net.lorrotix.berksheeplesson.race.RaceSounds;
import net.lorrotix.berksheeplesson.race.Races;
import net.lorrotix.berksheeplesson.race.TeamPattern;
import net.lorrotix.berksheeplesson.util.ModAdvancements;
import net.lorrotix.berksheeplesson.util.ModTags;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * All the carry behaviour: an empty main-hand right-click picks an entity up, a sneaking one
 * hands a carry over to or from another carrier. Carriers may hold a second entity, lose their
 * carry to thieves and damage, and drop it on blocks, on death and on logout.
 *
 * <p>Server-authoritative; clients are kept up to date through {@link CarryNetwork}.
 */
@EventBusSubscriber(modid = "berksheepmod")
public class CarryHandler {

    /** Base slowness duration for the victim of a steal. */
    private static final int ROBBED_SLOWNESS_TICKS = 60;

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Only server-side, main-hand, empty-handed clicks are handled; anything else passes
        // through.
        if (event.getLevel().isClientSide) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        Player player = event.getEntity();
        if (!player.getMainHandItem().isEmpty()) return;

        Entity target = event.getTarget();
        boolean handled = player.isShiftKeyDown()
                ? handleTransfer(player, target)
                : handlePickup(player, target);

        if (handled) {
            // Cancelling with SUCCESS stops other interactions with the target for this click.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    // ---- grab actions ----

    private static boolean handlePickup(Player player, Entity target) {
        // Non-carryable targets leave the event untouched for other handlers.
        if (!CarryConfig.isCarryable(target.getType())) return false;
        // A refusal still counts as handled, so the click is cancelled after the player is told,
        // rather than passing through to the target.
        if (!raceAllows(player, target)) return true;
        // Something another carrier holds is not picked up by a plain click.
        if (carriedByOther(player, target)) return false;
        CarryData data = dataOf(player);
        if (data == null) return false;

        if (data.isCarrying()) return takeSecond(player, target, data);

        // The first carry always goes to slot 0.
        take(player, target, data, 0);
        return true;
    }

    /**
     * Adopt a second carry into the other slot, if both carries are light or the player wears
     * the full Berkian set.
     */
    private static boolean takeSecond(Player player, Entity target, CarryData data) {
        // Refused when a second carry is already held, or when the target is the primary itself.
        if (data.hasSecond() || target.getUUID().equals(data.getCarried())) return false;
        Entity first = find(player, data);
        if (first == null) return false;
        // Either both carries are light, or the full set allows any pair.
        if (!(isLight(first) && isLight(target) || BerkianStrength.fullSet(player))) return false;

        int slot = otherSlot(player, data.getSlot());
        // No second slot when the carrier type has only one slot.
        if (slot < 0) return false;

        SheepHolderBlockEntity.releaseClaim(target);
        data.setSecond(target.getUUID(), slot);
        target.ejectPassengers();
        target.stopRiding();
        CarryAnchor.hold(player, target, slot, 1);
        CarryNetwork.syncSecond(player, target.getId(), slot);

        STOLEN_FROM.remove(target.getUUID()); // an honest catch, not a reprisal
        thump(player);
        return true;
    }

    /** Whether a nearby carrier other than the taker holds this entity, in either slot. */
    private static boolean carriedByOther(LivingEntity taker, Entity held) {
        if (!(held.level() instanceof ServerLevel level) || !isHeld(held)) return false;
        UUID id = held.getUUID();
        return !level.getEntitiesOfClass(LivingEntity.class,
                held.getBoundingBox().inflate(HOLDER_SEARCH), candidate -> {
                    if (candidate == taker) return false;
                    CarryData data = dataOf(candidate);
                    return data != null && data.isCarrying() && (id.equals(data.getCarried())
                            || data.hasSecond() && id.equals(data.getSecond()));
                }).isEmpty();
    }

    /** The slot a second carry takes: the first one the first carry is not using. */
    private static int otherSlot(LivingEntity carrier, int taken) {
        // For example, with count 3, taken 0 gives 1 and taken 1 gives 0. With count 1 the result
        // is -1.
        int count = CarryOffsets.slotCount(carrier.getType());
        for (int i = 0; i < count; i++) {
            if (i != taken) return i;
        }
        return -1;
    }

    private static boolean handleTransfer(Player player, Entity target) {
        if (!(target instanceof LivingEntity other) || other == player) return false;
        // Only carrier types can take part in a hand-over.
        if (!CarryOffsets.isCarrier(other.getType())) return false;
        // With nothing carried by the other side, the target is null and the race check passes.
        if (!raceAllows(player, carried(other))) return true;

        CarryData mine = dataOf(player);
        CarryData theirs = dataOf(other);
        if (mine == null || theirs == null) return false;

        // When both sides are carrying or both are empty, nothing is handled and the click passes
        // through.
        if (mine.isCarrying() && !theirs.isCarrying()) {
            Entity carried = find(player, mine);
            if (carried == null) return false;
            letGo(player, mine);
            // The receiver always gets the carry in slot 0, whatever slot the giver used.
            take(other, carried, theirs, 0);
            thump(other);
            return true;
        }
        if (!mine.isCarrying() && theirs.isCarrying()) {
            Entity carried = find(other, theirs);
            if (carried == null) return false;
            letGo(other, theirs);
            take(player, carried, mine, 0);
            thump(other);
            return true;
        }
        return false;
    }

    // ---- carrier ticks ----

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity().level().isClientSide) return;
        tickCarrier(event.getEntity());
    }

    @SubscribeEvent
    public static void onLivingTick(EntityTickEvent.Pre event) {
        if (!(event.getEntity() instanceof LivingEntity entity)) return;
        if (entity.level().isClientSide) return;
        if (entity instanceof Player) return; // the player hook covers them
        tickCarrier(entity);
    }

    /**
     * Whether a carrier counts as airborne, where its claw spots may hold carries. Replaceable
     * through {@link #setAirborneCheck}.
     */
    private static Predicate<LivingEntity> airborne = mount -> !mount.onGround();

    /** Radius searched for other holders of a caught entity. */
    private static final double HOLDER_SEARCH = 12.0;

    /**
     * The check is static and replaces the test for every carrier in every level.
     */
    public static void setAirborneCheck(Predicate<LivingEntity> check) {
        airborne = check;
    }

    /**
     * A grounded carrier moves anything held in a claw spot to a free body spot.
     */
    private static void leaveClaws(LivingEntity carrier, CarryData data, Entity carried) {
        if (airborne.test(carrier)) return; // claws may hold while airborne

        if (CarryOffsets.isClawSpot(CarryOffsets.slot(carrier.getType(), data.getSlot()))) {
            // The second carry's slot is passed as taken, so the primary never lands on it. With
            // no free body spot, the carry stays in the claw.
            int to = freeBodySpot(carrier, data.hasSecond() ? data.getSecondSlot() : -1);
            if (to >= 0) {
                data.setSlot(to);
                CarryNetwork.sync(carrier, carried.getId(), to);
            }
        }
        if (data.hasSecond()
                && CarryOffsets.isClawSpot(CarryOffsets.slot(carrier.getType(), data.getSecondSlot()))) {
            int to = freeBodySpot(carrier, data.getSlot());
            // The second carry moves only if it can be found. Otherwise it stays put this tick.
            Entity second = carrier.level() instanceof ServerLevel level
                    ? level.getEntity(data.getSecond()) : null;
            if (to >= 0 && second != null) {
                data.setSecond(data.getSecond(), to);
                CarryNetwork.syncSecond(carrier, second.getId(), to);
            }
        }
    }

    /** A body spot not taken by the other carry, and not a claw. */
    private static int freeBodySpot(LivingEntity carrier, int taken) {
        for (int i = 0; i < CarryOffsets.slotCount(carrier.getType()); i++) {
            if (i != taken && !CarryOffsets.isClawSpot(CarryOffsets.slot(carrier.getType(), i))) return i;
        }
        return -1;
    }

    private static void tickCarrier(LivingEntity carrier) {
        CarryData data = dataOf(carrier);
        if (data == null || !data.isCarrying()) return;
        Entity carried = find(carrier, data);
        // A vanished or dead carry is forgotten; a second carry steps up, else clients are told
        // the carrier holds nothing.
        if (carried == null || !carried.isAlive()) {
            letGo(carrier, data);
            return;
        }

        // Claws are cleared first, so the anchor below uses the slot that may have just changed.
        leaveClaws(carrier, data, carried);
        CarryAnchor.hold(carrier, carried, data.getSlot(), 1);

        // Keep the second carry anchored, or forget it once it is gone.
        Entity second = null;
        if (data.hasSecond()) {
            // The cast holds because both tick hooks return early on the client.
            second = ((ServerLevel) carrier.level()).getEntity(data.getSecond());
            if (second != null && second.isAlive()) {
                CarryAnchor.hold(carrier, second, data.getSecondSlot(), 1);
            } else {
                data.clearSecond();
                CarryNetwork.syncSecond(carrier, -1, 0);
                second = null;
            }
        }

        // Per carrier rules, a heavy load stops sprinting (unless the carrier may run while
        // carrying) and item use. Light carries restrict nothing.
        CarryRules rules = CarryOffsets.rules(carrier.getType());
        // Light only when every carry is light. A single heavy carry restricts the carrier.
        boolean light = isLight(carried) && (second == null || isLight(second));
        // A carrier that is riding something is never made to stop sprinting.
        if (rules.noSprint() && !light && !carrier.isPassenger()
                && carrier.isSprinting() && !canCarryAndRun(carrier)) {
            carrier.setSprinting(false);
        }
        if (rules.noItemUse() && !light && carrier.isUsingItem()) carrier.stopUsingItem();
    }

    /**
     * Whether a carrier may sprint while carrying: it has the strength effect, wears the full
     * Berkian set, or is a player in creative.
     */
    private static boolean canCarryAndRun(LivingEntity carrier) {
        if (carrier.hasEffect(MobEffects.DAMAGE_BOOST)) return true;
        if (BerkianStrength.fullSet(carrier)) return true;
        return carrier instanceof Player player && player.isCreative();
    }

    // ---- swap ----

    /** One slot, with the carrier it belongs to (mount included). */
    private record Stop(LivingEntity carrier, int slot) {}

    /**
     * Move the carry to the next slot in the ring formed by the player's slots and its mount's.
     * A carrier holding two swaps their slots instead. Moving to another carrier only works when
     * that carrier holds nothing.
     */
    public static void swapSlot(ServerPlayer player) {
        List<LivingEntity> carriers = new ArrayList<>(2);
        carriers.add(player);
        if (player.getVehicle() instanceof LivingEntity mount) carriers.add(mount);

        List<Stop> ring = new ArrayList<>();
        for (LivingEntity carrier : carriers) {
            for (int i = 0, n = CarryOffsets.slotCount(carrier.getType()); i < n; i++) {
                // Claw spots join the ring only while the carrier is airborne.
                if (CarryOffsets.isClawSpot(CarryOffsets.slot(carrier.getType(), i))
                        && !airborne.test(carrier)) continue;
                ring.add(new Stop(carrier, i));
            }
        }
        // No stops at all, such as when every slot is a claw spot on the ground, leaves nothing to
        // move to.
        if (ring.isEmpty()) return;

        LivingEntity holder = null;
        CarryData holderData = null;
        for (LivingEntity carrier : carriers) {
            CarryData data = dataOf(carrier);
            if (data != null && data.isCarrying()) {
                holder = carrier;
                holderData = data;
                break;
            }
        }
        if (holder == null) return;

        Entity carried = find(holder, holderData);
        if (carried == null) return;

        // With two held, the carries trade slots.
        if (holderData.hasSecond()) {
            Entity second = ((ServerLevel) holder.level()).getEntity(holderData.getSecond());
            if (second == null) return;
            int a = holderData.getSlot();
            int b = holderData.getSecondSlot();
            holderData.setSlot(b);
            holderData.setSecond(holderData.getSecond(), a);
            CarryNetwork.sync(holder, carried.getId(), b);
            CarryNetwork.syncSecond(holder, second.getId(), a);
            thump(holder);
            return;
        }

        // If the current slot is not in the ring, such as a claw spot on the ground, the search
        // starts as if from the first stop.
        int here = 0;
        for (int i = 0; i < ring.size(); i++) {
            if (ring.get(i).carrier() == holder && ring.get(i).slot() == holderData.getSlot()) {
                here = i;
                break;
            }
        }
        // Visits every stop once, wrapping round. For example, with 4 stops and here = 1 it tries
        // 2, 3, 0 and then 1, which is skipped below.
        for (int step = 1; step <= ring.size(); step++) {
            Stop next = ring.get((here + step) % ring.size());
            // Skips the slot the carry already occupies.
            if (next.carrier() == holder && next.slot() == holderData.getSlot()) continue;

            if (next.carrier() != holder) {
                // Another carrier only takes it when its hands are empty.
                CarryData theirs = dataOf(next.carrier());
                if (theirs == null || theirs.isCarrying()) continue;

                // The holder never has a second carry here, because that case returned above, so
                // letGo leaves it empty.
                letGo(holder, holderData);
                take(next.carrier(), carried, theirs, next.slot());
            } else {
                holderData.setSlot(next.slot());
                CarryNetwork.sync(holder, carried.getId(), next.slot());
            }

            player.displayClientMessage(Component.translatable(
                    CarryOffsets.slot(next.carrier().getType(), next.slot()).translationKey()), true);

            thump(next.carrier());
            return;
        }
        // Reached when every other stop is the own slot or belongs to a carrier that is already
        // holding something.
        player.displayClientMessage(Component.translatable(
                "message.berksheepmod.no_other_slot"), true);
    }

    // ---- drops ----

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().isClientSide) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        Player player = event.getEntity();
        if (!player.getMainHandItem().isEmpty()) return;
        CarryData data = dataOf(player);
        if (data == null || !data.isCarrying()) return;

        // Launchers and buckets handle the click themselves.
        Block clicked = event.getLevel().getBlockState(event.getPos()).getBlock();
        // Returning without cancelling leaves the click to the launcher or bucket block.
        if (clicked instanceof SheepLauncherBlock || clicked instanceof SheepBucketBlock) return;

        BlockPos spot = event.getPos().relative(event.getFace());
        // A dropped basket is placed against the clicked face.
        Entity held = find(player, data);
        // The carry is found before dropping, because after drop the data points at the promoted
        // second or at nothing. The drop uses zero velocity at the bottom centre of the block next
        // to the clicked face.
        if (drop(player, Vec3.ZERO, Vec3.atBottomCenterOf(spot))) {
            // The basket is placed only if it still exists after the drop.
            if (held instanceof CarriedBasket basket && !basket.isRemoved()) {
                basket.placeAgainst(spot, event.getFace());
            }
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    @SubscribeEvent
    public static void onCarrierHurt(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof LivingEntity victim)) return;
        if (victim.level().isClientSide) return;
        CarryData data = dataOf(victim);
        if (data == null || !data.isCarrying()) return;
        // A melee hit may steal the carry; otherwise the carrier may buck it off.
        if (steal(victim, data, event.getSource())) return;
        if (!CarryOffsets.rules(victim.getType()).buckOnDamage()) return;
        Vec3 look = victim.getLookAngle();
        // Flung backwards from where the victim looks, and upwards. For example, facing +x gives a
        // velocity of (-0.35, 0.35, 0).
        drop(victim, new Vec3(-look.x * 0.35, 0.35, -look.z * 0.35), null);
    }

    /**
     * A direct melee attacker with empty hands, whose rules allow stealing, takes a Berkian sheep
     * from the victim's arms. The victim is slowed when the theft happens.
     */
    private static boolean steal(LivingEntity victim, CarryData victimData, DamageSource source) {
        if (!(source.getDirectEntity() instanceof LivingEntity attacker)) return false;
        // The hit only counts when the direct and the causing entity are the same living entity,
        // which is a melee hit rather than one made through something else.
        if (source.getEntity() != attacker) return false;
        if (!CarryOffsets.rules(attacker.getType()).stealOnMelee()) return false;
        CarryData thief = dataOf(attacker);
        if (thief == null || thief.isCarrying()) return false;

        Entity carried = find(victim, victimData);
        // The primary is taken when it is a Berkian sheep. Otherwise a sheep in the second slot is
        // taken and the primary stays. A missing primary also falls through to the second.
        if (carried instanceof BerkianSheep) {
            letGo(victim, victimData);
        } else {
            Entity second = victimData.hasSecond()
                    ? ((ServerLevel) victim.level()).getEntity(victimData.getSecond()) : null;
            if (!(second instanceof BerkianSheep)) return false;
            carried = second;
            victimData.clearSecond();
            CarryNetwork.syncSecond(victim, -1, 0);
        }
        take(attacker, carried, thief, 0);
        STOLEN_FROM.put(carried.getUUID(), victim.getUUID());
        thump(attacker);

        // For example, a slow factor of 0.5 gives 30 ticks. A factor that rounds to 0 applies no
        // slowness.
        int slowed = (int) Math.round(ROBBED_SLOWNESS_TICKS * BerkianStrength.slowFactor(victim));
        if (slowed > 0) victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, slowed));
        if (victim instanceof ServerPlayer player) {
            player.displayClientMessage(Component.translatable("message.berksheepmod.stolen",
                    attacker.getDisplayName()), true);
        }
        return true;
    }

    // ---- targeting ----

    /**
     * Adds the carry goals to joining mobs: fleeing while carrying, hostile mobs hunting
     * carriers, and witches buffing carriers.
     */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        // Each goal is added only if the mob lacks one of that class, so a mob joining a level
        // again does not get duplicates.
        if (mob instanceof PathfinderMob pathfinder
                && CarryOffsets.rules(mob.getType()).fleeWhenCarrying()
                && missing(pathfinder.goalSelector, FleeWhileCarryingGoal.class)) {
            pathfinder.goalSelector.addGoal(0, new FleeWhileCarryingGoal(pathfinder));
        }
        // Neutral mobs are left out even when they are also enemies.
        if (mob instanceof Enemy && !(mob instanceof NeutralMob)
                && missing(mob.targetSelector, HuntCarrierGoal.class)) {
            mob.targetSelector.addGoal(0, new HuntCarrierGoal(mob));
        }
        if (mob instanceof Witch witch && missing(witch.goalSelector, BuffCarrierGoal.class)) {
            witch.goalSelector.addGoal(1, new BuffCarrierGoal(witch));
        }
    }

    private static boolean missing(GoalSelector selector, Class<? extends Goal> type) {
        return selector.getAvailableGoals().stream()
                .noneMatch(wrapped -> type.isInstance(wrapped.getGoal()));
    }

    // ---- shared ----

    /** Whether the race lets the player handle the target; tells the player when it does not. */
    private static boolean raceAllows(Player player, @Nullable Entity target) {
        // No target, or a level that is not a server level, counts as allowed.
        if (target == null) return true;
        if (!(player.level() instanceof ServerLevel level)) return true;
        if (Races.mayHandle(level, player.getUUID(), target.getUUID())) return true;
        player.displayClientMessage(Component.translatable(
                "message.berksheepmod.race.not_yours"), true);
        return false;
    }

    @Nullable
    private static Entity carried(LivingEntity carrier) {
        CarryData data = dataOf(carrier);
        return data != null && data.isCarrying() ? find(carrier, data) : null;
    }

    // ---- attack lock ----

    /**
     * A player whose rules forbid attacking while carrying cannot attack unless everything
     * carried is light.
     */
    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        Player player = event.getEntity();
        CarryData data = dataOf(player);
        if (data == null || !data.isCarrying()) return;
        if (!CarryOffsets.rules(player.getType()).noAttack()) return;

        if (!allLight(player, data)) event.setCanceled(true);
    }

    /** Both carries are light. */
    private static boolean allLight(LivingEntity carrier, CarryData data) {
        if (!isLight(carried(carrier))) return false;
        return !data.hasSecond() || isLight(((ServerLevel) carrier.level()).getEntity(data.getSecond()));
    }

    /**
     * Whether a carried thing is light enough that its carrier acts as if empty handed: it has the
     * light-carryable tag.
     */
    public static boolean isLight(@Nullable Entity carried) {
        return carried != null && carried.getType().is(ModTags.Entities.LIGHT_CARRYABLE);
    }

    /** A carrier that dies drops both carries. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        dropAll(event.getEntity());
    }

    private static void dropAll(LivingEntity carrier) {
        // Each drop lets go through letGo, which moves a second carry up into the primary. So two
        // passes empty both slots. The loop ends early once drop finds nothing held.
        for (int i = 0; i < 2 && drop(carrier, Vec3.ZERO, null); i++) {
            // each drop promotes the second, which one more pass lets go too
        }
    }

    /** A player who leaves drops their carries if their rules say so. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        Player player = event.getEntity();
        if (CarryOffsets.rules(player.getType()).dropOnLogout()) dropAll(player);
        // A mount ridden by this player alone drops its carries too.
        if (player.getVehicle() instanceof LivingEntity mount && mount.hasExactlyOnePlayerPassenger()) {
            dropAll(mount);
        }
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getTarget() instanceof LivingEntity carrier)) return;
        if (!(event.getEntity() instanceof ServerPlayer watcher)) return;
        CarryData data = dataOf(carrier);
        if (data == null || !data.isCarrying()) return;
        Entity carried = find(carrier, data);
        // The last argument marks whether the sync is for the second slot.
        if (carried != null) CarryNetwork.syncTo(watcher, carrier, carried.getId(), data.getSlot(), false);
        if (data.hasSecond()) {
            Entity second = ((ServerLevel) carrier.level()).getEntity(data.getSecond());
            if (second != null) CarryNetwork.syncTo(watcher, carrier, second.getId(), data.getSecondSlot(), true);
        }
    }

    // ---- public bus ----

    /**
     * The carrier holding something for this player: the player, or the mount it sits on.
     * Null if neither carries.
     */
    @Nullable
    public static LivingEntity holderFor(Player player) {
        CarryData mine = dataOf(player);
        if (mine != null && mine.isCarrying()) return player;
        if (player.getVehicle() instanceof LivingEntity mount) {
            CarryData theirs = dataOf(mount);
            if (theirs != null && theirs.isCarrying()) return mount;
        }
        return null;
    }

    /** The carried thing's id, null when the carrier has no carry data. */
    @Nullable
    public static UUID carriedBy(LivingEntity carrier) {
        CarryData data = dataOf(carrier);
        return data == null ? null : data.getCarried();
    }

    public static boolean isCarrying(LivingEntity carrier) {
        CarryData data = dataOf(carrier);
        return data != null && data.isCarrying();
    }

    /** Either slot holds a {@link BerkianSheep}. */
    public static boolean holdsBerkianSheep(LivingEntity carrier) {
        CarryData data = dataOf(carrier);
        if (data == null || !data.isCarrying() || !(carrier.level() instanceof ServerLevel level)) return false;
        if (find(carrier, data) instanceof BerkianSheep) return true;
        return data.hasSecond() && level.getEntity(data.getSecond()) instanceof BerkianSheep;
    }

    /** Either slot holds a Berkian sheep or chicken. */
    public static boolean holdsBerkianFlock(LivingEntity carrier) {
        CarryData data = dataOf(carrier);
        if (data == null || !data.isCarrying() || !(carrier.level() instanceof ServerLevel level)) return false;
        if (isFlock(find(carrier, data))) return true;
        return data.hasSecond() && isFlock(level.getEntity(data.getSecond()));
    }

    private static boolean isFlock(@Nullable Entity entity) {
        return entity instanceof BerkianSheep || entity instanceof BerkianChicken;
    }

    /**
     * Remove and return the primary carried thing without dropping it to the world.
     * Null when not carrying.
     */
    @Nullable
    public static Entity takeCarried(Player player) {
        CarryData data = dataOf(player);
        if (data == null || !data.isCarrying()) return null;
        Entity carried = find(player, data);
        letGo(player, data);
        return carried;
    }

    /** Put a thing straight into an empty-handed player's first slot. True when it is taken. */
    public static boolean giveCarried(Player player, Entity carried) {
        CarryData data = dataOf(player);
        if (data == null || data.isCarrying()) return false;
        take(player, carried, data, 0);
        return true;
    }

    /**
     * Latch a caught thing onto a carrier mount, as its first carry or into a free seat spot.
     * False when the mount cannot carry or has no room.
     */
    public static boolean catchOnto(LivingEntity mount, Entity caught) {
        if (!CarryOffsets.isCarrier(mount.getType()) || CarryOffsets.slotCount(mount.getType()) <= 0) return false;
        CarryData data = dataOf(mount);
        if (data == null) return false;
        if (!data.isCarrying()) {
            // The catch is freed from any other carrier and holder block before this mount takes
            // it.
            releaseHolder(mount, caught); // free it from anyone else still holding it
            take(mount, caught, data, 0);
            thump(mount);
            return true;
        }
        // Refused when the mount is full, or when the catch is already its primary.
        if (!hasRoom(mount) || caught.getUUID().equals(data.getCarried())) return false;

        // The second carry goes to a free seat spot.
        int other = -1;
        // The loop stops at the first seat spot other than the primary's slot.
        for (int i = 0; i < CarryOffsets.slotCount(mount.getType()) && other < 0; i++) {
            if (i != data.getSlot() && CarryOffsets.isSeatSpot(CarryOffsets.slot(mount.getType(), i))) {
                other = i;
            }
        }
        if (other < 0) return false;

        releaseHolder(mount, caught);
        SheepHolderBlockEntity.releaseClaim(caught);
        data.setSecond(caught.getUUID(), other);
        caught.ejectPassengers();
        caught.stopRiding();
        CarryAnchor.hold(mount, caught, other, 1);
        CarryNetwork.syncSecond(mount, caught.getId(), other);
        STOLEN_FROM.remove(caught.getUUID());
        thump(mount);
        return true;
    }

    /**
     * Room for one more carry: empty, or a type that may hold two and holds only one.
     */
    public static boolean hasRoom(LivingEntity mount) {
        CarryData data = dataOf(mount);
        if (data == null) return false;
        return !data.isCarrying()
                || (CarryOffsets.twoAtOnce(mount.getType()) && !data.hasSecond());
    }

    /**
     * A carrier taking another's primary carry from them. The theft is recorded in
     * {@link #STOLEN_FROM}; the victim's second carry, if any, moves up into the freed slot.
     * False (unchanged) when either side cannot take part or the taker is occupied.
     */
    public static boolean stealFrom(LivingEntity from, LivingEntity to) {
        if (from == null || to == null || from == to) return false;
        // Thief and victim must share the same server level.
        if (!(from.level() instanceof ServerLevel level) || to.level() != from.level()) return false;
        CarryData victim = dataOf(from);
        if (victim == null || !victim.isCarrying()) return false;
        CarryData thief = dataOf(to);
        if (thief == null || thief.isCarrying()) return false;
        // A non-player thief must be a carrier type with at least one slot.
        if (!(to instanceof Player) && !(CarryOffsets.isCarrier(to.getType())
                && CarryOffsets.slotCount(to.getType()) > 0)) return false;
        Entity carried = find(from, victim);
        if (carried == null) return false;
        // A player thief must be allowed to handle it by the race.
        if (to instanceof Player player
                && !Races.mayHandle(level, player.getUUID(), carried.getUUID())) return false;
        letGo(from, victim);
        take(to, carried, thief, 0); // take() clears any old STOLEN_FROM mark; the new one is set below
        ThrownFall.caught(carried);
        STOLEN_FROM.put(carried.getUUID(), from.getUUID());
        thump(to);
        if (from instanceof ServerPlayer loser) {
            loser.displayClientMessage(Component.translatable("message.berksheepmod.stolen",
                    to.getDisplayName()), true);
        }
        return true;
    }

    /**
     * Whether an entity is being held by a carrier: no physics and no gravity.
     */
    public static boolean isHeld(Entity entity) {
        // Any entity with both flags set counts as held, whatever set them.
        return entity.noPhysics && entity.isNoGravity();
    }

    /**
     * Every nearby carrier other than the taker lets go of a held entity, from either slot, and
     * any holder block claim on it is released.
     */
    private static void releaseHolder(LivingEntity taker, Entity held) {
        // The search box is the held entity's bounds grown by 12 blocks on each side.
        if (!(held.level() instanceof ServerLevel level) || !isHeld(held)) return;
        UUID id = held.getUUID();
        for (LivingEntity other : level.getEntitiesOfClass(LivingEntity.class,
                held.getBoundingBox().inflate(HOLDER_SEARCH), candidate -> candidate != taker)) {
            CarryData data = dataOf(other);
            if (data == null || !data.isCarrying()) continue;
            if (id.equals(data.getCarried())) {
                letGo(other, data);
            } else if (data.hasSecond() && id.equals(data.getSecond())) {
                data.clearSecond();
                CarryNetwork.syncSecond(other, -1, 0);
            }
        }
        SheepHolderBlockEntity.releaseClaim(held);
    }

    /** Room for one catch into a player's arms: empty, or one carry with a second that fits. */
    public static boolean armsHaveRoom(Player player, Entity caught) {
        CarryData data = dataOf(player);
        if (data == null) return false;
        if (!data.isCarrying()) return true;
        if (data.hasSecond()) return false;
        Entity first = find(player, data);
        if (first == null) return false;
        // The condition covers the whole or-expression. When it holds, a second slot must still
        // exist.
        return (isLight(first) && isLight(caught)) || BerkianStrength.fullSet(player)
                ? otherSlot(player, data.getSlot()) >= 0 : false;
    }

    /**
     * Catch a thing straight into a player's arms if {@link #armsHaveRoom} allows it.
     * False (unchanged) otherwise.
     */
    public static boolean catchIntoArms(Player player, Entity caught) {
        if (!armsHaveRoom(player, caught)) return false;
        CarryData data = dataOf(player);
        if (data == null) return false;
        if (!data.isCarrying()) {
            take(player, caught, data, 0);
            thump(player);
            return true;
        }
        // takeSecond checks the light and full-set rule again and picks the slot.
        return takeSecond(player, caught, data);
    }

    /**
     * Throw the primary carry with the given velocity, noting the throw for the race and the
     * thrower for fall handling. True when something was thrown.
     */
    public static boolean launch(LivingEntity carrier, Vec3 velocity) {
        if (carrier.level().isClientSide) return false;
        CarryData data = dataOf(carrier);
        if (data == null || !data.isCarrying()) return false;
        Entity carried = find(carrier, data);
        // A carry that cannot be found is let go without counting as a throw. A second carry, if
        // any, moves up into the primary.
        if (carried == null) {
            letGo(carrier, data);
            return false;
        }
        if (carrier.level() instanceof ServerLevel server) {
            // The throw is credited to the carrier, or to a racing player riding it.
            UUID credit = carrier.getUUID();
            // The controlling passenger is preferred, then the first passenger. Credit goes to
            // them only when they are a player in a race.
            Entity rider = carrier.getControllingPassenger() != null
                    ? carrier.getControllingPassenger() : carrier.getFirstPassenger();
            if (rider instanceof Player player && rider != carrier
                    && Races.raceOf(server, player.getUUID()).isPresent()) {
                credit = player.getUUID();
            }
            Races.noteThrow(server, carried.getUUID(), credit);
        }
        // The thrower is the carrying player, or the player riding the carrier.
        if (carrier instanceof ServerPlayer thrower) {
            ThrownFall.noteThrower(carried, thrower);
        } else if (carrier.getFirstPassenger() instanceof ServerPlayer rider) {
            ThrownFall.noteThrower(carried, rider);
        }
        // The carry is released with its velocity before the carrier's data lets go of it.
        CarryAnchor.release(carried, velocity);
        letGo(carrier, data);
        return true;
    }

    /**
     * Pass the carried thing to the nearest empty-handed player of a team.
     *
     * @param team  whose players may receive
     * @param range the maximum distance from the passer
     * @return the receiver, null when no one qualifies
     */
    @Nullable
    public static Player passToTeammate(ServerPlayer from, TeamPattern team, int range) {
        CarryData mine = dataOf(from);
        // An empty team or an empty-handed passer passes nothing.
        if (mine == null || !mine.isCarrying() || team.isEmpty()) return null;
        Entity carried = find(from, mine);
        if (carried == null) return null;

        ServerPlayer best = null;
        // Distances are compared squared. For example, range 8 allows up to 64, so anyone more
        // than 8 blocks away is skipped. An equal distance replaces the earlier pick, so a tie
        // goes to the later player.
        double nearest = (double) range * range;
        for (ServerPlayer other : from.serverLevel().players()) {
            if (other == from || !team.equals(Races.teamOf(from.serverLevel(), other.getUUID()))) continue;
            CarryData theirs = dataOf(other);
            if (theirs == null || theirs.isCarrying()) continue;
            double distance = other.distanceToSqr(from);
            if (distance > nearest) continue;
            nearest = distance;
            best = other;
        }
        if (best == null) return null;

        CarryData theirs = dataOf(best);
        if (theirs == null) return null;
        letGo(from, mine);
        take(best, carried, theirs, 0);
        // Read and removed by passedBy, so each pass is reported once.
        PASSED_BY.put(carried.getUUID(), from.getUUID()); // consumed by passedBy
        thump(best);
        return best;
    }

    private static void take(LivingEntity carrier, Entity carried, CarryData data, int slot) {
        SheepHolderBlockEntity.releaseClaim(carried); // free it from any holder block
        data.setCarried(carried.getUUID());
        data.setSlot(slot);
        // The carried entity sheds its riders and leaves any vehicle before it is anchored to the
        // carrier.
        carried.ejectPassengers();
        carried.stopRiding();
        CarryAnchor.hold(carrier, carried, slot, 1);
        CarryNetwork.sync(carrier, carried.getId(), slot);
        if (carrier instanceof ServerPlayer player && carried instanceof Sheep) {
            ModAdvancements.award(player, "shepherds_shoulder");
        }
        // Awarded when a non-player carrier that has a mount config is ridden by a player.
        if (!(carrier instanceof Player) && CarryConfig.mount(EntityType.getKey(carrier.getType())) != null
                && carrier.getFirstPassenger() instanceof ServerPlayer rider) {
            ModAdvancements.award(rider, "dragon_riders_cargo");
        }
        // Retaking something stolen from you earns an advancement.
        UUID robbed = STOLEN_FROM.remove(carried.getUUID());
        if (robbed != null && carrier instanceof ServerPlayer owner && owner.getUUID().equals(robbed)) {
            ModAdvancements.award(owner, "stolen_goods");
        }
    }

    /** Who each carried thing was stolen from, cleared when it is next taken. */
    private static final Map<UUID, UUID> STOLEN_FROM = new HashMap<>();
    private static final Map<UUID, UUID> PASSED_BY = new HashMap<>();

    /** Who this carried thing was stolen from, if anyone; the mark stays. */
    @Nullable
    public static UUID stolenFrom(UUID carried) {
        return STOLEN_FROM.get(carried);
    }

    /** Who just passed this thing over, if anyone; the entry is consumed. */
    @Nullable
    public static UUID passedBy(UUID sheep) {
        // Removing the entry means a second call returns null.
        return PASSED_BY.remove(sheep);
    }

    /**
     * Give up the primary; a second one steps up into its place rather than leaving with the
     * first.
     */
    private static void letGo(LivingEntity carrier, CarryData data) {
        // clear() runs before promote() so the primary is empty when the second is moved up into
        // it. When promote() reports a move, the second slot is synced empty and the new primary
        // is synced in its place.
        data.clear();
        if (data.promote()) {
            Entity next = find(carrier, data);
            CarryNetwork.syncSecond(carrier, -1, 0);
            if (next != null) {
                CarryNetwork.sync(carrier, next.getId(), data.getSlot());
                return;
            }
            // The promoted second could not be found in the level, so it is cleared too, leaving
            // the carrier empty-handed.
            data.clear();
        }
        CarryNetwork.sync(carrier, -1, 0);
    }

    /**
     * Put the primary carry into the world and release it with the given velocity.
     *
     * @param at where to place it; null, or a spot without room, places it at the position of
     *           the carrier's root vehicle
     * @return false when there was nothing to drop
     */
    private static boolean drop(LivingEntity carrier, Vec3 velocity, @Nullable Vec3 at) {
        if (carrier.level().isClientSide) return false;
        CarryData data = dataOf(carrier);
        if (data == null || !data.isCarrying()) return false;
        Entity carried = find(carrier, data);
        if (carried != null) {
            // Placement falls back to the root vehicle's position, so a mounted carrier drops at
            // the bottom of the stack. That fallback spot is not checked for room.
            Vec3 ground = carrier.getRootVehicle().position();
            Vec3 target = at != null ? at : ground;
            if (!carrier.level().noCollision(carried,
                    carried.getType().getSpawnAABB(target.x, target.y, target.z))) {
                target = ground; // no room there
            }
            carried.setPos(target.x, target.y, target.z);
            CarryAnchor.release(carried, velocity);
        }
        // Reached even when the carry could not be found, which clears a stale carry and still
        // reports a drop.
        letGo(carrier, data);
        return true;
    }

    private static void thump(Entity near) {
        RaceSounds.sheepHandled(near);
    }

    @Nullable
    private static CarryData dataOf(LivingEntity entity) {
        // Null when the entity has no carry capability.
        return CarryCapability.CARRY.of(entity).orElse(null);
    }

    @Nullable
    private static Entity find(LivingEntity carrier, CarryData data) {
        // Casts to ServerLevel, so callers must be on the server. Returns null when the id is not
        // loaded in this level.
        return ((ServerLevel) carrier.level()).getEntity(data.getCarried());
    }
}
