// Stand-in for net.minecraft.world.entity.ai.goal.LookAtPlayerGoal (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.ai.goal;

public class LookAtPlayerGoal {
}
