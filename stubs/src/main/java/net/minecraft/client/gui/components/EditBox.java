// Stand-in for net.minecraft.client.gui.components.EditBox (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.gui.components;

public class EditBox {
}
