// Stand-in for net.minecraft.network.chat.Component (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.network.chat;

public interface Component {
    public static class Serializer {
    }
}
