// Stand-in for Minecraft's StructureSet (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

public record StructureSet(List<StructureSelectionEntry> structures, StructurePlacement placement) {
    /** A reference to a registered set: it resolves only through a registry, which the stand-in's codecs don't carry. */
    public static final Codec<Holder<StructureSet>> CODEC = ResourceKey.codec(Registries.STRUCTURE_SET).flatXmap(
            key -> DataResult.error(() -> "No registry to resolve " + key),
            holder -> holder.unwrapKey().map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Unregistered structure set")));

    public StructureSet(Holder<Structure> structure, StructurePlacement placement) {
        this(List.of(new StructureSelectionEntry(structure, 1)), placement);
    }

    public record StructureSelectionEntry(Holder<Structure> structure, int weight) {
    }
}
