// Stand-in for net.neoforged.neoforge.event.OnDatapackSyncEvent (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.event;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.neoforged.bus.api.Event;

/** Data packs are sent to one joining player, or to everyone (player null) after /reload. */
public class OnDatapackSyncEvent extends Event {
    private final PlayerList playerList;
    private final ServerPlayer player;

    public OnDatapackSyncEvent(PlayerList playerList, ServerPlayer player) {
        this.playerList = playerList;
        this.player = player;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerPlayer getPlayer() {
        return player;
    }
}
