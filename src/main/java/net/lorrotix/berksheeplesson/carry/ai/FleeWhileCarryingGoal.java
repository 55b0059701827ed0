package net.lorrotix.berksheeplesson.carry.ai;

import net.lorrotix.berksheeplesson.carry.CarryHandler;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.player.Player;

/**
 * While a mob carries a berk sheep it runs from players and from anything ridden by a player.
 * The goal lapses as soon as nothing is held.
 */
public class FleeWhileCarryingGoal extends AvoidEntityGoal<LivingEntity> {
    /** Distance within which a threat triggers the flight. */
    private static final float FLEE_RADIUS = 12f;

    private static final double WALK_SPEED = 1.0;
    private static final double SPRINT_SPEED = 1.3;

    private final PathfinderMob thief;

    public FleeWhileCarryingGoal(PathfinderMob mob) {
        // 12 blocks is the threat radius. The mob walks at 1.0 and moves at 1.3 when the threat is
        // close.
        super(mob, LivingEntity.class, FLEE_RADIUS, WALK_SPEED, SPRINT_SPEED,
            FleeWhileCarryingGoal::isThreat);
        this.thief = mob;
    }

    /**
     * Players that aren't spectating, or any entity with a player riding it.
     */
    private static boolean isThreat(LivingEntity candidate) {
        // Spectators never count as a threat.
        if (candidate instanceof Player player) return !player.isSpectator();
        // Only direct passengers are checked; a player riding a passenger does not count.
        return candidate.getPassengers().stream().anyMatch(Player.class::isInstance);
    }

    private boolean carrying() {
        return CarryHandler.holdsBerkianSheep(thief);
    }

    @Override
    public boolean canUse() {
        // The carry check runs first, so the entity scan in super is skipped when nothing is held.
        return carrying() && super.canUse();
    }

    @Override
    public boolean canContinueToUse() {
        // Stops as soon as the sheep is no longer held.
        return carrying() && super.canContinueToUse();
    }

    @Override
    public void start() {
        // Clears the target after super.start, so the mob runs instead of attacking.
        super.start();
        // Give up the current target while fleeing.
        thief.setTarget(null);
    }
}
