// Stand-in for net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    private final LocalPlayer player;

    /**
     * The game mode is dropped here; NeoForge keeps it for getMultiPlayerGameMode.
     */
    protected ClientPlayerNetworkEvent(MultiPlayerGameMode multiPlayerGameMode, LocalPlayer player) {
        this.player = player;
    }

    public LocalPlayer getPlayer() {
        return player;
    }

    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn(MultiPlayerGameMode multiPlayerGameMode, LocalPlayer player) {
            super(multiPlayerGameMode, player);
        }
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(MultiPlayerGameMode multiPlayerGameMode, LocalPlayer player) {
            super(multiPlayerGameMode, player);
        }
    }
}
