// Stand-in for Minecraft's Goal (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public abstract boolean canUse();
    public boolean canContinueToUse() { return canUse(); }
    public boolean isInterruptable() { return true; }
    public void start() { }
    public void stop() { }
    public boolean requiresUpdateEveryTick() { return false; }
    public void tick() { }
    public void setFlags(EnumSet<Flag> flags) { this.flags.clear(); this.flags.addAll(flags); }
    public EnumSet<Flag> getFlags() { return flags; }
    protected int adjustedTickDelay(int ticks) { return requiresUpdateEveryTick() ? ticks : reducedTickDelay(ticks); }
    protected static int reducedTickDelay(int ticks) { return (ticks + 1) / 2; }

    public enum Flag { MOVE, LOOK, JUMP, TARGET }
}
