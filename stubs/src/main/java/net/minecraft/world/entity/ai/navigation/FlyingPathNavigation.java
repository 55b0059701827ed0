// Stand-in for net.minecraft.world.entity.ai.navigation.FlyingPathNavigation (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.entity.ai.navigation;

public class FlyingPathNavigation {
}
