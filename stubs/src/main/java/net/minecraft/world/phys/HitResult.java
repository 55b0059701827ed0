// Stand-in for net.minecraft.world.phys.HitResult (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.phys;

public class HitResult {
    public static class Type {
    }
}
