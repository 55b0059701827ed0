// Stand-in for net.minecraft.network.chat.MutableComponent (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.network.chat;

public class MutableComponent {
}
