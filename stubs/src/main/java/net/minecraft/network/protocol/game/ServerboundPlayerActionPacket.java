// Stand-in for Minecraft's ServerboundPlayerActionPacket (1.21.1 API): only the block-breaking actions the server's game mode takes.
package net.minecraft.network.protocol.game;

public class ServerboundPlayerActionPacket {
    public enum Action {
        START_DESTROY_BLOCK,
        ABORT_DESTROY_BLOCK,
        STOP_DESTROY_BLOCK
    }
}
