package net.lorrotix.berksheeplesson.paint;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Holds creatures still. {@link #toggle} holds or releases one; a held creature is pinned every
 * server tick until it is released or dies, its holder leaves the level or moves more than
 * {@link #HOLDER_RANGE} blocks from it, {@link #MAX_TICKS} pass, or the server stops.
 * Aggressive mobs refuse the hold. The held state is synced to trackers.
 */
@EventBusSubscriber(modid = "berksheepmod")
public final class PaintHold {
    /**
     * The countdown only advances on ticks where the hold survives.
     */
    private static final int MAX_TICKS = 24000; //20 minutes
    /**
     * Compared squared in watched().
     */
    private static final double HOLDER_RANGE = 64; //blocks between the holder and the hold position

    /**
     * Holds the pose captured when the hold started, which pin() restores every tick. ticksLeft
     * drops by one per pinned tick.
     */
    private record Held(java.util.UUID holder, net.minecraft.world.phys.Vec3 pos, float yRot, float xRot,
                        float headRot, float bodyRot, int ticksLeft) {
        Held ticked() {
            return new Held(this.holder, this.pos, this.yRot, this.xRot, this.headRot, this.bodyRot, this.ticksLeft - 1);
        }
    }

    /**
     * Server-side only, keyed by dimension and then by entity UUID. It is not saved.
     */
    private static final java.util.Map<ResourceKey<Level>, java.util.Map<java.util.UUID, Held>> LEVELS = new java.util.HashMap<>();

    private PaintHold() {
    }

    /** Client-side mirror of held entity ids, synced by {@link PaintNetwork}. */
    private static final java.util.Set<Integer> CLIENT_HELD = new java.util.HashSet<>();

    /**
     * Keyed by network entity id, the id the packets carry. Repeated adds or removes have no
     * further effect.
     */
    public static void clientHeld(int id, boolean held) {
        if (held) {
            CLIENT_HELD.add(id);
        } else {
            CLIENT_HELD.remove(id);
        }
    }

    public static void clientForgetAll() {
        CLIENT_HELD.clear();
    }

    /**
     * @return whether the entity is held (server: the held map; client: the synced id set)
     */
    public static boolean still(net.minecraft.world.entity.Entity entity) {
        net.minecraft.world.level.Level level = entity.level();
        if (level == null) {
            return false;
        }
        if (level.isClientSide) {
            // The isEmpty test is only a shortcut. It gives the same result as contains alone.
            return !CLIENT_HELD.isEmpty() && CLIENT_HELD.contains(entity.getId());
        }
        return !LEVELS.isEmpty() && isHeld(level, entity);
    }

    /** @return whether the entity is held in this level */
    public static boolean isHeld(net.minecraft.world.level.Level level, net.minecraft.world.entity.Entity entity) {
        java.util.Map<java.util.UUID, Held> held = LEVELS.get(level.dimension());
        return held != null && held.containsKey(entity.getUUID());
    }

    /** Toggles the hold on the target; returns the chat message. */
    public static Component toggle(ServerLevel level, LivingEntity target, ServerPlayer holder) {
        java.util.Map<java.util.UUID, Held> held =
                LEVELS.computeIfAbsent(level.dimension(), d -> new java.util.HashMap<>());
        // Any player can release a held creature. The holder is not checked.
        if (held.remove(target.getUUID()) != null) {
            PaintNetwork.holding(target, false);
            return Component.translatable("message.berksheepmod.paint.released", target.getDisplayName());
        }
        // Aggression is checked only when a hold starts. Because releasing comes first, a creature
        // that turns aggressive while held can still be released.
        if (target instanceof Mob mob && (mob.getTarget() != null || mob.isAggressive())) {
            return Component.translatable("message.berksheepmod.paint.hold_aggro", target.getDisplayName());
        }
        // Position and rotations are captured now and restored every tick by pin().
        held.put(target.getUUID(),
                new Held(holder.getUUID(), target.position(), target.getYRot(), target.getXRot(),
                        target.yHeadRot, target.yBodyRot, MAX_TICKS));
        PaintNetwork.holding(target, true);
        return Component.translatable("message.berksheepmod.paint.held", target.getDisplayName());
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        java.util.Map<java.util.UUID, Held> held = LEVELS.get(level.dimension());
        if (held == null || held.isEmpty()) {
            return;
        }
        // Removals are collected and applied after the loop. Removing during iteration would
        // throw, while setValue is allowed.
        List<java.util.UUID> letGo = new java.util.ArrayList<>();
        for (var entry : held.entrySet()) {
            Held hold = entry.getValue();
            // An unloaded entity reads as null here and is released like a dead one.
            net.minecraft.world.entity.Entity entity = level.getEntity(entry.getKey());
            // ticksLeft is checked before pinning, so a hold pins from 24000 down to 1: 24000
            // ticks in all.
            if (!(entity instanceof LivingEntity creature) || !creature.isAlive()
                    || hold.ticksLeft() <= 0 || !watched(level, hold)) {
                letGo.add(entry.getKey());
                if (entity != null) {
                    // Trackers are only told about the release when the entity still exists.
                    PaintNetwork.holding(entity, false);
                }
                continue;
            }
            pin(creature, hold);
            // The record is immutable, so the counted-down copy replaces it.
            entry.setValue(hold.ticked());
        }
        letGo.forEach(held::remove);
        if (held.isEmpty()) {
            // Removing the empty map lets still() return early through LEVELS.isEmpty().
            LEVELS.remove(level.dimension());
        }
    }

    /** @return whether the holder is in the level and close enough to hold the creature */
    private static boolean watched(ServerLevel level, Held hold) {
        ServerPlayer holder = level.getServer().getPlayerList().getPlayer(hold.holder());
        // Measured from the hold position. A holder who is offline or in another level also ends
        // the hold.
        return holder != null && holder.level() == level && holder.position().distanceToSqr(hold.pos()) <= HOLDER_RANGE * HOLDER_RANGE;
    }

    private static void pin(LivingEntity creature, Held hold) {
        creature.setDeltaMovement(Vec3.ZERO);
        creature.hasImpulse = false; //clients shouldn't extrapolate the stopped creature
        creature.fallDistance = 0;
        creature.setPos(hold.pos());
        // The old-position fields are set alongside setPos.
        creature.xo = hold.pos().x; //no interpolation rubber-banding for watchers
        creature.yo = hold.pos().y;
        creature.zo = hold.pos().z;
        creature.setYRot(hold.yRot());
        creature.yRotO = hold.yRot();
        creature.setXRot(hold.xRot());
        creature.xRotO = hold.xRot();
        creature.yHeadRot = hold.headRot();
        creature.yHeadRotO = hold.headRot();
        creature.yBodyRot = hold.bodyRot();
        creature.yBodyRotO = hold.bodyRot();
        creature.walkAnimation.setSpeed(0); //otherwise the walk animation keeps playing
        if (creature instanceof Mob mob) {
            mob.getNavigation().stop(); //drop any current path
            mob.setJumping(false);
            // Speed 0 keeps the move control from pushing the creature anywhere.
            mob.getMoveControl().setWantedPosition(hold.pos().x, hold.pos().y, hold.pos().z, 0); //stay put
        }
    }

    /** Drops every hold. */
    public static void forgetAll() {
        // Clears only the server map. The client mirror is cleared by clientForgetAll.
        LEVELS.clear();
    }

    @SubscribeEvent
    public static void onStopping(ServerStoppingEvent event) {
        forgetAll();
    }
}
