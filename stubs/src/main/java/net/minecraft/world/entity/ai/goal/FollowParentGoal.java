// Stand-in for Minecraft's FollowParentGoal (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.ai.goal;

import javax.annotation.Nullable;
import net.minecraft.world.entity.animal.Animal;

public class FollowParentGoal extends Goal {
    private final Animal animal;
    @Nullable private Animal parent;
    private final double speedModifier;

    public FollowParentGoal(Animal animal, double speed) {
        this.animal = animal;
        this.speedModifier = speed;
    }

    @Override
    public boolean canUse() {
        if (animal.getAge() >= 0) return false;
        parent = null;
        double best = Double.MAX_VALUE;
        for (Animal other : animal.level().getEntitiesOfClass(animal.getClass(), animal.getBoundingBox().inflate(8.0, 4.0, 8.0))) {
            double d = animal.distanceToSqr(other);
            if (other.getAge() >= 0 && d < best) { parent = other; best = d; }
        }
        return parent != null && best >= 9.0;
    }
    @Override
    public boolean canContinueToUse() {
        if (animal.getAge() >= 0 || parent == null || !parent.isAlive()) return false;
        double d = animal.distanceToSqr(parent);
        return d >= 9.0 && d <= 256.0;
    }
    @Override
    public void stop() { parent = null; }
    /**
     * Asks for a new path on every tick, whereas vanilla re-paths only when a countdown of
     * adjustedTickDelay(10) ticks runs out.
     */
    @Override
    public void tick() { if (parent != null) animal.getNavigation().moveTo(parent, speedModifier); }
}
