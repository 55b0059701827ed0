// Stand-in for Minecraft's ServerBossEvent (1.21.1 API): only what berksheepmod calls.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossEvent.BossBarColor color, BossEvent.BossBarOverlay overlay) {
        super(java.util.UUID.randomUUID(), name, color, overlay);
    }

    // The player's client follows the bars it was given (see ServerPlayer.bossEvents) on its next tick.
    public void addPlayer(ServerPlayer player) { if (players.add(player)) player.bossEvents().add(this); }
    public void removePlayer(ServerPlayer player) { if (players.remove(player)) player.bossEvents().remove(this); }
    public Collection<ServerPlayer> getPlayers() { return Set.copyOf(players); }
    public boolean isVisible() { return visible; }
}
