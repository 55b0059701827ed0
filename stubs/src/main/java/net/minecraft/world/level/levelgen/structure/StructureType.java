// Stand-in for Minecraft's StructureType (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.MapCodec;

public interface StructureType<S extends Structure> {
    MapCodec<S> codec();
}
