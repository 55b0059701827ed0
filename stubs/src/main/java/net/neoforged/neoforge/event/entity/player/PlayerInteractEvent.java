// Stand-in for net.neoforged.neoforge.event.entity.player.PlayerInteractEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.event.entity.player;

public class PlayerInteractEvent {
    public static class EntityInteract {
    }
    public static class EntityInteractSpecific {
    }
    public static class LeftClickBlock {
    }
    public static class LeftClickEmpty {
    }
    public static class RightClickBlock {
    }
    public static class RightClickItem {
    }
}
