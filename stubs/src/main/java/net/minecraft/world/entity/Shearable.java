// Stand-in for Minecraft's Shearable (1.21.1 API, NeoForge 21.1 makes it an IShearable): only what berksheepmod calls.
package net.minecraft.world.entity;

import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.common.IShearable;

public interface Shearable extends IShearable {
    void shear(SoundSource source);
    boolean readyForShearing();
}
