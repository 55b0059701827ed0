// Stand-in for Minecraft's DeathScreen (1.21.1 API): the screen the client opens when its player dies.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Its Respawn button asks the server to bring the player back; the screen closes once the client plays the new player. */
public class DeathScreen extends Screen {
    public DeathScreen() {
        super(Component.translatable("deathScreen.title"));
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("deathScreen.respawn"), button -> {
            button.active = false;
            minecraft.player.respawn();
        }).bounds(width / 2 - 100, height / 4 + 72, 200, 20).build());
    }
}
