// Stand-in for net.minecraft.world.level.saveddata.SavedData (Minecraft 1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.saveddata;

public class SavedData {
    public static class Factory {
    }
}
