// Stand-in for Minecraft's ServerboundContainerClosePacket (1.21.1 API): the client closed a menu's screen.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;

public class ServerboundContainerClosePacket implements Packet<PacketListener> {
    private final int containerId;

    public ServerboundContainerClosePacket(int containerId) {
        this.containerId = containerId;
    }

    public int getContainerId() {
        return containerId;
    }
}
