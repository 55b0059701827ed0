// Stand-in for Minecraft's ComponentContents (1.21.1 API): what a component holds besides its style and siblings.
package net.minecraft.network.chat;

public interface ComponentContents {
}
