/*
 * Registers the mod's structure types, structure piece types and structure placement types in
 * three deferred registers under the berksheepmod namespace. Structure and placement types are
 * given as lambdas returning each class's CODEC, while piece types point at a piece constructor so
 * saved pieces can be rebuilt from their stored tag. register attaches all three registers to the
 * mod bus in one call.
 */
package net.lorrotix.berksheeplesson.worldgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacementType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Berksheep Mod custom structures, structure pieces and placements. */
public final class ModStructures {
    public static final DeferredRegister<StructureType<?>> TYPES =
            DeferredRegister.create(Registries.STRUCTURE_TYPE, "berksheepmod");

    public static final DeferredRegister<StructurePieceType> PIECES =
            DeferredRegister.create(Registries.STRUCTURE_PIECE, "berksheepmod");

    /**
     * Two lambdas: the outer one is the registry supplier, the inner one implements StructureType,
     * whose single method returns the codec.
     */
    public static final DeferredHolder<StructureType<?>, StructureType<LargeArchStructure>> LARGE_ARCH =
            TYPES.register("large_arch", () -> () -> LargeArchStructure.CODEC);

    /**
     * The cast picks the contextless piece type, whose load step gets only the saved tag, and
     * LargeArchPiece's constructor fills that role.
     */
    public static final DeferredHolder<StructurePieceType, StructurePieceType> LARGE_ARCH_PIECE =
            PIECES.register("large_arch", () -> (StructurePieceType.ContextlessType) LargeArchPiece::new);

    public static final DeferredHolder<StructureType<?>, StructureType<SeaWallStructure>> SEA_WALL =
            TYPES.register("sea_wall", () -> () -> SeaWallStructure.CODEC);

    public static final DeferredHolder<StructurePieceType, StructurePieceType> SEA_WALL_PIECE =
            PIECES.register("sea_wall", () -> (StructurePieceType.ContextlessType) SeaWallPiece::new);

    public static final DeferredHolder<StructureType<?>, StructureType<StormWallStructure>> STORM_WALL =
            TYPES.register("storm_wall", () -> () -> StormWallStructure.CODEC);

    public static final DeferredRegister<StructurePlacementType<?>> PLACEMENTS =
            DeferredRegister.create(Registries.STRUCTURE_PLACEMENT, "berksheepmod");

    /**
     * Same double lambda as the structure types, but the inner one implements
     * StructurePlacementType and returns IslandHeartPlacement's codec.
     */
    public static final DeferredHolder<StructurePlacementType<?>, StructurePlacementType<IslandHeartPlacement>>
            ISLAND_HEART = PLACEMENTS.register("island_heart", () -> () -> IslandHeartPlacement.CODEC);

    private ModStructures() {}

    /**
     * Skipping this leaves every holder in this class unbound.
     */
    public static void register(IEventBus modBus) {
        TYPES.register(modBus);
        PIECES.register(modBus);
        PLACEMENTS.register(modBus);
    }
}
