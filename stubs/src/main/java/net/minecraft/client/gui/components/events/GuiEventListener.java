// Stand-in for net.minecraft.client.gui.components.events.GuiEventListener (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
}
