// Stand-in for Minecraft's TemptGoal (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class TemptGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speedModifier;
    private final Predicate<ItemStack> items;
    /**
     * canScare is never read here, unlike Minecraft.
     */
    private final boolean canScare;
    @Nullable protected Player player;
    private int calmDown;

    public TemptGoal(PathfinderMob mob, double speed, Predicate<ItemStack> items, boolean canScare) {
        this.mob = mob;
        this.speedModifier = speed;
        this.items = items;
        this.canScare = canScare;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    private boolean shouldFollow(Player p) { return !p.isSpectator() && (items.test(p.getMainHandItem()) || items.test(p.getOffhandItem())); }
    @Override
    public boolean canUse() {
        if (calmDown > 0) { calmDown--; return false; }
        // Tests only the one nearest player; Minecraft's goal takes the nearest player holding a
        // tempting item.
        player = mob.level().getNearestPlayer(mob.getX(), mob.getY(), mob.getZ(), 10.0, false);
        return player != null && shouldFollow(player);
    }
    @Override
    public boolean canContinueToUse() { return player != null && player.isAlive() && shouldFollow(player) && mob.distanceToSqr(player) < 100.0; }
    @Override
    public void stop() { player = null; mob.getNavigation().stop(); calmDown = reducedTickDelay(100); }
    @Override
    public void tick() {
        mob.getLookControl().setLookAt(player, mob.getMaxHeadYRot() + 20, mob.getMaxHeadXRot());
        if (mob.distanceToSqr(player) < 6.25) mob.getNavigation().stop();
        else mob.getNavigation().moveTo(player, speedModifier);
    }
}
