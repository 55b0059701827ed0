// Stand-in for Minecraft's BreedGoal (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import javax.annotation.Nullable;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Animal;

public class BreedGoal extends Goal {
    protected final Animal animal;
    private final double speedModifier;
    @Nullable protected Animal partner;
    private int loveTime;

    public BreedGoal(Animal animal, double speed) {
        this.animal = animal;
        this.speedModifier = speed;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (!animal.isInLove()) return false;
        partner = null;
        double best = Double.MAX_VALUE;
        for (Animal other : animal.level().getEntitiesOfClass(animal.getClass(), animal.getBoundingBox().inflate(8.0))) {
            if (animal.canMate(other) && animal.distanceToSqr(other) < best) { partner = other; best = animal.distanceToSqr(other); }
        }
        return partner != null;
    }
    @Override
    public boolean canContinueToUse() { return partner != null && partner.isAlive() && partner.isInLove() && loveTime < 60; }
    @Override
    public void stop() { partner = null; loveTime = 0; }
    @Override
    public void tick() {
        animal.getLookControl().setLookAt(partner, 10.0F, animal.getMaxHeadXRot());
        animal.getNavigation().moveTo(partner, speedModifier);
        loveTime++;
        if (loveTime >= adjustedTickDelay(60) && animal.distanceToSqr(partner) < 9.0 && animal.level() instanceof ServerLevel server) {
            animal.spawnChildFromBreeding(server, partner);
        }
    }
}
