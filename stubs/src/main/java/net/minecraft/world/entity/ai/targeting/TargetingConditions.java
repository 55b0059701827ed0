// Stand-in for Minecraft's TargetingConditions (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.ai.targeting;

import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class TargetingConditions {
    private final boolean isCombat;
    private double range = -1.0;
    private boolean checkLineOfSight = true;
    @Nullable private Predicate<LivingEntity> selector;

    private TargetingConditions(boolean isCombat) { this.isCombat = isCombat; }

    public static TargetingConditions forCombat() { return new TargetingConditions(true); }

    public TargetingConditions range(double range) { this.range = range; return this; }
    public TargetingConditions ignoreLineOfSight() { checkLineOfSight = false; return this; }
    public TargetingConditions selector(@Nullable Predicate<LivingEntity> selector) { this.selector = selector; return this; }

    public boolean test(@Nullable LivingEntity looker, LivingEntity target) {
        if (looker == target || target.isSpectator() || !target.isAlive()) return false;
        if (selector != null && !selector.test(target)) return false;
        if (looker == null) return !isCombat || !target.isInvulnerable();
        if (isCombat && (target.isInvulnerable() || !looker.canAttack(target))) return false;
        // Uses the plain range; Minecraft's shrinks it by the target's visibility, such as for
        // invisibility or sneaking, with a floor of 2 blocks.
        if (range > 0.0 && looker.distanceToSqr(target.getX(), target.getY(), target.getZ()) > range * range) return false;
        return !checkLineOfSight || !(looker instanceof Mob mob) || mob.getSensing().hasLineOfSight(target);
    }
}
