// Stand-in for net.minecraft.network.chat.ComponentUtils (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.network.chat;

public class ComponentUtils {
}
