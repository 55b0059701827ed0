// Stand-in for net.minecraft.world.entity.ai.goal.Goal (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.ai.goal;

public class Goal {
    public static class Flag {
    }
}
