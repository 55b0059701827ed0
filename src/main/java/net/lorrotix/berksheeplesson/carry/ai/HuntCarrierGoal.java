package net.lorrotix.berksheeplesson.carry.ai;

import net.lorrotix.berksheeplesson.carry.CarryHandler;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;

/**
 * Targets players whose holder carries a berk sheep, at twice the usual follow distance.
 * Mobs that are carrying something themselves don't hunt.
 */
public class HuntCarrierGoal extends NearestAttackableTargetGoal<Player> {
    /** Multiplier on the mob's follow distance. */
    private static final double RANGE_MULTIPLIER = 2.0;

    private static final int SCAN_INTERVAL = 10;

    public HuntCarrierGoal(Mob mob) {
        // Rescans at random with an interval of 10. The player need not be visible or reachable.
        super(mob, Player.class, SCAN_INTERVAL, false, false, HuntCarrierGoal::isPrize);
    }

    private static boolean isPrize(LivingEntity candidate) {
        if (!(candidate instanceof Player player)) return false;
        // Whether the player counts depends on what holderFor returns for it. If that is null, the
        // player is never a prize.
        LivingEntity holder = CarryHandler.holderFor(player);
        return holder != null && CarryHandler.holdsBerkianSheep(holder);
    }

    @Override
    protected double getFollowDistance() {
        // For example, a follow distance of 16 becomes 32.
        return super.getFollowDistance() * RANGE_MULTIPLIER;
    }

    @Override
    public boolean canUse() {
        // A mob that is carrying something doesn't hunt.
        return !CarryHandler.isCarrying(this.mob) && super.canUse();
    }

    @Override
    public boolean canContinueToUse() {
        // A hunt already in progress stops as soon as the mob picks something up.
        if (CarryHandler.isCarrying(this.mob)) return false;
        LivingEntity current = this.mob.getTarget();
        // The chase ends once the player's holder no longer holds a berk sheep.
        return current != null && isPrize(current) && super.canContinueToUse();
    }
}
