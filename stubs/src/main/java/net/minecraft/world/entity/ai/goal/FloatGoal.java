// Stand-in for Minecraft's FloatGoal (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        // Unlike vanilla, never sets the navigation's can-float option.
        setFlags(EnumSet.of(Flag.JUMP));
    }

    @Override
    public boolean canUse() { return mob.isInWater() || mob.isInLava(); }
    @Override
    public boolean requiresUpdateEveryTick() { return true; }
    @Override
    public void tick() { if (mob.getRandom().nextFloat() < 0.8F) mob.getJumpControl().jump(); }
}
