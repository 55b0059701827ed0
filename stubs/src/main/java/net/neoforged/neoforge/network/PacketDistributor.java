// Stand-in for net.neoforged.neoforge.network.PacketDistributor (NeoForge 21.1): only what berksheepmod calls.
package net.neoforged.neoforge.network;

public class PacketDistributor<T> {
    public static class PacketTarget {
    }
}
