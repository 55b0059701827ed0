// Stand-in for Minecraft's LocalPlayer (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    public Input input = new Input();
    protected final Minecraft minecraft;
    /** The client's end of its connection (the stand-in client sets it once joined). */
    public net.minecraft.client.multiplayer.ClientPacketListener connection;

    /** Stand-in constructor: the real one also takes the connection, stats and recipe book. */
    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
    }

    // what the client shows in its chat and action bar, kept for whoever reads the client's screen
    private final java.util.List<net.minecraft.network.chat.Component> messages = new java.util.ArrayList<>();

    @Override
    public void displayClientMessage(net.minecraft.network.chat.Component message, boolean actionBar) {
        messages.add(message);
    }

    @Override
    public void sendSystemMessage(net.minecraft.network.chat.Component message) {
        messages.add(message);
    }

    public java.util.List<net.minecraft.network.chat.Component> receivedMessages() {
        return messages;
    }

    /** Closing the menu tells the server (the game's close packet), then closes it here with its screen. */
    @Override
    public void closeContainer() {
        if (connection != null && containerMenu != null) {
            connection.send(new net.minecraft.network.protocol.game.ServerboundContainerClosePacket(containerMenu.containerId));
        }
        clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        super.closeContainer();
        minecraft.setScreen(null);
    }

    /** The death screen's Respawn button: the client asks the server to bring its player back. */
    public void respawn() {
        if (connection != null) connection.sendRespawn();
    }

    /** The swing goes to the server too, as the game's swing packet does. */
    @Override
    public void swing(net.minecraft.world.InteractionHand hand) {
        super.swing(hand);
        if (connection != null) connection.sendSwing(hand);
    }

    /** The client's player plays in the mode its connection was told. */
    @Override
    public boolean isSpectator() {
        return minecraft.gameMode.getPlayerMode() == net.minecraft.world.level.GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return minecraft.gameMode.getPlayerMode().isCreative();
    }

    @Override
    public boolean isLocalPlayer() {
        return true;
    }
}
