// Stand-in for Minecraft's ContainerListener (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world;

public interface ContainerListener {
    void containerChanged(Container container);
}
