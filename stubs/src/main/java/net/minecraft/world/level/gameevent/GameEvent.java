// Stand-in for net.minecraft.world.level.gameevent.GameEvent (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.gameevent;

public class GameEvent {
    public static class Context {
    }
}
