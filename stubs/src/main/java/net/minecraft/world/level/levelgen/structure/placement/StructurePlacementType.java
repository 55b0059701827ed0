// Stand-in for Minecraft's StructurePlacementType (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen.structure.placement;

import com.mojang.serialization.MapCodec;

public interface StructurePlacementType<SP extends StructurePlacement> {
    StructurePlacementType<RandomSpreadStructurePlacement> RANDOM_SPREAD = net.minecraft.core.Registry.register(
            net.minecraft.core.registries.BuiltInRegistries.STRUCTURE_PLACEMENT, "random_spread", () -> RandomSpreadStructurePlacement.CODEC);

    MapCodec<SP> codec();
}
