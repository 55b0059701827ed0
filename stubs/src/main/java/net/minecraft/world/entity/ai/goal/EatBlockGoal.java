// Stand-in for Minecraft's EatBlockGoal (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;

public class EatBlockGoal extends Goal {
    private final Mob mob;
    private int eatAnimationTick;

    public EatBlockGoal(Mob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        if (mob.getRandom().nextInt(mob.isBaby() ? 50 : 1000) != 0) return false;
        BlockPos pos = mob.blockPosition();
        return mob.level().getBlockState(pos).is(Blocks.SHORT_GRASS) || mob.level().getBlockState(pos.below()).is(Blocks.GRASS_BLOCK);
    }
    @Override
    public void start() {
        eatAnimationTick = adjustedTickDelay(40);
        mob.level().broadcastEntityEvent(mob, (byte) 10);
        mob.getNavigation().stop();
    }
    @Override
    public void stop() { eatAnimationTick = 0; }
    @Override
    public boolean canContinueToUse() { return eatAnimationTick > 0; }
    @Override
    public void tick() {
        eatAnimationTick = Math.max(0, eatAnimationTick - 1);
        if (eatAnimationTick != adjustedTickDelay(4)) return;
        BlockPos pos = mob.blockPosition();
        // Minecraft skips the block change when mob griefing is off but still calls ate(); this
        // stub always changes the block.
        if (mob.level().getBlockState(pos).is(Blocks.SHORT_GRASS)) {
            mob.level().destroyBlock(pos, false);
            mob.ate();
        } else if (mob.level().getBlockState(pos.below()).is(Blocks.GRASS_BLOCK)) {
            mob.level().setBlock(pos.below(), Blocks.DIRT.defaultBlockState(), 2);
            mob.ate();
        }
    }
}
