// Stand-in for Minecraft's NonTameRandomTargetGoal (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

public class NonTameRandomTargetGoal<T extends LivingEntity> extends NearestAttackableTargetGoal<T> {
    private final TamableAnimal tamableMob;

    public NonTameRandomTargetGoal(TamableAnimal mob, Class<T> targetType, boolean mustSee, @Nullable Predicate<LivingEntity> selector) {
        super(mob, targetType, 10, mustSee, false, selector);
        this.tamableMob = mob;
    }

    @Override
    public boolean canUse() { return !tamableMob.isTame() && super.canUse(); }
    @Override
    public boolean canContinueToUse() { return targetConditions != null ? targetConditions.test(mob, target) : super.canContinueToUse(); }
}
