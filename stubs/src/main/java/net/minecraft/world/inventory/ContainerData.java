// Stand-in for Minecraft's ContainerData (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.inventory;

public interface ContainerData {
    int get(int index);
    void set(int index, int value);
    int getCount();
}
