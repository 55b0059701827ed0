// Stand-in for Minecraft's MultiPlayerGameMode (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

/** The client's side of its game mode. Container button clicks are queued for the server to take. */
public class MultiPlayerGameMode {
    private boolean survivalLike = true;
    private final List<int[]> sentClicks = new ArrayList<>();
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(net.minecraft.client.Minecraft minecraft, ClientPacketListener connection) {
        this.connection = connection;
    }

    public MultiPlayerGameMode() {
        this(null, null);
    }

    public void setSurvivalLike(boolean survivalLike) {
        this.survivalLike = survivalLike;
    }

    public boolean canHurtPlayer() {
        return survivalLike;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        sentClicks.add(new int[] {containerId, buttonId});
        if (connection != null) connection.sendButtonClick(containerId, buttonId);
    }

    /** The container button clicks sent and not yet taken, oldest first, as {container id, button id}. */
    public List<int[]> sentClicks() {
        return sentClicks;
    }
}
